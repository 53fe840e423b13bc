// Stand-in for the Paper server API, not Minecraft: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
