package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

/**
 * The dashboard calls ServerConsoleExecuteService on the agent over the signaling connection.
 * SignalingRpcPeer serves it from its own handler map, so only the method is needed.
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
