package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls ServerVerificationChallengeService on the agent over the signaling connection.
 * SignalingRpcPeer serves it from its own handler map, so only the method is needed.
 */
object ServerVerificationChallengeServiceRpc {
    const val SERVICE_NAME: String = "fendarel.protocol.ServerVerificationChallengeService"

    val METHOD_VALIDATE: RpcMethodDescriptor<VerificationChallengeValidateRequest, VerificationChallengeValidateResponse> =
        RpcMethodDescriptor.create(
            Signaling.getDescriptor().findServiceByName("ServerVerificationChallengeService"),
            "Validate",
            VerificationChallengeValidateRequest.getDefaultInstance(),
            VerificationChallengeValidateResponse.getDefaultInstance(),
        )
}
