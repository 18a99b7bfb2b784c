package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls it over the signaling WebSocket; SignalingRpcPeer serves it by this method.
 */
object ServerConsoleExecuteServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.ServerConsoleExecuteService"

  val METHOD_EXECUTE: RpcMethodDescriptor<ServerConsoleExecuteRequest, ServerConsoleExecuteResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("ServerConsoleExecuteService"),
      "Execute",
      ServerConsoleExecuteRequest.getDefaultInstance(),
      ServerConsoleExecuteResponse.getDefaultInstance(),
    )
}
