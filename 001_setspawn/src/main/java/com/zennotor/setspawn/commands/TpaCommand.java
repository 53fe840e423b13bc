/*
 * Handles teleport requests: tpa sends a request to a named online player, and tpaccept and tpdeny
 * answer it, all through the shared teleport manager. One tpa.enabled switch covers all three
 * commands, and each of them needs the setspawnpoint.tpa permission.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpaCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public TpaCommand(SetSpawn plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(MessageUtil.color("&cPlayers only.")); return true; }
        
        String cmdName = command.getName().toLowerCase();

        // Checked before dispatch, so a disabled feature blocks answering requests as well as
        // sending them.
        if (!plugin.getConfig().getBoolean("tpa.enabled", true)) {
            player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled"));
            return true;
        }

        if (cmdName.equals("tpa")) {
            if (!player.hasPermission("setspawnpoint.tpa")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Exactly one argument, the target's name, is accepted.
            if (args.length != 1) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "tpa.usage")); 
                return true; 
            }
            
            Player target = plugin.getServer().getPlayer(args[0]);
            // Rejects an unknown name or an offline player before any request is created.
            if (target == null || !target.isOnline()) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "tpa.player_not_found")); 
                return true; 
            }
            
            // Compared by UUID so that a player cannot send a request to themselves.
            if (target.getUniqueId().equals(player.getUniqueId())) {
                player.sendMessage(MessageUtil.getMsg(plugin, "tpa.self_teleport")); 
                return true;
            }

            plugin.getTeleportManager().requestTpa(player, target);
            return true;
        }
        
        if (cmdName.equals("tpaccept")) {
            if (!player.hasPermission("setspawnpoint.tpa")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Takes no arguments; which request gets answered is left to the teleport manager.
            plugin.getTeleportManager().acceptTpa(player);
            return true;
        }
        
        if (cmdName.equals("tpdeny")) {
            if (!player.hasPermission("setspawnpoint.tpa")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            plugin.getTeleportManager().denyTpa(player);
            return true;
        }

        return true;
    }
}
