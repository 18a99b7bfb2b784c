// Stand-in for Chunky's API org.popcraft.chunky.api.ChunkyAPI: the service Chunky registers with Bukkit's services.
package org.popcraft.chunky.api;

import java.util.function.Consumer;
import org.popcraft.chunky.api.event.task.GenerationCompleteEvent;
import org.popcraft.chunky.api.event.task.GenerationProgressEvent;

public interface ChunkyAPI {
    boolean isRunning(String world);

    boolean startTask(String world, String shape, double centerX, double centerZ, double radiusX, double radiusZ, String pattern);

    boolean pauseTask(String world);

    boolean continueTask(String world);

    boolean cancelTask(String world);

    /** There is no way to remove a listener again. */
    void onGenerationProgress(Consumer<GenerationProgressEvent> listener);

    void onGenerationComplete(Consumer<GenerationCompleteEvent> listener);
}
