/*
 * Handles /back by teleporting the player, through the shared teleport manager and with the 'back'
 * type, to the location most recently recorded for them in the plugin's in-memory map.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BackCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public BackCommand(SetSpawn plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(MessageUtil.color("&cPlayers only.")); return true; }

        // The checks run in this order: feature switch, then permission, then recorded location. A
        // disabled feature is therefore reported before a missing permission.
        if (!plugin.getConfig().getBoolean("back.enabled", true)) {
            player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled"));
            return true;
        }

        if (!player.hasPermission("setspawnpoint.back")) {
            player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission"));
            return true;
        }

        Location loc = plugin.getBackLocation(player.getUniqueId());
        if (loc == null) { 
            player.sendMessage(MessageUtil.getMsg(plugin, "back.no_location")); 
            return true; 
        }

        // Defaults to 0 when unset, unlike the other teleport commands.
        long cooldown = plugin.getConfig().getLong("back.cooldown", 0);
        plugin.getTeleportManager().teleportTo(player, loc, "back", cooldown);
        return true;
    }
}
