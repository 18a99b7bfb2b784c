package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager

/**
 * Host containers. The schema has only the container RpcAction numbers and no service, so there is
 * no method to bind, no exec session to drop on a disconnect and nothing to stop: the platforms'
 * registration, disconnect and shutdown steps run through here unchanged.
 */
class HostContainerHandler(
    private val streamManager: RpcStreamManager,
) {
    fun register(dispatcher: RpcServiceDispatcher) {
        // No container service exists to register.
    }

    fun onPeerDisconnect(sessionId: String?) {
        // No container session is kept for any peer.
    }

    fun shutdown() {
        // Nothing runs.
    }
}
