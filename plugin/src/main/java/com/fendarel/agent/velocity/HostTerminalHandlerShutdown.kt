/*
 * Adapts a HostTerminalHandler to FendaRelShutdowns.ThrowingRunnable, so running the adapter calls
 * the handler's shutdown.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.host.HostTerminalHandler
import com.fendarel.agent.shared.util.FendaRelShutdowns
import kotlin.jvm.internal.FunctionAdapter

internal class HostTerminalHandlerShutdown(private val handler: HostTerminalHandler) : FendaRelShutdowns.ThrowingRunnable, FunctionAdapter {
    override fun run() {
        handler.shutdown()
    }

    /**
     * Each call builds a new bound reference, but references to the same function on an equal
     * handler compare equal.
     */
    override fun getFunctionDelegate(): Function<*> = handler::shutdown

    // Equal to any adapter that wraps the same bound function reference
    override fun equals(other: Any?): Boolean =
        other is FendaRelShutdowns.ThrowingRunnable && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the delegate to match equals, so equal adapters hash alike.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
