/*
 * Defines the contract for one unary RPC, "List", which takes an OperationalHistoryListParams and
 * returns a VerificationHistorySnapshot. On the server, a subclass of
 * VerificationHistoryServiceImplBase overrides list, and bindService registers it. On the client,
 * newStub wraps a transport, and each list call goes through RpcClientCalls.asyncUnaryCall. Both
 * sides use the same METHOD_LIST, so its name and message types must agree on each end.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object VerificationHistoryServiceRpc {
    const val SERVICE_NAME = "fendarel.protocol.VerificationHistoryService"

    /**
     * The service descriptor is looked up by the name "VerificationHistoryService". The two
     * default instances fix the request and response message types for this call.
     */
    val METHOD_LIST = RpcMethodDescriptor.create<com.fendarel.agent.proto.OperationalHistoryListParams, com.fendarel.agent.proto.VerificationHistorySnapshot>(
        com.fendarel.agent.proto.OperationalHistory.getDescriptor().findServiceByName("VerificationHistoryService"),
        "List",
        com.fendarel.agent.proto.OperationalHistoryListParams.getDefaultInstance(),
        com.fendarel.agent.proto.VerificationHistorySnapshot.getDefaultInstance()
    )

    interface AsyncService {
        suspend fun list(context: RpcInvocationContext, request: com.fendarel.agent.proto.OperationalHistoryListParams): com.fendarel.agent.proto.VerificationHistorySnapshot
    }

    abstract class VerificationHistoryServiceImplBase : RpcBindableService, AsyncService {
        /**
         * If a subclass does not override list, the service still binds, but calls to it get the
         * unimplemented-unary result.
         */
        override suspend fun list(context: RpcInvocationContext, request: com.fendarel.agent.proto.OperationalHistoryListParams): com.fendarel.agent.proto.VerificationHistorySnapshot = RpcServerCalls.unimplementedUnary(METHOD_LIST)

        /**
         * This is final so every subclass registers exactly the List handler under SERVICE_NAME.
         */
        final override fun bindService(): RpcServiceDefinition {
            return RpcServiceDefinition.builder(SERVICE_NAME)
                .addUnary(METHOD_LIST, ::list)
                .build()
        }
    }

    class VerificationHistoryServiceStub(private val transport: RpcClientTransport) {
        suspend fun list(request: com.fendarel.agent.proto.OperationalHistoryListParams): com.fendarel.agent.proto.VerificationHistorySnapshot {
            // Uses RpcCallOptions.DEFAULT; use the two-argument overload to pass other options.
            return list(request, RpcCallOptions.DEFAULT)
        }

        suspend fun list(
            request: com.fendarel.agent.proto.OperationalHistoryListParams,
            options: RpcCallOptions
        ): com.fendarel.agent.proto.VerificationHistorySnapshot = RpcClientCalls.asyncUnaryCall(transport, METHOD_LIST, request, options)
    }

    fun newStub(transport: RpcClientTransport): VerificationHistoryServiceStub =
        VerificationHistoryServiceStub(transport)
}
