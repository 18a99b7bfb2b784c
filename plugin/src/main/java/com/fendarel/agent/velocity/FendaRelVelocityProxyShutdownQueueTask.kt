/*
 * A ThrowingRunnable that closes the held SerialTaskQueue when run.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.util.SerialTaskQueue

internal class FendaRelVelocityProxyShutdownQueueTask(private val queue: SerialTaskQueue) : FendaRelVelocity.ThrowingRunnable {
        override fun run() = queue.close()
    }
