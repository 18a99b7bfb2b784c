/*
 * Client binding for the long-lived Connect stream of AgentSignalingService: client messages go
 * out through the returned stream, and server messages come in through the observer.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientStream
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcResponseObserver

object AgentSignalingServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentSignalingService"

  val METHOD_CONNECT: RpcMethodDescriptor<AgentSignalingClientMessage, AgentSignalingServerMessage> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentSignalingService"),
      "Connect",
      AgentSignalingClientMessage.getDefaultInstance(),
      AgentSignalingServerMessage.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentSignalingServiceStub {
    return AgentSignalingServiceStub(transport)
  }

  class AgentSignalingServiceStub(private val transport: RpcClientTransport) {
    /**
     * Not suspending and not routed through RpcClientCalls. It hands the call straight to
     * transport.openStreaming, and the caller writes AgentSignalingClientMessage values to the
     * stream it gets back.
     */
    fun connect(observer: RpcResponseObserver<AgentSignalingServerMessage>, options: RpcCallOptions): RpcClientStream<AgentSignalingClientMessage> {
      return transport.openStreaming(METHOD_CONNECT, observer, options)
    }
  }
}
