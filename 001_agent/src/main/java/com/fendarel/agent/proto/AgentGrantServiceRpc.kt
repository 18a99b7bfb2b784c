package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * Calls the dashboard's AgentGrantService. The agent does not serve it: no ImplBase.
 */
object AgentGrantServiceRpc {
    const val SERVICE_NAME: String = "fendarel.protocol.AgentGrantService"

    val METHOD_CONSUME: RpcMethodDescriptor<AccessGrantConsumed, OperationOutcome> =
        RpcMethodDescriptor.create(
            Signaling.getDescriptor().findServiceByName("AgentGrantService"),
            "Consume",
            AccessGrantConsumed.getDefaultInstance(),
            OperationOutcome.getDefaultInstance(),
        )

    fun newStub(transport: RpcClientTransport): AgentGrantServiceStub = AgentGrantServiceStub(transport)

    class AgentGrantServiceStub(private val transport: RpcClientTransport) {
        suspend fun consume(request: AccessGrantConsumed, options: RpcCallOptions): OperationOutcome =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_CONSUME, request, options)
    }
}
