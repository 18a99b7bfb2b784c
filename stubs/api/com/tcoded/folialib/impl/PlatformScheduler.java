// Stand-in for FoliaLib's com.tcoded.folialib.impl.PlatformScheduler: the scheduling calls the plug-in makes.
package com.tcoded.folialib.impl;

import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public interface PlatformScheduler {
    /** Runs on the main (global region) thread at the next tick; completes once it has run. */
    CompletableFuture<Void> runNextTick(Consumer<WrappedTask> task);

    void cancelAllTasks();
}
