package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientStream
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcResponseObserver

/**
 * Calls the dashboard's AgentSignalingService. The agent does not serve it: no ImplBase.
 */
object AgentSignalingServiceRpc {
    const val SERVICE_NAME: String = "fendarel.protocol.AgentSignalingService"

    val METHOD_CONNECT: RpcMethodDescriptor<AgentSignalingClientMessage, AgentSignalingServerMessage> =
        RpcMethodDescriptor.create(
            Signaling.getDescriptor().findServiceByName("AgentSignalingService"),
            "Connect",
            AgentSignalingClientMessage.getDefaultInstance(),
            AgentSignalingServerMessage.getDefaultInstance(),
        )

    fun newStub(transport: RpcClientTransport): AgentSignalingServiceStub = AgentSignalingServiceStub(transport)

    class AgentSignalingServiceStub(private val transport: RpcClientTransport) {
        /** Bidi: the responses go to the observer, the returned stream sends. */
        fun connect(observer: RpcResponseObserver<AgentSignalingServerMessage>, options: RpcCallOptions): RpcClientStream<AgentSignalingClientMessage> =
            RpcClientCalls.asyncBidiStreamingCall(transport, METHOD_CONNECT, observer, options)
    }
}
