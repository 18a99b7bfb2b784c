/*
 * Wraps a ConnectionManager as a FendaRelShutdowns.ThrowingRunnable whose run stops the manager
 * and lets any exception escape.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class ConnectionManagerShutdown(
    private val target: ConnectionManager,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.stop()
    }
}
