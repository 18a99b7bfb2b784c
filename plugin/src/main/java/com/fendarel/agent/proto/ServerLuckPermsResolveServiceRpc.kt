package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls it over the signaling WebSocket; SignalingRpcPeer serves it by this method.
 */
object ServerLuckPermsResolveServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.ServerLuckPermsResolveService"

  val METHOD_RESOLVE: RpcMethodDescriptor<ServerLuckPermsResolveRequest, ServerLuckPermsResolveResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("ServerLuckPermsResolveService"),
      "Resolve",
      ServerLuckPermsResolveRequest.getDefaultInstance(),
      ServerLuckPermsResolveResponse.getDefaultInstance(),
    )
}
