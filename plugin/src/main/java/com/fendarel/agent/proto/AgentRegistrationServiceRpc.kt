/*
 * Client binding for AgentRegistrationService, whose only method, Authenticate, sends a Register
 * message and returns an AuthenticateResult.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

object AgentRegistrationServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentRegistrationService"

  /**
   * The method name and message types must match the AgentRegistrationService entry in the
   * Signaling descriptor; the default instances set the types.
   */
  val METHOD_AUTHENTICATE: RpcMethodDescriptor<Register, AuthenticateResult> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentRegistrationService"),
      "Authenticate",
      Register.getDefaultInstance(),
      AuthenticateResult.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentRegistrationServiceStub {
    return AgentRegistrationServiceStub(transport)
  }

  class AgentRegistrationServiceStub(private val transport: RpcClientTransport) {
    /**
     * Per-call settings travel in options, and the stub adds nothing of its own.
     */
    suspend fun authenticate(request: Register, options: RpcCallOptions): AuthenticateResult {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_AUTHENTICATE, request, options)
    }
  }
}
