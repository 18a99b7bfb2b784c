// Stand-in for Velocity's ScheduledTask (Velocity API): a task handed to the scheduler.
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
}
