package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * Calls the dashboard's AgentVerificationChallengeService. The agent does not serve it: no ImplBase.
 */
object AgentVerificationChallengeServiceRpc {
    const val SERVICE_NAME: String = "fendarel.protocol.AgentVerificationChallengeService"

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

    fun newStub(transport: RpcClientTransport): AgentVerificationChallengeServiceStub = AgentVerificationChallengeServiceStub(transport)

    class AgentVerificationChallengeServiceStub(private val transport: RpcClientTransport) {
        suspend fun create(request: VerificationChallengeCreateRequest, options: RpcCallOptions): VerificationChallengeCreateResponse =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_CREATE, request, options)

        suspend fun cancel(request: VerificationChallengeCancelRequest, options: RpcCallOptions): VerificationChallengeCancelResponse =
            RpcClientCalls.asyncUnaryCall(transport, METHOD_CANCEL, request, options)
    }
}
