/*
 * Handles four player-only commands, setwarp, warp, delwarp and warps, all reading or writing the
 * warps configuration held by the plugin's config manager. Every name is lowercased before it is
 * used as a key, so warp names are case-insensitive. setwarp and delwarp save to disk at once,
 * while warp hands the stored location and a configured cooldown to the teleport manager, which
 * handles waiting, movement checks and cooldowns. Every path returns true, so Bukkit never falls
 * back to printing the command's usage text.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarpCommand implements CommandExecutor {

    private final SetSpawn plugin;

    public WarpCommand(SetSpawn plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a Player sender gets past here, bound as player for every branch below, even the
        // branches that read no location.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtil.color("&cPlayers only."));
            return true;
        }
        
        // Dispatch goes by the registered command name, not the typed label, so any alias of a
        // command reaches the same branch.
        String cmd = command.getName().toLowerCase();
        
        // Permissions each command requires
        if (cmd.equals("setwarp")) {
            if (!player.hasPermission("setspawnpoint.setwarp")) { player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); return true; }
            // A dot would nest the warp under another name in warps.yml, so such names are refused.
            if (args.length != 1 || args[0].contains(".")) { player.sendMessage(MessageUtil.getMsg(plugin, "warp.usage_set")); return true; }
            
            // Lowercasing makes "Spawn" and "spawn" the same warp, and setting an existing name
            // overwrites its stored location.
            String name = args[0].toLowerCase();
            // The location is stored under a top-level key and saveWarps writes it out
            // immediately, so a restart keeps it.
            plugin.getConfigManager().getWarps().set(name, player.getLocation());
            plugin.getConfigManager().saveWarps();
            player.sendMessage(MessageUtil.getMsg(plugin, "warp.set_success").replace("%warp%", name));
            return true;
        }
        
        if (cmd.equals("warp")) {
            // A missing warp.enabled setting counts as enabled, and this branch checks no base
            // permission, only the per-warp permission further down.
            if (!plugin.getConfig().getBoolean("warp.enabled", true)) { player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled")); return true; }
            if (args.length != 1) { player.sendMessage(MessageUtil.getMsg(plugin, "warp.usage_warp")); return true; }
            
            String name = args[0].toLowerCase();
            // getLocation gives null both for an unknown name and for a key that holds no
            // location, and both are reported as not existing.
            Location target = plugin.getConfigManager().getWarps().getLocation(name);
            
            if (target == null) { player.sendMessage(MessageUtil.getMsg(plugin, "warp.not_exist").replace("%warp%", name)); return true; }
            
            // Check permission to this specific warp
            if (!player.hasPermission("setspawnpoint.warp." + name) && !player.hasPermission("setspawnpoint.warp.*")) {
                player.sendMessage(MessageUtil.getMsg(plugin, "warp.no_permission_warp"));
                return true;
            }
            // The cooldown is in seconds, 5 by default. Cooldowns are stored per player and not
            // per type, so with 5 a warp is refused within 5000 ms of any completed teleport.
            long cd = plugin.getConfig().getLong("warp.cooldown", 5);
            plugin.getTeleportManager().teleportTo(player, target, "warp", cd);
            return true;
        }
        
        if (cmd.equals("delwarp")) {
            if (!player.hasPermission("setspawnpoint.delwarp")) { player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); return true; }
            if (args.length != 1) { player.sendMessage(MessageUtil.getMsg(plugin, "warp.usage_del")); return true; }
            
            String name = args[0].toLowerCase();
            // Setting the key to null below removes it from the configuration, so it is first
            // checked for existence to report unknown names.
            if (!plugin.getConfigManager().getWarps().contains(name)) { player.sendMessage(MessageUtil.getMsg(plugin, "warp.not_exist").replace("%warp%", name)); return true; }
            
            plugin.getConfigManager().getWarps().set(name, null);
            plugin.getConfigManager().saveWarps();
            player.sendMessage(MessageUtil.getMsg(plugin, "warp.deleted").replace("%warp%", name));
            return true;
        }
        
        if (cmd.equals("warps")) {
            if (!player.hasPermission("setspawnpoint.warps")) { player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); return true; }
            
            // getKeys(false) lists only top-level names, which are exactly the warps because
            // dotted names are refused at creation.
            Set<String> keys = plugin.getConfigManager().getWarps().getKeys(false);
            if (keys.isEmpty()) {
                player.sendMessage(MessageUtil.getMsg(plugin, "warp.no_warps"));
            } else {
                player.sendMessage(MessageUtil.getMsg(plugin, "warp.list").replace("%warps%", String.join(", ", keys)));
            }
            return true;
        }
        
        // Unknown command names end here too, and returning true keeps Bukkit from sending its
        // usage message.
        return true;
    }
}
