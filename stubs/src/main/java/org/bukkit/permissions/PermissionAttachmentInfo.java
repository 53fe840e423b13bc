// Stand-in for the Paper server API, not Minecraft: a permission node granted to a player.
package org.bukkit.permissions;

public class PermissionAttachmentInfo {
    private final String permission;

    public PermissionAttachmentInfo(String permission) { this.permission = permission; }

    public String getPermission() { return permission; }

    /** The stand-in only grants nodes, never sets one to false. */
    public boolean getValue() { return true; }
}
