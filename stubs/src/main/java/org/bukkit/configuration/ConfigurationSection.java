// Stand-in for the Paper server API, not Minecraft: values under dotted paths, nested sections
// and the defaults that a path without a value falls back to.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    /**
     * Only keys set here are listed; in Bukkit, keys of the defaults are listed too when
     * copyDefaults is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }

    /** The value at the path, or def when none is set; defaults are not read. */
    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.getOrDefault(path, def);
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), def) : def;
    }

    public Object get(String path) { return get(path, defaults == null ? null : defaults.get(path, null)); }

    /** Sets a value, making sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path); else values.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            if (value == null) return;
            values.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isSet(String path) { return get(path, null) != null; }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path) { return get(path) instanceof Boolean b && b; }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    public ConfigurationSection getConfigurationSection(String path) {
        // A section found only in the defaults is returned itself, so setting values in it changes
        // the defaults; Bukkit creates a new section at the path instead.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public Location getLocation(String path) { return get(path) instanceof Location location ? location : null; }
}
