// Stand-in for FoliaLib's com.tcoded.folialib.wrapper.task.WrappedTask: a scheduled task on any platform.
package com.tcoded.folialib.wrapper.task;

public interface WrappedTask {
    void cancel();

    boolean isCancelled();
}
