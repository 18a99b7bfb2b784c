// Stand-in for FoliaLib's scheduler implementations: schedules through the server's BukkitScheduler.
package com.tcoded.folialib.impl;

import com.tcoded.folialib.wrapper.task.WrappedTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class ServerScheduler implements PlatformScheduler {
    private final JavaPlugin plugin;

    public ServerScheduler(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public CompletableFuture<Void> runNextTick(Consumer<WrappedTask> task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        AtomicReference<BukkitTask> scheduled = new AtomicReference<>();
        WrappedTask wrapped = new WrappedTask() {
            @Override
            public void cancel() {
                BukkitTask bukkitTask = scheduled.get();
                if (bukkitTask != null) {
                    bukkitTask.cancel();
                }
                done.cancel(false);
            }

            @Override
            public boolean isCancelled() {
                BukkitTask bukkitTask = scheduled.get();
                return bukkitTask != null && bukkitTask.isCancelled();
            }
        };
        // Throws IllegalPluginAccessException when the plug-in is disabled, as the server does.
        scheduled.set(plugin.getServer().getScheduler().runTask(plugin, () -> {
            try {
                task.accept(wrapped);
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
                throw t;
            }
        }));
        return done;
    }

    @Override
    public void cancelAllTasks() {
        plugin.getServer().getScheduler().cancelTasks(plugin);
    }
}
