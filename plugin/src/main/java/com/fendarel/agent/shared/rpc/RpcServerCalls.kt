package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * Wrappers the service implementations' bodies run in. Exceptions pass through to the dispatcher,
 * which maps them to error codes with RpcControllers.resolveFailure.
 */
object RpcServerCalls {
    inline fun <T> unary(block: () -> T): T = block()

    inline fun streaming(block: () -> Unit) = block()

    /** There is no UNIMPLEMENTED code on the wire, so this reaches the peer as INTERNAL. */
    fun <I : Message, O : Message> unimplementedUnary(method: RpcMethodDescriptor<I, O>): O =
        throw UnsupportedOperationException("RPC method ${method.fullName()} is not implemented")

    /** Ends the stream with INTERNAL, as unimplementedUnary ends the call. */
    fun <I : Message, O : Message> unimplementedServerStreaming(method: RpcMethodDescriptor<I, O>): Unit =
        throw UnsupportedOperationException("RPC method ${method.fullName()} is not implemented")
}
