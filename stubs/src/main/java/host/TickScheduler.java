// Host part of the stand-in Paper server, not Minecraft: Bukkit's and Paper's schedulers on one
// tick counter that only Server.tick advances. A delay of 0 runs on the next tick.
package host;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class TickScheduler implements BukkitScheduler, GlobalRegionScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /** A period below 1 runs the task once. */
    private synchronized Task schedule(Consumer<ScheduledTask> body, long delay, long period) {
        // Delays below 1 are raised to 1 here, whereas Paper's runDelayed and runAtFixedRate throw
        // IllegalArgumentException for a delay below 1.
        Task task = new Task(body, now + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        List<Task> due;
        synchronized (this) {
            now++;
            due = tasks.stream().filter(t -> t.next <= now).toList();
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            try {
                task.body.accept(task);
            } catch (RuntimeException e) {
                Logger.getLogger("Server").log(Level.WARNING, "A scheduled task threw an exception", e);
            }
            if (task.period < 1) task.cancelled = true; else task.next += task.period;
        }
        synchronized (this) {
            tasks.removeIf(t -> t.cancelled);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(t -> task.run(), delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(t -> task.run(), delay, Math.max(period, 1));
    }

    @Override
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay) { return schedule(task, delay, 0); }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        return schedule(task, delay, Math.max(period, 1));
    }

    public EntityScheduler forEntity(Player player) {
        return new EntityScheduler() {
            @Override
            public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
                return runAtFixedRate(plugin, task, retired, delay, 0);
            }

            @Override
            public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay, long period) {
                // The task is scheduled even if the player is already offline, and the period is
                // not clamped, so 0 runs it once; Paper returns null for a retired entity and
                // rejects a period below 1.
                return schedule(t -> {
                    if (player.isOnline()) {
                        task.accept(t);
                    } else {
                        t.cancel();
                        if (retired != null) retired.run();
                    }
                }, delay, period);
            }
        };
    }

    private static final class Task implements BukkitTask, ScheduledTask {
        private final Consumer<ScheduledTask> body;
        private final long period;
        private long next;
        private volatile boolean cancelled;

        private Task(Consumer<ScheduledTask> body, long next, long period) {
            this.body = body;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }
    }
}
