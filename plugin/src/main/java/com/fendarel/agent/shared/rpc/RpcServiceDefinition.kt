/*
 * Holds one service's method bindings and is built through Builder, since the constructor is
 * private. Builder checks each descriptor's streaming type against the kind it is added under,
 * then freezes the list. Each MethodDefinition subclass pairs a descriptor with a handler shaped
 * for its kind. Unary and client-streaming handlers return the response. Server-streaming and bidi
 * handlers are given a stream to write to.
 */
package com.fendarel.agent.shared.rpc

import com.fendarel.agent.shadow.protobuf.Message

/**
 * The methods of one service with their handlers, in binding order, as the dispatcher registers
 * them.
 */
class RpcServiceDefinition private constructor(
    private val serviceName: String,
    private val methods: List<MethodDefinition<*, *>>,
) {
    fun serviceName(): String = serviceName

    fun methods(): List<MethodDefinition<*, *>> = methods

    /**
     * The descriptor lives in the base class so that definitions of every kind fit in one
     * methods() list. Only the handler type differs between subclasses.
     */
    abstract class MethodDefinition<I : Message, O : Message>(val method: RpcMethodDescriptor<I, O>) {
        fun method(): RpcMethodDescriptor<I, O> = method
    }

    class UnaryMethodDefinition<I : Message, O : Message>(
        method: RpcMethodDescriptor<I, O>,
        private val handler: suspend (RpcInvocationContext, I) -> O,
    ) : MethodDefinition<I, O>(method) {
        fun handler(): suspend (RpcInvocationContext, I) -> O = handler
    }

    /**
     * Unlike the other three kinds, this handler is not suspend; it answers through the
     * RpcServerStream it is given.
     */
    class ServerStreamingMethodDefinition<I : Message, O : Message>(
        method: RpcMethodDescriptor<I, O>,
        private val handler: (RpcInvocationContext, I, RpcServerStream<O>) -> Unit,
    ) : MethodDefinition<I, O>(method) {
        fun handler(): (RpcInvocationContext, I, RpcServerStream<O>) -> Unit = handler
    }

    class ClientStreamingMethodDefinition<I : Message, O : Message>(
        method: RpcMethodDescriptor<I, O>,
        private val handler: suspend (RpcInvocationContext, RpcClientStreamInput<I>) -> O,
    ) : MethodDefinition<I, O>(method) {
        fun handler(): suspend (RpcInvocationContext, RpcClientStreamInput<I>) -> O = handler
    }

    class BidiStreamingMethodDefinition<I : Message, O : Message>(
        method: RpcMethodDescriptor<I, O>,
        private val handler: suspend (RpcInvocationContext, RpcDuplexStream<I, O>) -> Unit,
    ) : MethodDefinition<I, O>(method) {
        fun handler(): suspend (RpcInvocationContext, RpcDuplexStream<I, O>) -> Unit = handler
    }

    /**
     * The constructor is internal, so code outside the module gets a builder only from
     * builder(serviceName).
     */
    class Builder internal constructor(private val serviceName: String) {
        /**
         * Kept in insertion order. Duplicates are not checked, so a method added twice is listed
         * twice.
         */
        private val methods = mutableListOf<MethodDefinition<*, *>>()

        fun <I : Message, O : Message> addUnary(
            method: RpcMethodDescriptor<I, O>,
            handler: suspend (RpcInvocationContext, I) -> O,
        ): Builder = add(UnaryMethodDefinition(method, handler), RpcMethodType.UNARY)

        fun <I : Message, O : Message> addServerStreaming(
            method: RpcMethodDescriptor<I, O>,
            handler: (RpcInvocationContext, I, RpcServerStream<O>) -> Unit,
        ): Builder = add(ServerStreamingMethodDefinition(method, handler), RpcMethodType.SERVER_STREAMING)

        fun <I : Message, O : Message> addBidiStreaming(
            method: RpcMethodDescriptor<I, O>,
            handler: suspend (RpcInvocationContext, RpcDuplexStream<I, O>) -> Unit,
        ): Builder = add(BidiStreamingMethodDefinition(method, handler), RpcMethodType.BIDI_STREAMING)

        /**
         * toList copies the list, so methods added to this builder later do not change a
         * definition already built.
         */
        fun build(): RpcServiceDefinition = RpcServiceDefinition(serviceName, methods.toList())

        /**
         * The dispatcher binds by definition class but prepares streams by the descriptor's type,
         * so a method bound under the wrong kind is refused here rather than failing every call.
         */
        private fun add(definition: MethodDefinition<*, *>, expected: RpcMethodType): Builder {
            // For example, passing a SERVER_STREAMING descriptor to addUnary throws
            // IllegalArgumentException with "is SERVER_STREAMING, not UNARY".
            require(definition.method.type() == expected) {
                "RPC method ${definition.method.fullName()} is ${definition.method.type()}, not $expected"
            }
            methods += definition
            // Returns the same builder so that add calls can be chained.
            return this
        }
    }

    companion object {
        fun builder(serviceName: String): Builder = Builder(serviceName)
    }
}
