// Stand-in for the Paper server API, not Minecraft: a configuration read and written as YAML through
// SnakeYAML. A Location is kept in Bukkit's on-disk form under "==: org.bukkit.Location".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private static final String LOCATION = "org.bukkit.Location";

    /** An empty configuration when the file is missing or cannot be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException | YAMLException e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, e);
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML throws YAMLException out of this method, where Bukkit logs the error and
        // returns an empty configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> map) read(config, map);
        return config;
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        map.forEach((key, read) -> {
            Object value = read;
            // Only Location is rebuilt from a "==" map, and any other such map stays a nested
            // section, where Bukkit looks the type up in ConfigurationSerialization.
            if (value instanceof Map<?, ?> child && LOCATION.equals(child.get("=="))) {
                value = Location.deserialize(child);
            } else if (value instanceof Map<?, ?> child) {
                ConfigurationSection sub = new ConfigurationSection();
                read(sub, child);
                value = sub;
            }
            section.set(String.valueOf(key), value);
        });
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key, null);
            if (value instanceof ConfigurationSection sub) {
                value = write(sub);
            } else if (value instanceof Location location) {
                Map<String, Object> saved = new LinkedHashMap<>();
                saved.put("==", LOCATION);
                saved.putAll(location.serialize());
                value = saved;
            }
            map.put(key, value);
        }
        return map;
    }

    @Override
    public String saveToString() {
        StringBuilder text = new StringBuilder();
        if (options().header() != null) {
            for (String line : options().header().split("\n")) text.append("# ").append(line).append('\n');
            text.append('\n');
        }
        Map<String, Object> data = write(this);
        if (!data.isEmpty()) {
            DumperOptions dumper = new DumperOptions();
            dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            text.append(new Yaml(dumper).dump(data));
        }
        return text.toString();
    }
}
