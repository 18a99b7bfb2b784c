/*
 * Runs caller-supplied work on the Bukkit main thread and hands its result or exception back to
 * the caller, waiting at most five seconds. The blocking and suspending entry points both reject
 * work once the plugin is disabled. Both run the task inline when already on the primary thread.
 * Otherwise they go through scheduleNextTick, which queues the task on the FoliaLib next-tick
 * scheduler and checks the enabled flag again when the tick arrives. A disabled plugin always
 * surfaces as the RpcServiceUnavailableException built by unavailable().
 */
package com.fendarel.agent.bukkit

import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shadow.folialib.wrapper.task.WrappedTask
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import com.fendarel.agent.shared.server.PlatformTaskExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.bukkit.Bukkit
import org.bukkit.plugin.IllegalPluginAccessException
import org.bukkit.plugin.java.JavaPlugin

// Bridges Bukkit main-thread work onto the FoliaLib tick queue.
class BukkitSchedulerBridge(
    private val plugin: JavaPlugin,
    private val foliaLib: FoliaLib,
) : PlatformTaskExecutor {
    override fun <T> callSync(task: () -> T): T {
        ensureAcceptingTasks()
        if (Bukkit.isPrimaryThread()) {
            return task()
        }

        // Either the task or onDisabled counts the latch down, so the waiting thread wakes on
        // success, failure or plugin disable alike.
        val latch = CountDownLatch(1)
        val result = AtomicReference<Result<T>>()
        val scheduled = scheduleNextTick(
            onDisabled = {
                result.set(Result.failure(unavailable()))
                latch.countDown()
            },
        ) {
            try {
                result.set(Result.success(task()))
            } catch (exception: Exception) {
                result.set(Result.failure(exception))
            } finally {
                latch.countDown()
            }
        }
        if (!scheduled) {
            throw unavailable()
        }

        // A timeout does not cancel the queued task, so it may still run on a later tick, and
        // whatever it stores is then never read.
        if (!latch.await(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            throw TimeoutException("Timed out waiting for Bukkit main thread task.")
        }

        // getOrThrow rethrows the captured exception, including the unavailable error stored by
        // onDisabled.
        return result.get().getOrThrow()
    }

    suspend fun <T> callSyncSuspending(task: () -> T): T {
        ensureAcceptingTasks()
        if (Bukkit.isPrimaryThread()) {
            return task()
        }

        // withTimeout cancels this coroutine after 5000 ms. The isActive checks below then keep
        // the tick task and onDisabled from resuming a continuation that has already finished.
        return withTimeout(SYNC_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                val scheduled = scheduleNextTick(
                    onDisabled = {
                        if (continuation.isActive) {
                            continuation.resumeWithException(unavailable())
                        }
                    },
                ) {
                    if (!continuation.isActive) {
                        return@scheduleNextTick
                    }
                    try {
                        continuation.resume(task())
                    } catch (exception: Exception) {
                        continuation.resumeWithException(exception)
                    }
                }
                // A failed schedule resumes with the unavailable error, but only if nothing has
                // completed the continuation yet.
                if (!scheduled && continuation.isActive) {
                    continuation.resumeWithException(unavailable())
                }
            }
        }
    }

    /**
     * A fire-and-forget variant with no disabled callback that returns whether the task was
     * queued.
     */
    fun runNextTickIfEnabled(task: (WrappedTask) -> Unit): Boolean {
        return scheduleNextTick(onDisabled = null, task = task)
    }

    /**
     * Returns false without queuing when the plugin is disabled or when the scheduler throws
     * IllegalPluginAccessException. The enabled check is repeated inside the tick because the
     * plugin can be disabled between queuing and running.
     */
    private fun scheduleNextTick(onDisabled: (() -> Unit)?, task: (WrappedTask) -> Unit): Boolean {
        if (!plugin.isEnabled) {
            return false
        }
        return try {
            foliaLib.scheduler.runNextTick { wrappedTask ->
                if (!plugin.isEnabled) {
                    onDisabled?.invoke()
                    return@runNextTick
                }
                task(wrappedTask)
            }
            true
        } catch (exception: IllegalPluginAccessException) {
            false
        }
    }

    private fun ensureAcceptingTasks() {
        if (!plugin.isEnabled) {
            throw unavailable()
        }
    }

    fun unavailable(): RpcServiceUnavailableException {
        return RpcServiceUnavailableException("Bukkit plugin is disabled")
    }

    private companion object {
        const val SYNC_TIMEOUT_SECONDS = 5L
        /**
         * The same five-second limit in milliseconds, for withTimeout.
         */
        const val SYNC_TIMEOUT_MILLIS = SYNC_TIMEOUT_SECONDS * 1000L
    }
}
