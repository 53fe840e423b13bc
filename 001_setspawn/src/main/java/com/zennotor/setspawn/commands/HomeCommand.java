/*
 * Manages named homes for each player, stored in the homes file under the player's UUID string as
 * 'uuid.name'. One executor serves sethome, home, delhome and homenames. Names are lowercased
 * before every lookup and write, so 'Base' and 'base' are the same home. Setting and deleting save
 * the file at once, and teleports go through the shared teleport manager with a cooldown from
 * config. The home limit comes from getMaxHomes, which combines a config default with numeric
 * permissions.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class HomeCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public HomeCommand(SetSpawn plugin) { this.plugin = plugin; }

    /**
     * Returns the larger of home.max_homes (default 5) and every granted permission of the form
     * setspawnpoint.homes.<number>. With setspawnpoint.homes.unlimited it returns
     * Integer.MAX_VALUE. Permissions can raise the limit but never lower it below the config
     * value.
     */
    private int getMaxHomes(Player player) {
        if (player.hasPermission("setspawnpoint.homes.unlimited")) return Integer.MAX_VALUE;
        
        int max = plugin.getConfig().getInt("home.max_homes", 5);
        
        for (PermissionAttachmentInfo permInfo : player.getEffectivePermissions()) {
            String perm = permInfo.getPermission();
            if (permInfo.getValue() && perm.startsWith("setspawnpoint.homes.")) {
                try {
                    // Index 20 is the length of 'setspawnpoint.homes.', so
                    // 'setspawnpoint.homes.10' yields 10; a suffix that is not a number fails to
                    // parse and is skipped.
                    int val = Integer.parseInt(perm.substring(20));
                    if (val > max) max = val;
                } catch (NumberFormatException ignored) {}
            }
        }
        return max;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(MessageUtil.color("&cPlayers only.")); return true; }
        
        String cmdName = command.getName().toLowerCase();
        String uuidStr = player.getUniqueId().toString();

        if (cmdName.equals("sethome")) {
            // A dot would nest the home under another name in homes.yml, so such names are refused.
            if (args.length != 1 || args[0].contains(".")) { player.sendMessage(MessageUtil.getMsg(plugin, "home.usage_set")); return true; }
            
            ConfigurationSection sec = plugin.getConfigManager().getHomes().getConfigurationSection(uuidStr);
            // Counts only the direct children of the player's section, which are the names of
            // their homes.
            int currentCount = (sec == null) ? 0 : sec.getKeys(false).size();
            int maxHomes = getMaxHomes(player);
            
            String homeName = args[0].toLowerCase();
            boolean exists = (sec != null && sec.contains(homeName));
            
            // Overwriting an existing home never counts against the limit. With a limit of 5 and 5
            // homes, setting 'base' again succeeds, while a new sixth name is refused.
            if (!exists && currentCount >= maxHomes) {
                player.sendMessage(MessageUtil.getMsg(plugin, "home.limit_reached").replace("%limit%", String.valueOf(maxHomes)));
                return true;
            }
            
            // Stores the player's current location and replaces any home with the same name.
            plugin.getConfigManager().getHomes().set(uuidStr + "." + homeName, player.getLocation());
            plugin.getConfigManager().saveHomes();
            player.sendMessage(MessageUtil.getMsg(plugin, "home.set_success").replace("%home%", homeName));
            return true;
        }

        if (cmdName.equals("home")) {
            if (!plugin.getConfig().getBoolean("home.enabled", true)) {
                player.sendMessage(MessageUtil.getMsg(plugin, "general.command_disabled"));
                return true;
            }

            // With no argument the player's home names are listed instead of a teleport, giving
            // the same output as /homenames.
            if (args.length == 0) { 
                ConfigurationSection sec = plugin.getConfigManager().getHomes().getConfigurationSection(uuidStr);
                if (sec == null || sec.getKeys(false).isEmpty()) player.sendMessage(MessageUtil.getMsg(plugin, "home.no_homes"));
                else player.sendMessage(MessageUtil.getMsg(plugin, "home.list").replace("%homes%", String.join(", ", sec.getKeys(false))));
                return true; 
            }
            
            String homeName = args[0].toLowerCase();
            Location loc = plugin.getConfigManager().getHomes().getLocation(uuidStr + "." + homeName);
            if (loc == null) { 
                player.sendMessage(MessageUtil.getMsg(plugin, "home.not_exist").replace("%home%", homeName)); 
                return true; 
            }

            // Defaults to 10 when home.cooldown is unset.
            long cooldown = plugin.getConfig().getLong("home.cooldown", 10);
            plugin.getTeleportManager().teleportTo(player, loc, "home", cooldown);
            return true;
        }

        if (cmdName.equals("delhome")) {
            if (args.length != 1) { player.sendMessage(MessageUtil.getMsg(plugin, "home.usage_del")); return true; }
            String homeName = args[0].toLowerCase();
            if (!plugin.getConfigManager().getHomes().contains(uuidStr + "." + homeName)) {
                player.sendMessage(MessageUtil.getMsg(plugin, "home.not_exist").replace("%home%", homeName)); return true;
            }
            // Setting the path to null removes the entry from the player's section.
            plugin.getConfigManager().getHomes().set(uuidStr + "." + homeName, null);
            plugin.getConfigManager().saveHomes();
            player.sendMessage(MessageUtil.getMsg(plugin, "home.deleted").replace("%home%", homeName));
            return true;
        }

        if (cmdName.equals("homenames")) {
            ConfigurationSection sec = plugin.getConfigManager().getHomes().getConfigurationSection(uuidStr);
            if (sec == null || sec.getKeys(false).isEmpty()) player.sendMessage(MessageUtil.getMsg(plugin, "home.no_homes"));
            else player.sendMessage(MessageUtil.getMsg(plugin, "home.list").replace("%homes%", String.join(", ", sec.getKeys(false))));
            return true;
        }
        // Reached only for a command name outside the four handled here; returning true still
        // keeps the server from showing usage text.
        return true;
    }
}
