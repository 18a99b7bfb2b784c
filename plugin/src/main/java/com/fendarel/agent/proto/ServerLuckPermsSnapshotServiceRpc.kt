package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls it over the signaling WebSocket; SignalingRpcPeer serves it by this method.
 */
object ServerLuckPermsSnapshotServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.ServerLuckPermsSnapshotService"

  val METHOD_LOOKUP: RpcMethodDescriptor<ServerLuckPermsSnapshotRequest, ServerLuckPermsSnapshotResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("ServerLuckPermsSnapshotService"),
      "Lookup",
      ServerLuckPermsSnapshotRequest.getDefaultInstance(),
      ServerLuckPermsSnapshotResponse.getDefaultInstance(),
    )
}
