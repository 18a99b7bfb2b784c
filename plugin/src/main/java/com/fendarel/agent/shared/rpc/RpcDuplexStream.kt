package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * Both sides of a bidi call: a server stream that also reads the peer's messages.
 */
interface RpcDuplexStream<I : Message, O : Message> : RpcServerStream<O> {
    fun onMessage(handler: ThrowingMessageHandler<I>?)

    fun onInputClosed(callback: Runnable?)

    fun interface ThrowingMessageHandler<I> {
        @Throws(Exception::class)
        fun handle(context: RpcInvocationContext, message: I)
    }
}
