/*
 * Bridges FendaRelVelocity's own ThrowingRunnable to the FendaRelShutdowns interface by delegating
 * run unchanged.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class ShutdownStepRunnable(
    private val target: FendaRelVelocity.ThrowingRunnable,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() = target.run()
}
