package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import java.util.UUID

/**
 * What a handler knows of the call it serves: the peer, the call id, and the peer's current
 * authorization (read through the session, since a refresh replaces it mid-stream).
 */
class RpcInvocationContext(
    val session: PeerSession,
    val invocationId: UUID?,
    private val cancelRegistrar: (Runnable) -> Unit = {},
) {
    fun authorizer(): AuthorizationEvaluator = session.authorizer

    /** Runs the callback once when the call is cancelled; per-message contexts have no hook. */
    fun onCancel(callback: Runnable) = cancelRegistrar(callback)
}
