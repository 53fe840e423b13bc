/*
 * Keeps one lobby location under the 'lobby' key of the spawn points file and lets players
 * teleport to it. setlobby, lobby and dellobby are served by this executor according to the
 * command name. Setting and deleting are guarded by their own permissions and write the file
 * straight away. /lobby checks the lobby.enabled switch and then passes the stored location to the
 * shared teleport manager.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LobbyCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public LobbyCommand(SetSpawn plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(MessageUtil.color("&cPlayers only.")); return true; }
        
        String cmdName = command.getName().toLowerCase();

        if (cmdName.equals("setlobby")) {
            if (!player.hasPermission("setspawnpoint.setlobby")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Overwrites any earlier lobby with the player's current location, which includes its
            // world.
            plugin.getConfigManager().getSpawnPoints().set("lobby", player.getLocation());
            plugin.getConfigManager().saveSpawnPoints();
            player.sendMessage(MessageUtil.getMsg(plugin, "lobby.set_success"));
            return true;
        }
        if (cmdName.equals("lobby")) {
            if (!plugin.getConfig().getBoolean("lobby.enabled", true)) {
                player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled"));
                return true;
            }

            // Returns null if the key was never set or was removed by dellobby.
            Location loc = plugin.getConfigManager().getSpawnPoints().getLocation("lobby");
            if (loc == null) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "lobby.not_set")); 
                return true; 
            }

            // Defaults to 5 when lobby.cooldown is unset.
            long cooldown = plugin.getConfig().getLong("lobby.cooldown", 5);
            plugin.getTeleportManager().teleportTo(player, loc, "lobby", cooldown);
            return true;
        }
        if (cmdName.equals("dellobby")) {
            if (!player.hasPermission("setspawnpoint.dellobby")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Runs even when no lobby was set, and still reports success.
            plugin.getConfigManager().getSpawnPoints().set("lobby", null);
            plugin.getConfigManager().saveSpawnPoints();
            player.sendMessage(MessageUtil.getMsg(plugin, "lobby.deleted"));
            return true;
        }
        return true;
    }
}
