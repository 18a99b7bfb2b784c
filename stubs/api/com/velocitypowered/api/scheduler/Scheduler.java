// Stand-in for Velocity's Scheduler (Velocity API): runs plug-in tasks off the caller's thread, implemented by the host.
package com.velocitypowered.api.scheduler;

public interface Scheduler {
    TaskBuilder buildTask(Object plugin, Runnable runnable);

    interface TaskBuilder {
        /** Schedules the task to run once, as soon as possible. */
        ScheduledTask schedule();
    }
}
