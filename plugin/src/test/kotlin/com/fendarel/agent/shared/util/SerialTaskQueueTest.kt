/*
 * Checks that SerialTaskQueue runs submitted tasks one at a time, in order, on a daemon thread
 * named after the queue. A task that throws does not stop the ones after it, close waits for
 * queued work to finish, and a task submitted after close never runs.
 */
package com.fendarel.agent.shared.util

import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.Collections
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class SerialTaskQueueTest {

    private val logger = KotlinLogging.logger {}

    @Test
    fun `runs tasks in order on one named daemon thread, past a failing one, and drains on close`() {
        val queue = SerialTaskQueue("fendarel-test-queue", logger, "task failed")
        val seen = Collections.synchronizedList(mutableListOf<String>())
        // Records the thread's name and daemon flag, so the assertion checks both.
        queue.submit { seen += "1:" + Thread.currentThread().name + ":" + Thread.currentThread().isDaemon }
        // If this exception stopped the queue, "2" would be missing from the list.
        queue.submit { throw IllegalStateException("boom") }
        // The sleep means "2" is only in the list if close waited for this task to finish.
        queue.submit { Thread.sleep(50); seen += "2" }
        queue.close()
        // This task is expected not to run, so nothing is added to the list.
        queue.submit { seen += "after close" }

        assertEquals(listOf("1:fendarel-test-queue:true", "2"), seen)
    }
}
