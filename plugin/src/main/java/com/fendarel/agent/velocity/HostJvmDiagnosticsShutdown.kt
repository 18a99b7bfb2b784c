/*
 * Adapts a HostJvmDiagnosticsHandler to FendaRelShutdowns.ThrowingRunnable, so running the step
 * calls the handler's shutdown with no error handling.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class HostJvmDiagnosticsShutdown(
    private val target: HostJvmDiagnosticsHandler,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
