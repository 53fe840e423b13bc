// Stand-in for the Paper server API, not Minecraft: marks a class with event handlers.
package org.bukkit.event;

public interface Listener {
}
