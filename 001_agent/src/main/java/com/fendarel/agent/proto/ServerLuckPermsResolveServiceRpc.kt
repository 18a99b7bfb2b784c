package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls ServerLuckPermsResolveService on the agent over the signaling connection.
 * SignalingRpcPeer serves it from its own handler map, so only the method is needed.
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
