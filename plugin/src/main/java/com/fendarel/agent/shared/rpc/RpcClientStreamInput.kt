/*
 * Lets the handler of a client-streaming call learn the call's ids, peer and authorization. It
 * also registers callbacks for each incoming message, for the end of input and for cancellation.
 */
package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession

/**
 * The request side of a client-streaming call, as its handler reads it.
 */
interface RpcClientStreamInput<I : Message> {
    fun id(): String

    fun sessionId(): String

    fun peerSession(): PeerSession

    fun authorizer(): AuthorizationEvaluator

    fun onMessage(handler: ThrowingMessageHandler<I>?)

    fun onInputClosed(callback: Runnable?)

    fun onCancel(callback: Runnable?)

    fun interface ThrowingMessageHandler<I> {
        @Throws(Exception::class)
        fun handle(context: RpcInvocationContext, message: I)
    }
}
