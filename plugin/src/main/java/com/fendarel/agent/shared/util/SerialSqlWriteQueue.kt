/*
 * Queues SQL write callbacks onto an executor built by FendaRelThreads and runs each one under a
 * guard that logs any throwable at error level with failureMessage. Submissions after close are
 * dropped without a log. close sets the shared closed flag once, then lets queued writes drain for
 * up to five seconds before interrupting what remains.
 */
package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KLogger
import java.sql.SQLException
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlinx.atomicfu.atomic

class SerialSqlWriteQueue(
    val threadName: String?,
    val logger: KLogger,
    val failureMessage: String?,
) : AutoCloseable {

    private val closed = atomic(false)
    val executor: ExecutorService = FendaRelThreads.newSingleThreadExecutor(threadName)

    /**
     * The closed check and execute are separate steps, so a close in between makes execute throw
     * RejectedExecutionException, which the catch below handles.
     */
    fun submit(runnable: SqlRunnable) {
        if (closed.value) {
            return
        }

        try {
            executor.execute { runSafely(runnable) }
        } catch (ex: RejectedExecutionException) {
            // Once closed, a rejection is expected and not logged; a rejection while still open is
            // logged at debug level only.
            if (!closed.value) {
                logger.debug(ex) { "Failed to enqueue SQL write on $threadName" }
            }
        }
    }

    override fun close() {
        // Only the first call passes; later or concurrent calls return at once, so shutdown and
        // the wait happen a single time.
        if (!closed.compareAndSet(expect = false, update = true)) {
            return
        }

        executor.shutdown()
        try {
            if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                logger.warn { "Timed out waiting for $threadName to drain queued SQL writes" }
                executor.shutdownNow()
            }
        } catch (ex: InterruptedException) {
            logger.warn { "Interrupted while waiting for $threadName to drain queued SQL writes" }
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }

    private fun runSafely(runnable: SqlRunnable) {
        try {
            runnable.run()
        } catch (throwable: Throwable) {
            // Catching Throwable keeps one failed write from reaching the executor and leaves
            // later queued writes to run.
            logger.error(throwable) { failureMessage }
        }
    }

    fun interface SqlRunnable {
        /**
         * Declared so Java callers can pass lambdas that throw SQLException without wrapping it.
         */
        @Throws(SQLException::class)
        fun run()
    }

    companion object {
        private const val SHUTDOWN_TIMEOUT_SECONDS = 5L
    }
}
