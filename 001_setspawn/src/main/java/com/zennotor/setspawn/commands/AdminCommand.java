/*
 * Handles the reload subcommand of /setspawnpoint. A sender holding setspawnpoint.reload makes
 * ConfigManager re-read every file from disk and gets a confirmation message; any other sender
 * gets the no-permission message.
 */
package com.zennotor.setspawn.commands;

import com.zennotor.setspawn.SetSpawn;
import com.zennotor.setspawn.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /setspawnpoint. The console may run it too.
 */
public class AdminCommand implements CommandExecutor {
    private final SetSpawn plugin;
    public AdminCommand(SetSpawn plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The match ignores case, so "RELOAD" works too, and any words after the first are
        // ignored.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("setspawnpoint.reload")) {
                sender.sendMessage(MessageUtil.getMsg(plugin, "general.no_permission"));
                return true;
            }
            plugin.getConfigManager().loadConfigs();
            sender.sendMessage(MessageUtil.getMsg(plugin, "general.reloaded"));
            return true;
        }
        // No arguments, or a first word other than reload, returns false so the server shows the
        // command's usage.
        return false;
    }
}
