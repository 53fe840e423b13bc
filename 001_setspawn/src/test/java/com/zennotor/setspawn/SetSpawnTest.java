/*
 * JUnit tests that boot a fresh host Server in a temporary folder for every test, load the plug-in
 * and drive it with Console lines such as "move", "wait" and "where". Everything the server prints
 * lands in out; run clears it, feeds lines and returns a copy, and last picks the final line. Each
 * assertion reads either a chat message or a "where" position, and a wait of 101 ticks lets the
 * five-second countdown finish first.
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

/**
 * Drives the plug-in as the console does: loaded from plugin.yml, players type commands, ticks run.
 * Alice is an op (she sets points and skips the wait); Bob is a plain player.
 */
class SetSpawnTest {
    /**
     * Start of every chat line Bob gets: his name in brackets from the host, then the messages.yml
     * prefix and the space getMsg adds after it.
     */
    private static final String BOB = "[Bob] [SetSpawn] ";

    /**
     * A new empty folder per test, so each test starts without data files.
     */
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
        // Alice must join before "op Alice", because Console.player throws for anyone not online.
        run("join Alice", "op Alice", "join Bob");
    }

    /** Runs console lines and returns what they printed. */
    private List<String> run(String... lines) {
        out.clear();
        for (String line : lines) console.run(line);
        // A copy, since the next run clears out.
        return new ArrayList<>(out);
    }

    private String last(String... lines) {
        List<String> printed = run(lines);
        // Throws if the lines printed nothing; a test expecting silence compares run with an empty
        // list instead.
        return printed.get(printed.size() - 1);
    }

    /** Edits a file in the data folder and reloads, as an admin would. */
    private void edit(String file, String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, file));
        config.set(path, value);
        config.save(new File(data, file));
        // The console needs no player permission, and the reload makes loadConfigs replace the
        // in-memory settings; without it the plug-in keeps the old values.
        run("console /setspawnpoint reload");
    }

    @Test
    void startWritesTheFilesAndStopSavesThem() throws Exception {
        for (String name : List.of("config.yml", "messages.yml", "spawnpoints.yml", "homes.yml", "warps.yml")) {
            assertTrue(new File(data, name).isFile(), name);
        }
        assertTrue(new File(dir, "plugins/bStats/config.yml").isFile());
        run("Alice /setwarp mine");
        // With warps.yml deleted after /setwarp, only a save at stop can bring it back, and it
        // must hold the warp kept in memory.
        new File(data, "warps.yml").delete();
        run("stop");
        assertTrue(Files.readString(new File(data, "warps.yml").toPath()).contains("mine:"));
    }

    @Test
    void spawnIsPerWorldAndFallsBackToTheGlobalOne() throws Exception {
        edit("config.yml", "global.per_world_spawns", false);
        run("perm Bob setspawnpoint.bypass.cooldown");
        assertEquals("[Alice] [SetSpawn] The spawn point has been saved.", last("move Alice world 5 64 5", "Alice /setspawn"));
        edit("config.yml", "global.per_world_spawns", true);
        assertEquals("[Alice] [SetSpawn] The spawn point of world world has been saved.", last("move Alice world 9 64 9", "Alice /setspawn"));
        // Bob stands in world, which now has its own spawn at 9,9, so the global 5,5 is not used.
        assertEquals("world 9.0 64.0 9.0", last("Bob /spawn", "wait 101", "where Bob"));
        // The nether has no spawn of its own, so Bob falls back to the global one.
        assertEquals("world 5.0 64.0 5.0", last("move Bob nether 0 0 0", "Bob /spawn", "wait 101", "where Bob"));
        assertEquals(BOB + "You do not have permission for this.", last("Bob /delspawn"));
        // Alice stands in world, so /delspawn removes that world's spawn and Bob gets the global
        // 5,5 again.
        run("Alice /delspawn", "move Bob world 0 0 0", "Bob /spawn", "wait 101");
        assertEquals("world 5.0 64.0 5.0", last("where Bob"));
    }

    @Test
    void lobbyAndHubAreSetUsedAndDeleted() {
        // Without the bypass, the hub teleport right after the lobby one could be refused by the
        // cooldown.
        run("perm Bob setspawnpoint.bypass.cooldown");
        for (String point : List.of("lobby", "hub")) {
            assertEquals(BOB + "You do not have permission for this.", last("Bob /set" + point));
            run("move Alice world 4 64 4", "Alice /set" + point, "move Bob world 30 64 30", "Bob /" + point, "wait 101");
            assertEquals("world 4.0 64.0 4.0", last("where Bob"));
            run("Alice /del" + point);
            assertTrue(last("Bob /" + point).startsWith(BOB + "No " + point + " is set."));
        }
    }

    @Test
    void countdownShowsInChatAndMovingCancelsIt() throws Exception {
        // Sends the countdown to chat, so its lines print under "[Bob]" rather than "[Bob
        // actionbar]".
        edit("config.yml", "global.actionbar_countdown", false);
        run("Alice /setspawn", "move Bob world 30 64 30");
        assertEquals(List.of(BOB + "Teleporting in 5 seconds. Please do not move!"), run("Bob /spawn"));
        assertEquals(List.of(BOB + "Teleporting in 5 seconds..."), run("wait 1"));
        assertEquals(List.of(BOB + "Teleport cancelled because you moved."), run("move Bob world 31 64 30", "wait 20"));
        // Still at 31 after 200 more ticks: the cancelled teleport never runs later.
        assertEquals("world 31.0 64.0 30.0", last("wait 200", "where Bob"));
        run("Bob /spawn", "wait 1");
        // Same coordinates in another world also count as moving.
        assertEquals(List.of(BOB + "Teleport cancelled because you moved."), run("move Bob nether 31 64 30", "wait 20"));
    }

    @Test
    void cooldownRefusesUnlessBypassed() {
        run("Alice /setspawn", "Bob /spawn", "wait 101");
        assertTrue(last("Bob /spawn").startsWith(BOB + "You must wait "));
        run("perm Bob setspawnpoint.bypass.cooldown");
        // With the bypass the teleport starts, and its countdown goes to the action bar with its
        // own wording.
        assertEquals("[Bob actionbar] [SetSpawn] Teleporting in 5 seconds. Do not move!", last("Bob /spawn"));
    }

    @Test
    void homesAreSetListedUsedAndDeleted() {
        run("move Bob world 3 64 3", "Bob /sethome Base", "move Bob world 0 64 0");
        assertEquals(BOB + "Your homes: base", last("Bob /home"));
        assertEquals(BOB + "Your homes: base", last("Bob /homenames"));
        assertEquals("world 3.0 64.0 3.0", last("Bob /home base", "wait 101", "where Bob"));
        assertEquals(BOB + "Your home 'base' has been deleted.", last("Bob /delhome base"));
        // A dot is refused: in Bukkit configuration a dot separates path sections, so "a.b" would
        // not be one key.
        assertEquals(BOB + "Usage: /sethome <name>", last("Bob /sethome a.b"));
        assertEquals(BOB + "You have no homes saved. Use /sethome <name>.", last("Bob /homenames"));
    }

    @Test
    void homeLimitIsRaisedByPermission() throws Exception {
        edit("config.yml", "home.max_homes", 1);
        run("Bob /sethome a");
        assertEquals(BOB + "You have reached the maximum number of homes (1).", last("Bob /sethome b"));
        // Saving an existing name again is allowed at the limit, since it adds no home.
        assertEquals(BOB + "Your home 'a' has been saved.", last("Bob /sethome a"));
        // homes.2 raises the limit from 1 to 2: b is saved, c is refused with 2 in the message.
        run("perm Bob setspawnpoint.homes.2");
        assertEquals(BOB + "Your home 'b' has been saved.", last("Bob /sethome b"));
        assertEquals(BOB + "You have reached the maximum number of homes (2).", last("Bob /sethome c"));
        run("perm Bob setspawnpoint.homes.unlimited");
        assertEquals(BOB + "Your home 'c' has been saved.", last("Bob /sethome c"));
    }

    @Test
    void warpsNeedTheirPermission() {
        run("move Alice world 8 64 8", "Alice /setwarp Mine", "Alice /setwarp farm");
        assertEquals(BOB + "Warps: mine, farm", last("Bob /warps"));
        assertEquals(BOB + "You do not have permission for this warp.", last("Bob /warp mine"));
        run("perm Bob setspawnpoint.warp.mine");
        assertEquals("world 8.0 64.0 8.0", last("Bob /warp mine", "wait 101", "where Bob"));
        assertEquals(BOB + "You do not have permission for this.", last("Bob /delwarp farm"));
        assertEquals("[Alice] [SetSpawn] Warp 'farm' has been deleted.", last("Alice /delwarp farm"));
        assertEquals("[Alice] [SetSpawn] Warp 'farm' does not exist.", last("Alice /warp farm"));
    }

    @Test
    void tpaAcceptedTeleportsTheRequester() {
        run("move Alice world 12 64 12");
        // Names match case-insensitively: "bob" finds Bob himself, "alice" finds Alice.
        assertEquals(BOB + "You cannot send a request to yourself.", last("Bob /tpa bob"));
        assertEquals(BOB + "Teleport request sent to Alice.", last("Bob /tpa alice"));
        assertTrue(run("Alice /tpaccept").contains(BOB + "Alice accepted your teleport request."));
        assertEquals("world 12.0 64.0 12.0", last("wait 101", "where Bob"));
        assertEquals("[Alice] [SetSpawn] You have no pending teleport request.", last("Alice /tpaccept"));
    }

    @Test
    void tpaIsReplacedDeniedAndExpires() {
        // Timeline: Bob asks at tick 0; at tick 600 Carol's request to Alice replaces his.
        run("join Carol", "Bob /tpa Alice", "wait 600", "Carol /tpa Alice");
        // Nothing by tick 1200: the replaced request from Bob never reports expiry, and Carol's,
        // 600 ticks old, is still pending.
        assertEquals(List.of(), run("wait 600"));
        assertEquals("[Carol] [SetSpawn] Alice denied your teleport request.", last("Alice /tpdeny"));
        run("Bob /tpa Alice");
        // With the 600 silent ticks above, a request expires after its tick 600 and by its tick
        // 1200.
        assertEquals(BOB + "Your teleport request to Alice has expired.", last("wait 1200"));
    }

    @Test
    void backReturnsAfterATeleportAndAfterDeath() {
        assertEquals(BOB + "There is no location to go back to.", last("Bob /back"));
        run("Alice /setspawn", "move Bob world 20 64 20", "Bob /spawn", "wait 101", "Bob /back", "wait 101");
        assertEquals("world 20.0 64.0 20.0", last("where Bob"));
        // "die" fires the death event and then moves Bob to the server spawn; /back still leads to
        // the death spot, 40,40.
        run("move Bob world 40 64 40", "die Bob", "Bob /back", "wait 101");
        assertEquals("world 40.0 64.0 40.0", last("where Bob"));
    }

    @Test
    void disabledSwitchesTurnCommandsOff() throws Exception {
        edit("config.yml", "tpa.enabled", false);
        edit("config.yml", "back.enabled", false);
        // tpa.enabled switches off /tpaccept too, not only /tpa.
        assertEquals(BOB + "This command is disabled.", last("Bob /tpaccept"));
        assertEquals(BOB + "This command is disabled.", last("Bob /back"));
    }

    @Test
    void reloadPicksUpEditedFilesAndNeedsPermission() throws Exception {
        assertEquals(BOB + "You do not have permission for this.", last("Bob /setspawnpoint reload"));
        // Without arguments the usage shows even to Bob, who lacks the reload permission.
        assertEquals("[Bob] /setspawnpoint reload", last("Bob /setspawnpoint"));
        edit("messages.yml", "prefix", "&7[Spawns]");
        assertEquals("[Bob] [Spawns] There is no location to go back to.", last("Bob /back"));
        assertEquals("[console] Players only.", last("console /back"));
    }
}
