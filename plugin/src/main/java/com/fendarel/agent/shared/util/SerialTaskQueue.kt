/*
 * Queues plain Runnables onto an executor built by FendaRelThreads, with the same closed flag,
 * silent drop after close and five-second drain on close as SerialSqlWriteQueue. Unlike that
 * queue, failures are logged at warn level and only RuntimeExceptions are caught.
 */
package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.atomicfu.atomic

class SerialTaskQueue(
    val threadName: String?,
    val logger: KLogger,
    val failureMessage: String?,
) : AutoCloseable {

    private val closed = atomic(false)
    val executor: ExecutorService = FendaRelThreads.newSingleThreadExecutor(threadName)

    /**
     * After close, tasks are dropped without any log.
     */
    fun submit(runnable: Runnable) {
        if (closed.value) {
            return
        }

        try {
            executor.execute { runSafely(runnable) }
        } catch (ex: RejectedExecutionException) {
            // A rejection after close is expected and stays silent; one while open is logged at
            // debug.
            if (!closed.value) {
                logger.debug(ex) { "Failed to enqueue task on $threadName" }
            }
        }
    }

    override fun close() {
        // compareAndSet lets only the first close shut down and wait; repeat calls return at once.
        if (!closed.compareAndSet(expect = false, update = true)) {
            return
        }

        executor.shutdown()
        try {
            // On timeout, running tasks are interrupted through shutdownNow and tasks still queued
            // never run.
            if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                logger.warn { "Timed out waiting for $threadName to drain queued tasks" }
                executor.shutdownNow()
            }
        } catch (ex: InterruptedException) {
            logger.warn { "Interrupted while waiting for $threadName to drain queued tasks" }
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    private fun runSafely(runnable: Runnable) {
        try {
            runnable.run()
        } catch (ex: RuntimeException) {
            logger.warn(ex) { failureMessage }
        }
    }

    companion object {
        private const val SHUTDOWN_TIMEOUT_SECONDS = 5L
    }
}
