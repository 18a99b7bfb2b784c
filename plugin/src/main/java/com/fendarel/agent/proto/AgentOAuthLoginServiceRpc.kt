/*
 * Client binding for AgentOAuthLoginService with a single unary Complete call. It takes an
 * OAuthLoginChallengeCompleteRequest and returns the matching response, and its descriptor comes
 * from the Signaling file like the other agent client services.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

object AgentOAuthLoginServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentOAuthLoginService"

  val METHOD_COMPLETE: RpcMethodDescriptor<OAuthLoginChallengeCompleteRequest, OAuthLoginChallengeCompleteResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentOAuthLoginService"),
      "Complete",
      OAuthLoginChallengeCompleteRequest.getDefaultInstance(),
      OAuthLoginChallengeCompleteResponse.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentOAuthLoginServiceStub {
    return AgentOAuthLoginServiceStub(transport)
  }

  /**
   * Keeps nothing apart from the transport, so each complete call depends only on its request and
   * the per-call options.
   */
  class AgentOAuthLoginServiceStub(private val transport: RpcClientTransport) {
    suspend fun complete(request: OAuthLoginChallengeCompleteRequest, options: RpcCallOptions): OAuthLoginChallengeCompleteResponse {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_COMPLETE, request, options)
    }
  }
}
