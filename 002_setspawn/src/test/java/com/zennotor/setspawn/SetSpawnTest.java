/*
 * JUnit tests that boot a fresh host Server in a temporary folder for every test, load the plug-in
 * from the test classpath and drive it with Console lines, collecting printed lines in out. Here
 * messages carry the "[TeleportPlugin]" prefix, set commands need teleport.set, and config()
 * rewrites one key of config.yml and reloads as the console. The countdown test shows a teleport
 * finishing on the 101st tick after the latest request.
 */
package com.zennotor.setspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Console;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in as the console does: loaded from plugin.yml, players type commands, ticks run. */
class SetSpawnTest {
    /**
     * Start of every chat line Alice gets, her name first, then the message prefix.
     */
    private static final String PREFIX = "[Alice] [TeleportPlugin] ";

    @TempDir
    File dir;
    private final List<String> out = new ArrayList<>();
    private Console console;
    private File data;

    @BeforeEach
    void start() throws Exception {
        Server server = new Server(dir, out::add);
        server.load(getClass().getClassLoader());
        console = new Console(server);
        data = new File(dir, "plugins/SetSpawn");
        // Only Alice joins here; tests that need a plain player add Bob themselves.
        run("join Alice", "op Alice");
    }

    /** Runs console lines and returns what they printed. */
    private List<String> run(String... lines) {
        out.clear();
        for (String line : lines) console.run(line);
        return new ArrayList<>(out);
    }

    private String last(String... lines) {
        List<String> printed = run(lines);
        return printed.get(printed.size() - 1);
    }

    /**
     * Works like a manual edit: rewrite one key, save, then reload so the plug-in reads it.
     */
    private void config(String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
        config.set(path, value);
        config.save(new File(data, "config.yml"));
        run("console /setspawnpoint reload");
    }

    @Test
    void startWritesTheFilesAndStopSavesThem() throws Exception {
        // The default config is written at start and holds max_homes 5.
        assertTrue(Files.readString(new File(data, "config.yml").toPath()).contains("max_homes: 5"));
        assertTrue(new File(data, "spawnpoints.yml").isFile());
        run("Alice /sethome base");
        new File(data, "homes.yml").delete();
        run("stop");
        // With homes.yml deleted, stop must rewrite it from memory; Bukkit marks a serialized
        // Location with the "==" type key.
        assertTrue(Files.readString(new File(data, "homes.yml").toPath()).contains("==: org.bukkit.Location"));
    }

    @Test
    void setCommandsNeedTheSetPermission() throws Exception {
        run("join Bob", "move Bob world 5 70 5");
        assertEquals("[Bob] [TeleportPlugin] You do not have permission for this.", last("Bob /sethub"));
        // teleport.set alone is enough for Bob to set the hub.
        run("perm Bob teleport.set");
        assertEquals("[Bob] [TeleportPlugin] The hub point has been successfully saved.", last("Bob /sethub"));
        // The hub is stored as a Location under the key "hub", here with x 5.
        assertEquals(5.0, YamlConfiguration.loadConfiguration(new File(data, "spawnpoints.yml")).getLocation("hub").getX());
    }

    @Test
    void teleportWaitsForTheCountdown() {
        run("move Alice world 1 64 1", "Alice /setlobby", "move Alice world 50 64 50");
        assertEquals(PREFIX + "Teleporting in 5 seconds. Please do not move!", last("Alice /lobby"));
        // Asking again during the countdown starts it over instead of running a second one.
        assertEquals(PREFIX + "Teleporting in 5 seconds. Please do not move!", last("wait 40", "Alice /lobby"));
        // Counted from the second /lobby, 100 ticks is not yet enough, and the first countdown,
        // started 140 ticks back, no longer fires.
        assertEquals("world 50.0 64.0 50.0", last("wait 100", "where Alice"));
        // The 101st tick after the second /lobby completes it.
        assertEquals(PREFIX + "Teleport complete.", last("wait 1"));
        assertEquals("world 1.0 64.0 1.0", last("where Alice"));
    }

    @Test
    void movingCancelsTheTeleport() {
        run("Alice /sethub", "move Alice world 50 64 50", "Alice /hub", "move Alice world 51 64 50");
        // The move is seen on the first tick and cancels the countdown.
        assertEquals(PREFIX + "Teleport cancelled because you moved.", last("wait 1"));
        // Alice stays where she moved, so nothing teleports her later.
        assertEquals("world 51.0 64.0 50.0", last("wait 200", "where Alice"));
    }

    @Test
    void cooldownRefusesTheNextTeleport() {
        run("Alice /setspawn", "Alice /spawn", "wait 101");
        assertEquals(PREFIX + "You must wait 5 seconds before you can use this command again.", last("Alice /spawn"));
    }

    @Test
    void missingPointAndDisabledCommandAreRefused() throws Exception {
        assertEquals(PREFIX + "The teleport point 'spawn' does not exist.", last("Alice /spawn"));
        config("spawn.enabled", false);
        // Setting the point first shows that the refusal comes from the switch, not from a missing
        // point.
        run("Alice /setspawn");
        assertEquals(PREFIX + "This command is disabled.", last("Alice /spawn"));
    }

    @Test
    void deleteNeedsPermissionAndAnExistingPoint() {
        run("Alice /setlobby", "join Bob");
        assertEquals("[Bob] [TeleportPlugin] You do not have permission for this.", last("Bob /dellobby"));
        assertEquals(PREFIX + "The lobby point has been successfully deleted.", last("Alice /dellobby"));
        // A second delete finds nothing and says so.
        assertEquals(PREFIX + "The lobby point does not exist.", last("Alice /dellobby"));
    }

    @Test
    void globalTeleportSendsEveryCommandToTheTarget() throws Exception {
        run("move Alice world 7 64 7", "Alice /setlobby", "move Alice world 0 64 0");
        config("global_teleport.enabled", true);
        config("global_teleport.target", "lobby");
        // The hub was never set, yet /hub works: with global teleport on, it goes to the lobby
        // target.
        run("Alice /hub", "wait 101");
        assertEquals("world 7.0 64.0 7.0", last("where Alice"));
    }

    @Test
    void homesAreSetListedUsedAndDeleted() {
        run("move Alice world 3 64 3", "Alice /sethome Base", "move Alice world 0 64 0");
        assertEquals(PREFIX + "Your homes: base", last("Alice /home"));
        assertEquals(PREFIX + "Your homes: base", last("Alice /homenames"));
        run("Alice /home base", "wait 101");
        assertEquals("world 3.0 64.0 3.0", last("where Alice"));
        assertEquals(PREFIX + "Your home 'base' has been successfully deleted.", last("Alice /delhome base"));
        assertEquals(PREFIX + "You have no homes saved.", last("Alice /homenames"));
    }

    @Test
    void homeLimitComesFromMaxHomes() throws Exception {
        // Here the home limit sits at the top level of config.yml.
        config("max_homes", 1);
        run("Alice /sethome a");
        assertEquals(PREFIX + "You have reached the maximum number of homes (1).", last("Alice /sethome b"));
    }

    @Test
    void reloadNeedsPermissionAndOtherwiseShowsUsage() {
        run("join Bob");
        assertEquals("[Bob] [TeleportPlugin] You do not have permission to reload the plugin.", last("Bob /setspawnpoint reload"));
        assertEquals("[Bob] /setspawnpoint reload", last("Bob /setspawnpoint"));
        // The console may reload without a permission check failing.
        assertEquals("[console] [TeleportPlugin] All config files have been reloaded.", last("console /setspawnpoint reload"));
    }

    @Test
    void consoleIsTurnedAwayFromPlayerCommands() {
        // Player-only commands refuse the console.
        assertEquals("[console] [TeleportPlugin] This command can only be run by a player.", last("console /home"));
    }
}
