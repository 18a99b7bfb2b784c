/*
 * A ThrowingRunnable whose run delegates directly to FendaRelVelocity.handleReloadCommand.
 */
package com.fendarel.agent.velocity

internal class FendaRelVelocityReloadAction(private val velocity: FendaRelVelocity) : FendaRelVelocity.ThrowingRunnable {
        override fun run() = velocity.handleReloadCommand()
    }
