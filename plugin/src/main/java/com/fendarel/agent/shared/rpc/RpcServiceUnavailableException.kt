package com.fendarel.agent.shared.rpc

/**
 * The service cannot serve right now (for example the platform is shutting down); the peer gets
 * UNAVAILABLE.
 */
class RpcServiceUnavailableException(message: String) : RuntimeException(message)
