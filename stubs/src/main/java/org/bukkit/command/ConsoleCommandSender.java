// Stand-in for the Paper server API, not Minecraft: the server console, which holds every permission.
package org.bukkit.command;

import org.bukkit.ChatColor;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override
    public void sendMessage(String message) { server.print("[console] " + ChatColor.stripColor(message)); }

    @Override
    public boolean hasPermission(String node) { return true; }
}
