// Stand-in for Chunky's API org.popcraft.chunky.api.event.task.GenerationProgressEvent: a task's progress, as Chunky reports it.
package org.popcraft.chunky.api.event.task;

public record GenerationProgressEvent(
    String world, long chunks, boolean complete, float progress, long hours, long minutes, long seconds, double rate, long x, long z) {
}
