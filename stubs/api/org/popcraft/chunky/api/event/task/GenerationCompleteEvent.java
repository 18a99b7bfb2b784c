// Stand-in for Chunky's API org.popcraft.chunky.api.event.task.GenerationCompleteEvent: a world's task has finished.
package org.popcraft.chunky.api.event.task;

public record GenerationCompleteEvent(String world) {
}
