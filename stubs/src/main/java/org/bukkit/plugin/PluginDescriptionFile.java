// Stand-in for the Paper server API, not Minecraft: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) { this.yml = yml; }

    /**
     * A missing key gives the text "null"; Bukkit rejects such a plugin.yml.
     */
    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getSection(String key) {
        return yml.get(key) instanceof Map<?, ?> section ? (Map<String, Object>) section : Map.of();
    }
}
