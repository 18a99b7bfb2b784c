package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * Carries the agent's own calls to the dashboard: over the signaling WebSocket or over HTTP.
 */
interface RpcClientTransport {
    suspend fun <I : Message, O : Message> unary(method: RpcMethodDescriptor<I, O>, request: I, options: RpcCallOptions?): O

    fun <I : Message, O : Message> openClientStreaming(
        method: RpcMethodDescriptor<I, O>,
        options: RpcCallOptions?,
    ): RpcClientStreamingCall<I, O>

    fun <I : Message, O : Message> openStreaming(
        method: RpcMethodDescriptor<I, O>,
        observer: RpcResponseObserver<O>,
        options: RpcCallOptions?,
    ): RpcClientStream<I>
}
