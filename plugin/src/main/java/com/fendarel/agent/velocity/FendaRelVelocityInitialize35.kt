/*
 * A ThrowingConsumer over an RpcServiceDispatcher: every RpcBindableService given to accept goes
 * straight to registerService on the held dispatcher.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher

internal class FendaRelVelocityInitialize35(
            private val dispatcher: RpcServiceDispatcher
        ) : FendaRelVelocity.ThrowingConsumer<RpcBindableService> {
            override fun accept(service: RpcBindableService) {
                dispatcher.registerService(service)
            }
        }
