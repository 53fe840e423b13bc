/*
 * Plugin entry point that loads configuration, builds the shared teleport manager, binds each
 * group of related commands to one executor and registers the player listener. The commands and
 * the listener get this instance and reach the config manager, the teleport manager and the
 * in-memory back-location map through its getters. onEnable creates all of these before it
 * registers anything that could use them. On disable every config file is saved, and a custom
 * metrics chart reports how many spawn points are stored.
 */
package com.zennotor.setspawn;

import com.zennotor.setspawn.commands.AdminCommand;
import com.zennotor.setspawn.commands.BackCommand;
import com.zennotor.setspawn.commands.HomeCommand;
import com.zennotor.setspawn.commands.HubCommand;
import com.zennotor.setspawn.commands.LobbyCommand;
import com.zennotor.setspawn.commands.SpawnCommand;
import com.zennotor.setspawn.commands.TpaCommand;
import com.zennotor.setspawn.commands.WarpCommand;
import com.zennotor.setspawn.listeners.PlayerListener;
import com.zennotor.setspawn.utils.ConfigManager;
import com.zennotor.setspawn.utils.FoliaUtil;
import com.zennotor.setspawn.utils.TeleportManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SingleLineChart;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class SetSpawn extends JavaPlugin {

    /**
     * Created in onEnable and handed out through getConfigManager; it is null until enable has
     * run.
     */
    private ConfigManager configManager;
    /**
     * Created after the configs are loaded; every teleport command passes its destination and
     * cooldown to this one instance.
     */
    private TeleportManager teleportManager;
    /**
     * Keyed by player UUID and held only in memory, so recorded back locations do not survive a
     * restart or reload. Concurrent, as teleports and deaths on Folia record them from several
     * region threads.
     */
    private final Map<UUID, Location> backLocations = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        // Files are loaded before the managers, commands and listener are created, so a command
        // that arrives right after enable finds the stored spawns and homes.
        this.configManager.loadConfigs();
        
        this.teleportManager = new TeleportManager(this);

        registerCommands();
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        int pluginId = 31809;
        Metrics metrics = new Metrics(this, pluginId);
        
        // Counts the top-level keys of the spawn points file that begin with 'spawn'. That takes
        // in the global 'spawn' key and the per-world 'spawn_<world>' keys but not 'hub' or
        // 'lobby', so the keys spawn, spawn_world, spawn_nether and hub give 3. A null section
        // gives 0.
        metrics.addCustomChart(new SingleLineChart("created_spawns", () -> {
            int count = 0;
            if (configManager.getSpawnPoints() != null) {
                for (String key : configManager.getSpawnPoints().getKeys(false)) {
                    if (key.startsWith("spawn")) {
                        count++;
                    }
                }
            }
            return count;
        }));
        
        printStartupLog();
    }

    @Override
    public void onDisable() {
        // Writes all config files before the plugin goes down.
        configManager.saveAll();
        printShutdownLog();
    }

    /**
     * Each executor serves its whole group and tells its commands apart by command.getName(), so
     * one instance is bound to every name in the group. Each name must also be declared in the
     * plugin description, or getCommand does not find it.
     */
    private void registerCommands() {
        SpawnCommand spawnCmd = new SpawnCommand(this);
        getCommand("spawn").setExecutor(spawnCmd);
        getCommand("setspawn").setExecutor(spawnCmd);
        getCommand("delspawn").setExecutor(spawnCmd);

        LobbyCommand lobbyCmd = new LobbyCommand(this);
        getCommand("lobby").setExecutor(lobbyCmd);
        getCommand("setlobby").setExecutor(lobbyCmd);
        getCommand("dellobby").setExecutor(lobbyCmd);

        HubCommand hubCmd = new HubCommand(this);
        getCommand("hub").setExecutor(hubCmd);
        getCommand("sethub").setExecutor(hubCmd);
        getCommand("delhub").setExecutor(hubCmd);

        HomeCommand homeCmd = new HomeCommand(this);
        getCommand("home").setExecutor(homeCmd);
        getCommand("sethome").setExecutor(homeCmd);
        getCommand("delhome").setExecutor(homeCmd);
        getCommand("homenames").setExecutor(homeCmd);

        WarpCommand warpCmd = new WarpCommand(this);
        getCommand("warp").setExecutor(warpCmd);
        getCommand("setwarp").setExecutor(warpCmd);
        getCommand("delwarp").setExecutor(warpCmd);
        getCommand("warps").setExecutor(warpCmd);

        TpaCommand tpaCmd = new TpaCommand(this);
        getCommand("tpa").setExecutor(tpaCmd);
        getCommand("tpaccept").setExecutor(tpaCmd);
        getCommand("tpdeny").setExecutor(tpaCmd);

        BackCommand backCmd = new BackCommand(this);
        getCommand("back").setExecutor(backCmd);
        
        AdminCommand adminCmd = new AdminCommand(this);
        getCommand("setspawnpoint").setExecutor(adminCmd);
    }

    public ConfigManager getConfigManager() { return configManager; }
    public TeleportManager getTeleportManager() { return teleportManager; }

    /**
     * Replaces any earlier location for the player, so only the most recent one is kept.
     */
    public void setBackLocation(UUID uuid, Location loc) {
        backLocations.put(uuid, loc);
    }

    /**
     * Returns null when nothing has been recorded for the player since the plugin was enabled;
     * BackCommand treats that as having no location.
     */
    public Location getBackLocation(UUID uuid) {
        return backLocations.get(uuid);
    }

    private void printStartupLog() {
        getLogger().info("");
        getLogger().info("  ____       _   ____                               _       _   ");
        getLogger().info(" / ___|  ___| |_/ ___| _ __   __ ___      ___ __  ___(_)_ __ | |_ ");
        getLogger().info(" \\___ \\ / _ \\ __\\___ \\| '_ \\ / _` \\ \\ /\\ / / '_ \\/ _ \\ | '_ \\| __|");
        getLogger().info("  ___) |  __/ |_ ___) | |_) | (_| |\\ V  V /| | | | (_) | | | | |_ ");
        getLogger().info(" |____/ \\___|\\__|____/| .__/ \\__,_| \\_/\\_/ |_| |_|\\___/|_|_| |_|\\__|");
        getLogger().info("                      |_|                                           ");
        getLogger().info("");
        getLogger().info(" » Version: " + getDescription().getVersion());
        getLogger().info(" » Author: example-dev ");
        // Shows what FoliaUtil detected for this server.
        getLogger().info(" » Folia Support: " + (FoliaUtil.isFolia() ? "ENABLED" : "DISABLED"));
        getLogger().info(" » Server Type: " + (FoliaUtil.isPaper() ? "Paper/Folia" : "Spigot/Bukkit"));
        getLogger().info(" » Status: ENABLED successfully!");
        getLogger().info("");
    }

    private void printShutdownLog() {
        getLogger().info("");
        getLogger().info(" » SetSpawnpoint is shutting down...");
        getLogger().info(" » Saving all config files...");
        getLogger().info(" » Status: DISABLED successfully!");
        getLogger().info("");
    }
}
