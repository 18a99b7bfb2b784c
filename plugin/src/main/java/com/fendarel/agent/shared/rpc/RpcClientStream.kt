package com.fendarel.agent.shared.rpc

/**
 * The sending side of a streaming call the agent opened.
 */
fun interface RpcClientStream<I> {
    /** False when the message could not be sent. */
    fun send(message: I): Boolean
}
