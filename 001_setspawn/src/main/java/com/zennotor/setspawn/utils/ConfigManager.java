/*
 * Loads the plugin config, the messages file and three data files (spawn points, homes, warps)
 * into YAML configurations kept in fields, and writes each data configuration back on request.
 * Each getter returns null until loadConfigs has run. Each later loadConfigs swaps in new objects,
 * so the save methods do not write edits made to an object fetched before a reload.
 */
package com.zennotor.setspawn.utils;

import com.zennotor.setspawn.SetSpawn;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns config.yml, messages.yml and the three data files. Loading replaces the in-memory objects
 * with what is on disk; every command saves right after changing a data file.
 */
public class ConfigManager {

    private final SetSpawn plugin;

    private File spawnPointsFile;
    private FileConfiguration spawnPoints;
    private File homesFile;
    private FileConfiguration homes;
    private File warpsFile;
    private FileConfiguration warps;
    private FileConfiguration messages;

    public ConfigManager(SetSpawn plugin) {
        this.plugin = plugin;
    }

    public void loadConfigs() {
        // Writes the bundled config.yml only when none exists, which also creates the data folder
        // that createFile below needs. reloadConfig then re-reads the file so that a reload sees
        // edits made on disk.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        // The exists check skips saveResource for an existing file; with false that call would not
        // overwrite the file, but it would log a warning.
        if (!messagesFile.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(messagesFile);

        spawnPointsFile = createFile("spawnpoints.yml");
        spawnPoints = YamlConfiguration.loadConfiguration(spawnPointsFile);
        homesFile = createFile("homes.yml");
        homes = YamlConfiguration.loadConfiguration(homesFile);
        warpsFile = createFile("warps.yml");
        warps = YamlConfiguration.loadConfiguration(warpsFile);
    }

    private File createFile(String name) {
        File file = new File(plugin.getDataFolder(), name);
        // A failed create only prints the stack trace: the File is still returned, and loading it
        // gives an empty configuration.
        if (!file.exists()) try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        return file;
    }

    private void save(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileConfiguration getSpawnPoints() { return spawnPoints; }
    public FileConfiguration getHomes() { return homes; }
    public FileConfiguration getWarps() { return warps; }
    public FileConfiguration getMessages() { return messages; }

    public void saveSpawnPoints() { save(spawnPoints, spawnPointsFile); }
    public void saveHomes() { save(homes, homesFile); }
    public void saveWarps() { save(warps, warpsFile); }

    /** Each file is saved on its own, so one failing save does not stop the others. */
    public void saveAll() {
        saveSpawnPoints();
        saveHomes();
        saveWarps();
    }
}
