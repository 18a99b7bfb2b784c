/*
 * Client binding for AgentGrantService's single unary Consume call, which sends an
 * AccessGrantConsumed and gets an OperationOutcome back.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

object AgentGrantServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentGrantService"

  /**
   * Resolved from the Signaling file descriptor when the object is first used; the default
   * instances fix the request and response message types.
   */
  val METHOD_CONSUME: RpcMethodDescriptor<AccessGrantConsumed, OperationOutcome> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentGrantService"),
      "Consume",
      AccessGrantConsumed.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentGrantServiceStub {
    return AgentGrantServiceStub(transport)
  }

  class AgentGrantServiceStub(private val transport: RpcClientTransport) {
    /**
     * Suspends until RpcClientCalls yields the outcome or throws.
     */
    suspend fun consume(request: AccessGrantConsumed, options: RpcCallOptions): OperationOutcome {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_CONSUME, request, options)
    }
  }
}
