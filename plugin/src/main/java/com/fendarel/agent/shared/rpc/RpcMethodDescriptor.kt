package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.Rpc
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.Descriptors
import com.fendarel.agent.shadow.protobuf.Message

/**
 * One RPC method: its address, message types, streaming kind and the action it is authorized by.
 * Callers read the prototypes and the method ref both as properties and as functions.
 */
class RpcMethodDescriptor<I : Message, O : Message> private constructor(
    val methodRef: RpcMethodRef,
    val requestPrototype: I,
    val responsePrototype: O,
    private val type: RpcMethodType,
    private val action: RpcAction,
) {
    fun methodRef(): RpcMethodRef = methodRef

    fun requestPrototype(): I = requestPrototype

    fun responsePrototype(): O = responsePrototype

    fun fullName(): String = methodRef.fullName()

    fun serviceName(): String = methodRef.serviceName

    fun methodName(): String = methodRef.methodName

    fun type(): RpcMethodType = type

    /** True for bidi methods too: they answer with a stream as well. */
    fun isServerStreaming(): Boolean = type == RpcMethodType.SERVER_STREAMING || type == RpcMethodType.BIDI_STREAMING

    fun isClientStreaming(): Boolean = type == RpcMethodType.CLIENT_STREAMING || type == RpcMethodType.BIDI_STREAMING

    fun action(): RpcAction = action

    override fun toString(): String = fullName()

    companion object {
        /**
         * Runs in the `*ServiceRpc` objects' initialisers, so a schema that lacks the service or
         * method, or disagrees with the prototypes, fails on first use instead of routing wrongly.
         */
        fun <I : Message, O : Message> create(
            service: Descriptors.ServiceDescriptor?,
            methodName: String,
            requestPrototype: I,
            responsePrototype: O,
        ): RpcMethodDescriptor<I, O> {
            requireNotNull(service) { "RPC service descriptor for method $methodName is missing" }
            val method = requireNotNull(service.findMethodByName(methodName)) {
                "RPC method ${service.fullName}/$methodName is not in its descriptor"
            }
            require(
                method.inputType.fullName == requestPrototype.descriptorForType.fullName &&
                    method.outputType.fullName == responsePrototype.descriptorForType.fullName
            ) {
                "RPC method ${service.fullName}/$methodName does not take ${requestPrototype.descriptorForType.fullName} " +
                    "and return ${responsePrototype.descriptorForType.fullName}"
            }
            val type = when {
                method.isClientStreaming && method.isServerStreaming -> RpcMethodType.BIDI_STREAMING
                method.isClientStreaming -> RpcMethodType.CLIENT_STREAMING
                method.isServerStreaming -> RpcMethodType.SERVER_STREAMING
                else -> RpcMethodType.UNARY
            }
            return RpcMethodDescriptor(
                RpcMethodRef(service.fullName, method.name),
                requestPrototype,
                responsePrototype,
                type,
                method.options.getExtension(Rpc.rpcAction),
            )
        }
    }
}
