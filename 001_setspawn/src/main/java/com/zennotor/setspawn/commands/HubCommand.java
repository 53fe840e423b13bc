/*
 * Sets, deletes and teleports to a single server-wide hub location kept under the 'hub' key of the
 * spawn points file, with one executor dispatching on the command name. Setting and deleting each
 * need their own permission and save the file at once. /hub itself checks only the hub.enabled
 * switch before it teleports through the shared manager.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HubCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public HubCommand(SetSpawn plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(MessageUtil.color("&cPlayers only.")); return true; }
        
        String cmdName = command.getName().toLowerCase();

        if (cmdName.equals("sethub")) {
            if (!player.hasPermission("setspawnpoint.sethub")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Replaces any earlier hub; the key is not per world, so one hub serves every world.
            plugin.getConfigManager().getSpawnPoints().set("hub", player.getLocation());
            plugin.getConfigManager().saveSpawnPoints();
            player.sendMessage(MessageUtil.getMsg(plugin, "hub.set_success"));
            return true;
        }
        if (cmdName.equals("hub")) {
            if (!plugin.getConfig().getBoolean("hub.enabled", true)) {
                player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled"));
                return true;
            }

            // Null when no hub was ever set or it was deleted, which sends the not-set message.
            Location loc = plugin.getConfigManager().getSpawnPoints().getLocation("hub");
            if (loc == null) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "hub.not_set")); 
                return true; 
            }

            // Defaults to 5 when hub.cooldown is unset.
            long cooldown = plugin.getConfig().getLong("hub.cooldown", 5);
            plugin.getTeleportManager().teleportTo(player, loc, "hub", cooldown);
            return true;
        }
        if (cmdName.equals("delhub")) {
            if (!player.hasPermission("setspawnpoint.delhub")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Clearing the key makes later /hub calls report that no hub is set.
            plugin.getConfigManager().getSpawnPoints().set("hub", null);
            plugin.getConfigManager().saveSpawnPoints();
            player.sendMessage(MessageUtil.getMsg(plugin, "hub.deleted"));
            return true;
        }
        return true;
    }
}
