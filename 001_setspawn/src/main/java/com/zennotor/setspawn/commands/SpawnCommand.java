/*
 * Sets, deletes and teleports to spawn points in the spawn points file. It uses either one global
 * 'spawn' key or, when global.per_world_spawns is true (the default), a 'spawn_<world>' key for
 * the world the player stands in. The flag is read on every command, so switching it changes which
 * key later commands use without moving any stored points. Teleports fall back from the world key
 * to the global key.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public SpawnCommand(SetSpawn plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(MessageUtil.color("&cPlayers only.")); return true; }
        
        String cmdName = command.getName().toLowerCase();
        boolean perWorld = plugin.getConfig().getBoolean("global.per_world_spawns", true);

        if (cmdName.equals("setspawn")) {
            if (!player.hasPermission("setspawnpoint.setspawn")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // In a world named 'world_nether', per-world mode writes 'spawn_world_nether';
            // otherwise the single key 'spawn' is written.
            String spawnKey = perWorld ? "spawn_" + player.getWorld().getName() : "spawn";
            plugin.getConfigManager().getSpawnPoints().set(spawnKey, player.getLocation());
            plugin.getConfigManager().saveSpawnPoints();
            
            // The per-world message names the world, so the player can see which world's spawn was
            // written.
            if (perWorld) player.sendMessage(MessageUtil.getMsg(plugin, "spawn.set_success_world").replace("%world%", player.getWorld().getName()));
            else player.sendMessage(MessageUtil.getMsg(plugin, "spawn.set_success"));
            return true;
        }
        
        if (cmdName.equals("spawn")) {
            if (!plugin.getConfig().getBoolean("spawn.enabled", true)) {
                player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled"));
                return true;
            }

            String spawnKey = perWorld ? "spawn_" + player.getWorld().getName() : "spawn";
            Location loc = plugin.getConfigManager().getSpawnPoints().getLocation(spawnKey);
            // In per-world mode, a world without its own spawn uses the global 'spawn' key if one
            // exists. With the flag off, the global key has already been tried.
            if (loc == null && perWorld) loc = plugin.getConfigManager().getSpawnPoints().getLocation("spawn");
            
            if (loc == null) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "spawn.not_set")); 
                return true; 
            }

            // Defaults to 5 when spawn.cooldown is unset.
            long cooldown = plugin.getConfig().getLong("spawn.cooldown", 5);
            plugin.getTeleportManager().teleportTo(player, loc, "spawn", cooldown);
            return true;
        }
        
        if (cmdName.equals("delspawn")) {
            if (!player.hasPermission("setspawnpoint.delspawn")) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission")); 
                return true; 
            }
            // Per-world mode removes only the current world's key; the global 'spawn' key used as
            // the fallback stays in place.
            String spawnKey = perWorld ? "spawn_" + player.getWorld().getName() : "spawn";
            plugin.getConfigManager().getSpawnPoints().set(spawnKey, null);
            plugin.getConfigManager().saveSpawnPoints();
            
            player.sendMessage(MessageUtil.getMsg(plugin, "spawn.deleted"));
            return true;
        }
        return true;
    }
}
