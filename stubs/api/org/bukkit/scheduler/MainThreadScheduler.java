// Stand-in for the server's own scheduler: one "Server thread" ticking every 50 ms, for a host's Server.getScheduler().
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

public final class MainThreadScheduler implements BukkitScheduler, Executor {
    public static final long TICK_MILLIS = 50;

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private volatile Thread mainThread;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Server thread");
        mainThread = thread;
        return thread;
    });
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Server scheduler async");
        thread.setDaemon(true);
        return thread;
    });

    /** What the host's Server.isPrimaryThread() answers. */
    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs host work (events, console commands) on the main thread. */
    @Override
    public void execute(Runnable command) {
        main.execute(command);
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        return schedule(plugin, task, delayTicks, -1, true);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        // Here a negative period repeats every tick, whereas CraftBukkit's scheduler runs a task
        // with a negative period once.
        return schedule(plugin, task, delayTicks, Math.max(1, periodTicks), true);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.values().stream().filter(task -> task.owner == plugin).forEach(Task::cancel);
    }

    /** Stops the main thread once its queued work is done; the host calls it after disabling plug-ins. */
    public void shutdown() {
        tasks.values().forEach(Task::cancel);
        main.shutdown();
        async.shutdown();
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delayTicks, long periodTicks, boolean sync) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId.getAndIncrement(), plugin, sync, runnable, periodTicks < 0);
        tasks.put(task.id, task);
        long delay = Math.max(0, delayTicks) * TICK_MILLIS;
        if (!sync) {
            task.future = async.submit(task);
        } else if (periodTicks < 0) {
            task.future = main.schedule(task, delay, TimeUnit.MILLISECONDS);
        } else {
            task.future = main.scheduleAtFixedRate(task, delay, periodTicks * TICK_MILLIS, TimeUnit.MILLISECONDS);
        }
        return task;
    }

    private final class Task implements BukkitTask, Runnable {
        private final int id;
        private final Plugin owner;
        private final boolean sync;
        private final Runnable runnable;
        private final boolean once;
        private volatile Future<?> future;
        private volatile boolean cancelled;

        private Task(int id, Plugin owner, boolean sync, Runnable runnable, boolean once) {
            this.id = id;
            this.owner = owner;
            this.sync = sync;
            this.runnable = runnable;
            this.once = once;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            } finally {
                if (once) {
                    tasks.remove(id);
                }
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public Plugin getOwner() {
            return owner;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
            Future<?> scheduled = future;
            if (scheduled != null) {
                scheduled.cancel(false);
            }
        }
    }
}
