/*
 * A ThrowingRunnable whose run calls handleUpdateCommand on the held FendaRelVelocity.
 */
package com.fendarel.agent.velocity

internal class FendaRelVelocityUpdateAction(private val velocity: FendaRelVelocity) : FendaRelVelocity.ThrowingRunnable {
        override fun run() {
            velocity.handleUpdateCommand()
        }
    }
