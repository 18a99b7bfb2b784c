/*
 * Wraps a ServerInfoHandler as a FendaRelShutdowns.ThrowingRunnable whose run shuts the handler
 * down, letting exceptions escape.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.velocity.handler.ServerInfoHandler

internal class ServerInfoHandlerShutdown(
    private val target: ServerInfoHandler,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
