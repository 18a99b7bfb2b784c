package com.fendarel.agent.shared.rpc

/**
 * How a method streams, read from its proto descriptor; the dispatcher prepares streams by it.
 */
enum class RpcMethodType {
    UNARY,
    SERVER_STREAMING,
    CLIENT_STREAMING,
    BIDI_STREAMING,
}
