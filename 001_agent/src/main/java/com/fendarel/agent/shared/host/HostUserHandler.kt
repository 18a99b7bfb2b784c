package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher

/**
 * Host users. The schema has only the USER_LIST and USER_ACTION numbers and no service, so there
 * is no method to bind.
 */
class HostUserHandler {
    fun register(dispatcher: RpcServiceDispatcher) {
        // No host user service exists to register.
    }
}
