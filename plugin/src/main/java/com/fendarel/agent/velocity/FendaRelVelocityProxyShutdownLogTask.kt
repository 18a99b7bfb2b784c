/*
 * A ThrowingRunnable that detaches the held LogCollector handle when run.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.log.LogCollector

internal class FendaRelVelocityProxyShutdownLogTask(private val handle: LogCollector.Handle) : FendaRelVelocity.ThrowingRunnable {
        override fun run() = handle.detach()
    }
