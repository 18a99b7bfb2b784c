/*
 * Adapts an RpcServiceDispatcher to FendaRelVelocity.ThrowingConsumer, so each RpcBindableService
 * passed to accept is registered with that one dispatcher.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher

internal class FendaRelVelocityInitialize33(
            private val dispatcher: RpcServiceDispatcher
        ) : FendaRelVelocity.ThrowingConsumer<RpcBindableService> {
            override fun accept(service: RpcBindableService) {
                dispatcher.registerService(service)
            }
        }
