/*
 * Wraps an RpcStreamManager as a FendaRelShutdowns.ThrowingRunnable whose run shuts the manager
 * down, letting exceptions escape.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class RpcStreamManagerShutdown(
    private val target: RpcStreamManager,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
