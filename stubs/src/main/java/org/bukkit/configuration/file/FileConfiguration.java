// Stand-in for the Paper server API, not Minecraft: a configuration saved to a file, with defaults
// that copyDefaults writes out.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new ConfigurationSection();
        defaults.set(path, value);
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults() && defaults != null) {
            for (String path : defaults.getKeys(true)) {
                Object value = defaults.get(path, null);
                // Defaults are written into this configuration, so isSet is true for them after
                // saving; Bukkit only adds them to the output.
                if (!(value instanceof ConfigurationSection) && !isSet(path)) set(path, value);
            }
        }
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    public abstract String saveToString();
}
