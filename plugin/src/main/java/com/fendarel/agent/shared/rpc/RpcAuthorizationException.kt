package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode

/**
 * A denied invocation. Its code reaches the caller as is, unlike a plain SecurityException, which
 * takes the denial code of the method's action.
 */
class RpcAuthorizationException(
    private val errorCode: ErrorCode,
    message: String?,
) : SecurityException(message) {
    fun errorCode(): ErrorCode = errorCode
}
