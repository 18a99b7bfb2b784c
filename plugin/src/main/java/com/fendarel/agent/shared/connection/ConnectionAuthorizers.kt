package com.fendarel.agent.shared.connection

import com.fendarel.agent.shared.auth.AuthorizationEvaluator

object ConnectionAuthorizers {
    /** Looked up on every call, so a session's refreshed authorization is the one that counts. */
    fun forConnectionManager(manager: ConnectionManager): (sessionId: String?) -> AuthorizationEvaluator? =
        { sessionId -> manager.getPeer(sessionId)?.authorizer }
}
