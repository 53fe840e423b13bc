/*
 * Stores named teleport points (spawn, lobby, hub) in spawnpoints.yml and per-player named homes
 * in homes.yml, and teleports players to them. onEnable loads config.yml and both YAML files, then
 * binds command executors that read and write the shared in-memory configurations, saving to disk
 * right after each change. Every teleport goes through teleportToNamedLocation, which looks up the
 * stored Location, checks the per-player cooldown timestamp, and then either teleports at once or
 * starts a TeleportTask. That task ticks once a second and can be cancelled by logout, by movement
 * or by a newer request.
 */
package com.zennotor.setspawn;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SetSpawn extends JavaPlugin {

    /**
     * Top-level keys are lowercase point names such as spawn, lobby or hub, each holding a
     * serialized Location.
     */
    private File spawnPointsFile;
    private FileConfiguration spawnPointsConfig;

    /**
     * Keyed by the player's UUID string, with one child key per lowercase home name, so a path
     * looks like "<uuid>.base".
     */
    private File homesFile;
    private FileConfiguration homesConfig;

    /**
     * Millisecond time of each player's last completed teleport; a single timestamp is shared by
     * all destinations, while the cooldown length is read per destination.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds at most one pending countdown per player.
     */
    private final Map<UUID, TeleportTask> teleportTasks = new HashMap<>();

    @Override
    public void onEnable() {
        // Configs must be loaded before any executor can run, because every handler reads
        // spawnPointsConfig or homesConfig directly.
        createAndLoadConfigs();

        // The handlers keep no state of their own, so separate instances behave the same as one
        // shared instance.
        this.getCommand("setspawn").setExecutor(new CommandHandler());
        this.getCommand("spawn").setExecutor(new CommandHandler());
        this.getCommand("setlobby").setExecutor(new CommandHandler());
        this.getCommand("lobby").setExecutor(new CommandHandler());
        this.getCommand("sethub").setExecutor(new CommandHandler());
        this.getCommand("hub").setExecutor(new CommandHandler());
        this.getCommand("delspawn").setExecutor(new CommandHandler());
        this.getCommand("dellobby").setExecutor(new CommandHandler());
        this.getCommand("delhub").setExecutor(new CommandHandler());

        this.getCommand("sethome").setExecutor(new HomeCommandHandler());
        this.getCommand("home").setExecutor(new HomeCommandHandler());
        this.getCommand("homenames").setExecutor(new HomeCommandHandler());
        this.getCommand("delhome").setExecutor(new DelHomeCommandHandler());
        this.getCommand("setspawnpoint").setExecutor(new SpawnPointCommandHandler());
    }

    @Override
    public void onDisable() {
        // Handlers already save after each change; this writes the in-memory state once more on
        // shutdown.
        try {
            spawnPointsConfig.save(spawnPointsFile);
            homesConfig.save(homesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createAndLoadConfigs() {
        // The defaults plus copyDefaults(true) make saveConfig write prefix and max_homes into
        // config.yml whenever those keys are missing.
        saveDefaultConfig();
        getConfig().addDefault("prefix", "&b[TeleportPlugin]&r");
        getConfig().addDefault("max_homes", 5);
        getConfig().options().copyDefaults(true);
        saveConfig();

        spawnPointsFile = new File(getDataFolder(), "spawnpoints.yml");
        // An empty file is created on first run so loadConfiguration reads an empty configuration
        // rather than nothing.
        if (!spawnPointsFile.exists()) try { spawnPointsFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        spawnPointsConfig = YamlConfiguration.loadConfiguration(spawnPointsFile);

        homesFile = new File(getDataFolder(), "homes.yml");
        if (!homesFile.exists()) try { homesFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    /**
     * Replaces the in-memory configurations with what is on disk; since handlers save after each
     * change, normally nothing unsaved is lost.
     */
    private void reloadAllConfigs() {
        reloadConfig();
        this.spawnPointsConfig = YamlConfiguration.loadConfiguration(spawnPointsFile);
        this.homesConfig = YamlConfiguration.loadConfiguration(homesFile);
    }

    /**
     * Example: "&b[TeleportPlugin]&r" becomes the aqua colour code, the text and a reset code,
     * followed by one space for the message text.
     */
    private String getPrefix() {
        String prefix = getConfig().getString("prefix", "&b[TeleportPlugin]&r");
        return ChatColor.translateAlternateColorCodes('&', prefix) + " ";
    }

    private class CommandHandler implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(getPrefix() + "This command can only be run by a player.");
                return true;
            }
            // getName is the registered command name, not the typed label, so aliases reach the
            // same switch case.
            String cmdName = command.getName().toLowerCase();
            // Reads "<command>.enabled", defaulting to true; for example spawn.enabled: false
            // blocks /spawn but not /setspawn, and the del commands are never blocked.
            if (!getConfig().getBoolean(cmdName + ".enabled", true) && !cmdName.startsWith("del")) {
                player.sendMessage(getPrefix() + "This command is disabled.");
                return true;
            }
            String globalTeleportTarget = getConfig().getString("global_teleport.target", "").toLowerCase();
            // When the global override is on with a non-empty target, /spawn, /lobby and /hub all
            // go to that one point; with target "hub", /spawn teleports to the hub point and uses
            // hub.cooldown.
            if (getConfig().getBoolean("global_teleport.enabled") && !globalTeleportTarget.isEmpty() && (cmdName.equals("spawn") || cmdName.equals("lobby") || cmdName.equals("hub"))) {
                teleportToNamedLocation(player, globalTeleportTarget, player.getLocation(), true);
                return true;
            }
            switch (cmdName) {
                case "setspawn": case "setlobby": case "sethub":
                    if (!player.hasPermission("teleport.set")) { player.sendMessage(getPrefix() + "You do not have permission for this."); return true; }
                    // Strips the three-letter prefix: "setlobby" gives "lobby", which becomes the
                    // key in spawnpoints.yml.
                    saveLocation(player, cmdName.substring(3));
                    break;
                case "delspawn": case "dellobby": case "delhub":
                    if (!player.hasPermission("teleport.delete")) { player.sendMessage(getPrefix() + "You do not have permission for this."); return true; }
                    deleteLocation(player, cmdName.substring(3));
                    break;
                case "spawn": case "lobby": case "hub":
                    teleportToNamedLocation(player, cmdName, player.getLocation(), true);
                    break;
            }
            return true;
        }

        private void saveLocation(Player player, String name) {
            // Overwrites any existing point of the same name; the Location is stored as a
            // serializable object.
            spawnPointsConfig.set(name.toLowerCase(), player.getLocation());
            try {
                spawnPointsConfig.save(spawnPointsFile);
                player.sendMessage(getPrefix() + "§aThe " + name + " point has been successfully saved.");
            } catch (IOException e) {
                player.sendMessage(getPrefix() + "§cError saving the point.");
                e.printStackTrace();
            }
        }

        private void deleteLocation(Player player, String name) {
            String pointName = name.toLowerCase();
            // Checked first so a missing point gets its own message instead of a save with no
            // change.
            if (spawnPointsConfig.contains(pointName)) {
                spawnPointsConfig.set(pointName, null);
                try {
                    spawnPointsConfig.save(spawnPointsFile);
                    player.sendMessage(getPrefix() + "§aThe " + name + " point has been successfully deleted.");
                } catch (IOException e) {
                    player.sendMessage(getPrefix() + "§cError deleting the point.");
                    e.printStackTrace();
                }
            } else {
                player.sendMessage(getPrefix() + "§cThe " + name + " point does not exist.");
            }
        }
    }

    private class HomeCommandHandler implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(getPrefix() + "This command can only be run by a player.");
                return true;
            }
            String cmdName = command.getName().toLowerCase();
            UUID playerId = player.getUniqueId();

            if (cmdName.equals("sethome")) {
                // A dot would nest the home under another name in homes.yml, so such names are refused.
                if (args.length != 1 || args[0].contains(".")) { player.sendMessage(getPrefix() + "§cUsage: /sethome <name>"); return true; }
                int maxHomes = getConfig().getInt("max_homes", 5);
                // Null means the player has no section yet.
                Set<String> currentHomes = homesConfig.contains(playerId.toString()) ? homesConfig.getConfigurationSection(playerId.toString()).getKeys(false) : null;
                // The limit counts existing keys before the name is looked at, so with max_homes 5
                // and five homes even re-saving an existing name is refused.
                if (currentHomes != null && currentHomes.size() >= maxHomes) { player.sendMessage(getPrefix() + "§cYou have reached the maximum number of homes (" + maxHomes + ")."); return true; }
                String homeName = args[0].toLowerCase();

                // Creates or overwrites the home under the player's UUID section.
                homesConfig.set(playerId.toString() + "." + homeName, player.getLocation());
                try {
                    homesConfig.save(homesFile);
                    player.sendMessage(getPrefix() + "§aYour home '" + homeName + "' has been saved.");
                } catch (IOException e) {
                    player.sendMessage(getPrefix() + "§cError saving your home.");
                    e.printStackTrace();
                }

            } else if (cmdName.equals("home")) {
                // With no argument /home lists the player's homes, the same way /homenames does.
                if (args.length == 0) {
                    if (!homesConfig.contains(playerId.toString())) { player.sendMessage(getPrefix() + "§cYou have no homes saved. Use /sethome <name>."); return true; }
                    Set<String> homeNames = homesConfig.getConfigurationSection(playerId.toString()).getKeys(false);
                    if (homeNames.isEmpty()) { player.sendMessage(getPrefix() + "§cYou have no homes saved. Use /sethome <name>."); }
                    else { player.sendMessage(getPrefix() + "§aYour homes: " + String.join(", ", homeNames)); }
                    return true;
                }
                String homeName = args[0].toLowerCase();
                // false selects the homes store, so the lookup path becomes "<uuid>.<name>".
                teleportToNamedLocation(player, homeName, player.getLocation(), false);

            } else if (cmdName.equals("homenames")) {
                if (!homesConfig.contains(playerId.toString())) { player.sendMessage(getPrefix() + "§cYou have no homes saved."); return true; }
                Set<String> homeNames = homesConfig.getConfigurationSection(playerId.toString()).getKeys(false);
                if (homeNames.isEmpty()) { player.sendMessage(getPrefix() + "§cYou have no homes saved."); }
                else { player.sendMessage(getPrefix() + "§aYour homes: " + String.join(", ", homeNames)); }
            }
            return true;
        }
    }

    private class DelHomeCommandHandler implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) { sender.sendMessage(getPrefix() + "This command can only be run by a player."); return true; }
            UUID playerId = player.getUniqueId();
            String playerHomesPath = playerId.toString();

            if (args.length != 1) { player.sendMessage(getPrefix() + "§cUsage: /delhome <name>"); return true; }

            String homeName = args[0].toLowerCase();
            String fullPath = playerHomesPath + "." + homeName;

            // Works on the full path, so only the named home is affected.
            if (homesConfig.contains(fullPath)) {
                homesConfig.set(fullPath, null);
                // After the last home is removed, the empty UUID section is dropped so later
                // contains checks on the UUID report no homes.
                Set<String> remainingHomes = homesConfig.getConfigurationSection(playerHomesPath) != null ? homesConfig.getConfigurationSection(playerHomesPath).getKeys(false) : null;
                if (remainingHomes != null && remainingHomes.isEmpty()) { homesConfig.set(playerHomesPath, null); }

                try {
                    homesConfig.save(homesFile);
                    player.sendMessage(getPrefix() + "§aYour home '" + homeName + "' has been successfully deleted.");
                } catch (IOException e) {
                    player.sendMessage(getPrefix() + "§cError deleting your home.");
                    e.printStackTrace();
                }
            } else { player.sendMessage(getPrefix() + "§cYour home '" + homeName + "' does not exist."); }
            return true;
        }
    }

    private class SpawnPointCommandHandler implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Only the reload subcommand exists; it accepts any sender, including the console.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("teleport.reload")) { sender.sendMessage(getPrefix() + "§cYou do not have permission to reload the plugin."); return true; }
                reloadAllConfigs();
                sender.sendMessage(getPrefix() + "§aAll config files have been reloaded.");
                return true;
            }
            // Returning false makes Bukkit send the command's usage text.
            return false;
        }
    }

    /**
     * isNamedLocation picks the store: true looks up a shared point in spawnpoints.yml, false
     * looks up the player's own home in homes.yml.
     */
    private void teleportToNamedLocation(Player player, String name, Location startLocation, boolean isNamedLocation) {
        String path;
        FileConfiguration config;
        if (isNamedLocation) {
            path = name.toLowerCase(); config = spawnPointsConfig;
        } else {
            path = player.getUniqueId().toString() + "." + name.toLowerCase(); config = homesConfig;
        }
        // A missing path yields null, which is reported below as a nonexistent point.
        Location targetLocation = (Location) config.get(path);
        if (targetLocation == null) { player.sendMessage(getPrefix() + "§cThe teleport point '" + name + "' does not exist."); return; }
        // Cooldown lengths are per point name for shared points, but all homes share the single
        // "home.cooldown" key.
        String cooldownPath = isNamedLocation ? name.toLowerCase() : "home";
        // Seconds converted to milliseconds, e.g. spawn.cooldown 30 gives 30000; the default -1
        // gives -1000, which makes secondsLeft negative so no wait is enforced.
        long cooldownTime = getConfig().getInt(cooldownPath + ".cooldown", -1) * 1000L;
        if (cooldowns.containsKey(player.getUniqueId())) {
            // Computed in whole seconds: last 100500 ms, cooldown 10000 ms and now 105200 ms give
            // 100 + 10 - 105 = 5 seconds left.
            long secondsLeft = ((cooldowns.get(player.getUniqueId()) / 1000) + (cooldownTime / 1000)) - (System.currentTimeMillis() / 1000);
            if (secondsLeft > 0) { player.sendMessage(getPrefix() + "§cYou must wait " + secondsLeft + " seconds before you can use this command again."); return; }
        }
        // Seconds of countdown; 0 or less skips the task and teleports immediately.
        long waitTime = getConfig().getInt("teleport_wait_time", 5);
        boolean moveCheckEnabled = getConfig().getBoolean("teleport_move_check", true);
        if (waitTime > 0) {
            player.sendMessage(getPrefix() + "§eTeleporting in " + waitTime + " seconds. Please do not move!");
            // One entry per player, keyed by UUID; a new request replaces and cancels the earlier
            // countdown.
            TeleportTask previous = teleportTasks.put(player.getUniqueId(), new TeleportTask(player, targetLocation, waitTime, moveCheckEnabled, startLocation));
            // Cancelling the replaced task stops its timer so two countdowns never run for one
            // player.
            if (previous != null) previous.cancel();
        } else {
            player.teleport(targetLocation);
            // The cooldown starts from the moment of the teleport, not from the request.
            cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        }
    }

    private class TeleportTask extends BukkitRunnable {
        /**
         * startLocation is where the player stood at the request, used by hasMoved; timeLeft
         * counts down by one per run.
         */
        private final Player player; private final Location targetLocation; private final long initialWaitTime; private final boolean moveCheckEnabled; private final Location startLocation; private long timeLeft;
        public TeleportTask(Player player, Location targetLocation, long waitTime, boolean moveCheckEnabled, Location startLocation) {
            this.player = player; this.targetLocation = targetLocation; this.initialWaitTime = waitTime; this.moveCheckEnabled = moveCheckEnabled; this.startLocation = startLocation; this.timeLeft = waitTime;
            // Scheduling in the constructor starts the countdown as soon as the task is created:
            // the first run is immediate and then every 20 ticks, about one second.
            this.runTaskTimer(SetSpawn.this, 0L, 20L);
        }
        @Override
        public void run() {
            // Logging out cancels the countdown and frees the player's map entry.
            if (player == null || !player.isOnline()) { this.cancel(); teleportTasks.remove(player.getUniqueId()); return; }
            if (moveCheckEnabled && hasMoved()) { player.sendMessage(getPrefix() + "§cTeleport cancelled because you moved."); this.cancel(); teleportTasks.remove(player.getUniqueId()); return; }
            // With a wait of 3 the runs show 3, 2 and 1, and the fourth run, about three seconds
            // after the first, performs the teleport.
            if (timeLeft <= 0) {
                player.teleport(targetLocation); cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
                // Cancelling and removing the entry ends the timer and lets a new request start
                // cleanly.
                player.sendMessage(getPrefix() + "§aTeleport complete."); this.cancel(); teleportTasks.remove(player.getUniqueId());
            } else {
                player.sendMessage(getPrefix() + "§eTeleporting in " + timeLeft + " seconds..."); timeLeft--;
            }
        }
        // Counts as moved once the player is in another world or more than 0.1 blocks away from the start
        private boolean hasMoved() { return !startLocation.getWorld().equals(player.getWorld()) || startLocation.distanceSquared(player.getLocation()) > 0.1 * 0.1; }
    }
}
