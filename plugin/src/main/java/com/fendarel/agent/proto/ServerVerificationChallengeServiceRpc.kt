package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls it over the signaling WebSocket; SignalingRpcPeer serves it by this method.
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
