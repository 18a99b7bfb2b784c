package com.fendarel.agent.shared.rpc

/**
 * A method's address on the wire. Callers read it both as properties and as functions, so both
 * forms are declared.
 */
data class RpcMethodRef(
    val serviceName: String,
    val methodName: String,
) {
    fun serviceName(): String = serviceName

    fun methodName(): String = methodName

    /**
     * The routing key: the dispatcher and SignalingRpcPeer look handlers up by
     * "<rpc_service>/<rpc_method>" of the call start.
     */
    fun fullName(): String = "$serviceName/$methodName"
}
