// Stand-in for the Paper server API, not Minecraft: who typed a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);
}
