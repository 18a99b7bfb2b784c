package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls ServerLuckPermsSnapshotService on the agent over the signaling connection.
 * SignalingRpcPeer serves it from its own handler map, so only the method is needed.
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
