/*
 * Detects once, when the class loads, whether the Folia and Paper APIs are present, and routes
 * teleports and task scheduling to the matching API. The scheduling methods return either a Folia
 * ScheduledTask or a BukkitTask typed as Object, and cancelTask casts back by the same flag, so a
 * handle must reach cancelTask unchanged. All members are static.
 */
package com.zennotor.setspawn.utils;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class FoliaUtil {

    private static boolean isFolia = false;
    private static boolean isPaper = false;

    static {
        try {
            // This class exists only on Folia's regionized server, and ClassNotFoundException
            // means a Paper or Spigot server.
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            isFolia = true;
        } catch (ClassNotFoundException e) {
            isFolia = false;
        }

        try {
            // This class exists only with the Paper API, and its presence selects teleportAsync in
            // teleport.
            Class.forName("com.destroystokyo.paper.ParticleBuilder");
            isPaper = true;
        } catch (ClassNotFoundException e) {
            isPaper = false;
        }
    }

    public static boolean isFolia() {
        return isFolia;
    }

    public static boolean isPaper() {
        return isPaper;
    }

    /**
     * Teleports the player safely, using async teleportation if on Paper.
     */
    public static void teleport(Player player, Location location) {
        if (isPaper) {
            // The future returned by teleportAsync is ignored, so this method returns before the
            // teleport completes and reports no failure.
            player.teleportAsync(location);
        } else {
            player.teleport(location);
        }
    }

    /**
     * Runs a task later, compatible with both Spigot and Folia.
     * If on Folia, it runs on the region thread of the entity if an entity is given, otherwise global region.
     */
    public static Object runLater(Plugin plugin, Player entity, long delayTicks, Runnable task) {
        if (isFolia()) {
            if (entity != null) {
                // The entity scheduler runs the task on the thread owning the player's region. The
                // null is the retired callback, so nothing runs if the player is removed first.
                return entity.getScheduler().runDelayed(plugin, (t) -> task.run(), null, delayTicks);
            }
            return Bukkit.getGlobalRegionScheduler().runDelayed(plugin, (t) -> task.run(), delayTicks);
        }
        // Without Folia the Bukkit main-thread scheduler is used and the entity argument plays no
        // part.
        return Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    /**
     * Runs a repeating task, compatible with both Spigot and Folia.
     */
    public static Object runTimer(Plugin plugin, Player entity, long delayTicks, long periodTicks, Consumer<Object> task) {
        if (isFolia()) {
            if (entity != null) {
                // Folia passes its ScheduledTask to the consumer, but the Bukkit path below passes
                // null, so consumers must not rely on the argument.
                return entity.getScheduler().runAtFixedRate(plugin, (t) -> task.accept(t), null, delayTicks, periodTicks);
            }
            return Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, (t) -> task.accept(t), delayTicks, periodTicks);
        }
        return Bukkit.getScheduler().runTaskTimer(plugin, () -> task.accept(null), delayTicks, periodTicks);
    }

    /**
     * Null does nothing, and a handle of the other scheduler's type is ignored without error.
     */
    public static void cancelTask(Object task) {
        if (task == null) return;
        if (isFolia()) {
            if (task instanceof ScheduledTask) {
                ((ScheduledTask) task).cancel();
            }
        } else {
            if (task instanceof BukkitTask) {
                ((BukkitTask) task).cancel();
            }
        }
    }
}
