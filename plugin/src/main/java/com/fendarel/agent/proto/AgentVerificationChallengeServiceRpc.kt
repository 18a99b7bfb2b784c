/*
 * Client binding for AgentVerificationChallengeService with two unary calls, Create and Cancel,
 * both described from the Signaling file. One stub from newStub serves both calls through the same
 * transport.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

object AgentVerificationChallengeServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentVerificationChallengeService"

  /**
   * Each descriptor ties its method name to its own request and response types, and Create and
   * Cancel share no message types.
   */
  val METHOD_CREATE: RpcMethodDescriptor<VerificationChallengeCreateRequest, VerificationChallengeCreateResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentVerificationChallengeService"),
      "Create",
      VerificationChallengeCreateRequest.getDefaultInstance(),
      VerificationChallengeCreateResponse.getDefaultInstance(),
    )

  val METHOD_CANCEL: RpcMethodDescriptor<VerificationChallengeCancelRequest, VerificationChallengeCancelResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentVerificationChallengeService"),
      "Cancel",
      VerificationChallengeCancelRequest.getDefaultInstance(),
      VerificationChallengeCancelResponse.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentVerificationChallengeServiceStub {
    return AgentVerificationChallengeServiceStub(transport)
  }

  /**
   * Both calls suspend until RpcClientCalls yields the response or throws, and each call takes its
   * own options.
   */
  class AgentVerificationChallengeServiceStub(private val transport: RpcClientTransport) {
    suspend fun create(request: VerificationChallengeCreateRequest, options: RpcCallOptions): VerificationChallengeCreateResponse {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_CREATE, request, options)
    }

    /**
     * Uses METHOD_CANCEL; swapping the descriptors between create and cancel would send the
     * request under the other method's name.
     */
    suspend fun cancel(request: VerificationChallengeCancelRequest, options: RpcCallOptions): VerificationChallengeCancelResponse {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_CANCEL, request, options)
    }
  }
}
