// Stand-in for the Paper server API, not Minecraft: an online player with a location, an op flag and
// permission nodes set to true or false. Chat and action-bar messages go to the server's output.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> granted = new LinkedHashMap<>();
    private Location location;
    private boolean online = true;
    private boolean op;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String node, boolean value) { granted.put(node, value); }

    public boolean teleport(Location to) {
        // This always succeeds at once, while Bukkit's teleport can return false and teleportAsync
        // may complete later.
        location = to.clone();
        return true;
    }

    public CompletableFuture<Boolean> teleportAsync(Location to) { return CompletableFuture.completedFuture(teleport(to)); }

    @Override
    public boolean hasPermission(String node) { return granted.getOrDefault(node, server.hasDefaultPermission(node, op)); }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        // Only nodes set through addPermission are listed; Bukkit also lists the declared nodes
        // whose defaults grant the permission.
        return granted.entrySet().stream().map(e -> new PermissionAttachmentInfo(e.getKey(), e.getValue())).collect(Collectors.toSet());
    }

    @Override
    public void sendMessage(String message) { server.print("[" + name + "] " + ChatColor.stripColor(message)); }

    public Spigot spigot() { return new Spigot(); }

    public EntityScheduler getScheduler() { return server.getTickScheduler().forEntity(this); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = ChatColor.stripColor(BaseComponent.toPlainText(components));
            server.print("[" + name + (type == ChatMessageType.ACTION_BAR ? " actionbar] " : "] ") + text);
        }
    }
}
