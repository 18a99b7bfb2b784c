package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * What the generated-style stubs call; the transport decides how the call travels.
 */
object RpcClientCalls {
    suspend fun <I : Message, O : Message> asyncUnaryCall(
        transport: RpcClientTransport,
        method: RpcMethodDescriptor<I, O>,
        request: I,
        options: RpcCallOptions,
    ): O = transport.unary(method, request, options)
}
