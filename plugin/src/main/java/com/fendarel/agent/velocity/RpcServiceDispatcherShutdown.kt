/*
 * Wraps an RpcServiceDispatcher as a FendaRelShutdowns.ThrowingRunnable whose run shuts the
 * dispatcher down, letting exceptions escape.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class RpcServiceDispatcherShutdown(
    private val target: RpcServiceDispatcher,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
