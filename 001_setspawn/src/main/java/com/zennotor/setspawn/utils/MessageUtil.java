package com.zennotor.setspawn.utils;

import com.zennotor.setspawn.SetSpawn;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MessageUtil {

    /** Turns '&' colour codes into section-sign codes. */
    public static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The message at the path in messages.yml behind the prefix from the same file and a space. A
     * missing message shows its path.
     */
    public static String getMsg(SetSpawn plugin, String path) {
        FileConfiguration messages = plugin.getConfigManager().getMessages();
        return color(messages.getString("prefix", "") + " " + messages.getString(path, path));
    }

    public static void sendActionBar(Player player, String message) {
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }
}
