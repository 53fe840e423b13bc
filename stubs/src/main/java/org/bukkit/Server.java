// Stand-in for the Paper server API, not Minecraft: one server folder with its plug-ins, commands,
// permission defaults, players, worlds, scheduler and events. Every message goes to one output.
package org.bukkit;

import host.TickScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final Consumer<String> out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final TickScheduler scheduler = new TickScheduler();
    private final CommandSender console = new ConsoleCommandSender(this);

    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the loader, creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("plugin.yml not found");
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        description.getSection("commands").forEach((name, value) -> {
            Map<String, Object> info = value instanceof Map ? (Map<String, Object>) value : Map.of();
            Object aliases = info.getOrDefault("aliases", List.of());
            PluginCommand command = new PluginCommand(name, String.valueOf(info.getOrDefault("usage", "/<command>")), plugin);
            commands.put(name.toLowerCase(), command);
            for (Object alias : aliases instanceof List<?> list ? list : List.of(aliases)) commands.putIfAbsent(alias.toString().toLowerCase(), command);
        });
        description.getSection("permissions").forEach((node, value) -> permissionDefaults.put(node,
                String.valueOf(value instanceof Map<?, ?> info && info.get("default") != null ? info.get("default") : "op").toLowerCase()));
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void stop() {
        // Plug-ins are disabled in load order and only onDisable runs; Bukkit disables them in
        // reverse and also cancels their tasks and listeners.
        for (JavaPlugin plugin : plugins) plugin.setEnabled(false);
    }

    /** Runs a typed command line (without the slash) for the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** A node's default from plugin.yml; an undeclared node is for ops only. */
    public boolean hasDefaultPermission(String node, boolean op) {
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            // Bukkit also reads forms such as "notoperator" or "!admin" as not op, while here they
            // fall through to ops only.
            default -> op;
        };
    }

    public Location getSpawnLocation() { return new Location(getWorld("world"), 0, 64, 0); }

    public Player join(String name) {
        Player player = new Player(this, name, getSpawnLocation());
        players.put(name.toLowerCase(), player);
        return player;
    }

    public void quit(Player player) {
        players.remove(player.getName().toLowerCase());
        player.setOnline(false);
    }

    /**
     * Only the exact name matches, ignoring case; Bukkit's getPlayer also takes the closest online
     * name that starts with the text.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(players.values())); }

    /**
     * An unknown name creates a world here, so this never returns null; Bukkit returns null for a
     * world that is not loaded.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public GlobalRegionScheduler getGlobalRegionScheduler() { return scheduler; }
    public TickScheduler getTickScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public String getName() { return "Paper stand-in"; }
    public String getVersion() { return "stand-in (MC: 1.21)"; }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void print(String line) { out.accept(line); }
}
