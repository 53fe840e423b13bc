// Stand-in for the Paper server API, not Minecraft: a task of a region or entity scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
