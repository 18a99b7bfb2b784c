/*
 * Runs shutdown work so that one failing or hanging piece does not stop the rest. Named steps go
 * through runSteps, which runs every step that has an action on its own virtual thread under one
 * shared timeout, while runStep logs and swallows whatever a single action throws. The executor
 * helpers stop a caller's ExecutorService and wait a bounded time before forcing it down.
 */
package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KLogger
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object FendaRelShutdowns {

    /**
     * Seconds that the public runSteps allows its steps and that shutdownExecutor waits before
     * forcing the executor.
     */
    const val DEFAULT_TIMEOUT_SECONDS = 5L

    /**
     * Action type for shutdown steps; anything it throws is caught and logged by runStep.
     */
    fun interface ThrowingRunnable {
        fun run()
    }

    /**
     * Both fields may be null: a null action makes runSteps skip the step, and a null name is
     * reported as an unnamed step on timeout.
     */
    @JvmRecord
    data class ShutdownStep(
        val name: String?,
        val action: ThrowingRunnable?,
    )

    fun step(
        name: String?,
        action: ThrowingRunnable?,
    ): ShutdownStep = ShutdownStep(name = name, action = action)

    fun runStep(
        logger: KLogger,
        stepName: String?,
        action: ThrowingRunnable?,
    ) {
        if (action == null) {
            return
        }

        try {
            action.run()
        } catch (t: Throwable) {
            // Catching Throwable means even Errors are logged here and the remaining shutdown goes
            // on.
            logger.warn(t) { "Failed during $stepName. Continuing shutdown." }
        }
    }

    fun runSteps(
        logger: KLogger,
        vararg steps: ShutdownStep?,
    ) {
        runSteps(logger = logger, timeout = Duration.ofSeconds(DEFAULT_TIMEOUT_SECONDS), steps = steps)
    }

    /**
     * Steps run concurrently with no order between them, so no step may rely on another having
     * finished first.
     */
    internal fun runSteps(
        logger: KLogger,
        timeout: Duration,
        vararg steps: ShutdownStep?,
    ) {
        // A zero or negative timeout throws IllegalArgumentException before any step runs.
        require(timeout.isNegative.not() && timeout.isZero.not()) { "Shutdown timeout must be positive" }

        val activeSteps = steps
            .filterNotNull()
            .filter { step -> step.action != null }
        // Returns before creating an executor when nothing is left, e.g. when every step is null
        // or has a null action.
        if (activeSteps.isEmpty()) {
            return
        }

        val executor = Executors.newVirtualThreadPerTaskExecutor()
        try {
            val tasks = activeSteps.map { current ->
                Callable<Unit> { runStep(logger = logger, stepName = current.name, action = current.action) }
            }
            // invokeAll cancels every task still running when the timeout elapses
            val futures = executor.invokeAll(tasks, timeout.toNanos(), TimeUnit.NANOSECONDS)
            // invokeAll returns futures in task order, so zipping pairs each future with its step;
            // with steps A and B where only B outlives the timeout, the warning names just B.
            val timedOutSteps = activeSteps.zip(futures)
                .filter { (_, future) -> future.isCancelled }
                .map { (step, _) -> step.name ?: "unnamed shutdown step" }
            if (timedOutSteps.isNotEmpty()) {
                logger.warn { "Timed out after ${timeout.toMillis()} ms waiting for shutdown steps: ${timedOutSteps.joinToString()}" }
            }
        } catch (ex: InterruptedException) {
            // Restores the interrupt flag that invokeAll consumed so the caller can still see it.
            Thread.currentThread().interrupt()
            logger.warn(ex) { "Interrupted while waiting for shutdown steps" }
        } finally {
            // Interrupts any step thread still running, such as after an interrupt during
            // invokeAll.
            executor.shutdownNow()
        }
    }

    fun shutdownExecutor(
        logger: KLogger,
        executor: ExecutorService?,
        executorName: String?,
    ) {
        // Lets running and queued tasks finish, forcing them only if the wait times out.
        shutdownExecutor(logger = logger, executor = executor, executorName = executorName, interruptRunningTasks = false)
    }

    fun shutdownExecutorNow(
        logger: KLogger,
        executor: ExecutorService?,
        executorName: String?,
    ) {
        // Drops queued tasks and interrupts running ones right away, then still waits for them to
        // stop.
        shutdownExecutor(logger = logger, executor = executor, executorName = executorName, interruptRunningTasks = true)
    }

    private fun shutdownExecutor(
        logger: KLogger,
        executor: ExecutorService?,
        executorName: String?,
        interruptRunningTasks: Boolean,
    ) {
        if (executor == null) {
            return
        }

        if (interruptRunningTasks) {
            executor.shutdownNow()
        } else {
            executor.shutdown()
        }

        try {
            // Waits once for at most DEFAULT_TIMEOUT_SECONDS; after the forced shutdownNow it does
            // not wait again.
            if (!executor.awaitTermination(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                logger.warn { "Timed out waiting for $executorName to stop; forcing shutdown" }
                executor.shutdownNow()
            }
        } catch (ex: InterruptedException) {
            logger.warn(ex) { "Interrupted while waiting for $executorName to stop" }
            executor.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }
}
