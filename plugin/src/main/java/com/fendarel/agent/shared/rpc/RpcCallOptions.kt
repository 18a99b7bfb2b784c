package com.fendarel.agent.shared.rpc

/**
 * Per-call options of the agent's own calls. The description labels log lines; with
 * closeConnectionOnTransportFailure a failed frame write tears down the whole connection.
 */
class RpcCallOptions(
    val description: String? = null,
    val closeConnectionOnTransportFailure: Boolean = false,
) {
    companion object {
        val DEFAULT = RpcCallOptions()
    }
}
