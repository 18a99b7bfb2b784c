package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode

/**
 * A failure whose code reaches the caller as is, for a request that names something missing
 * (NOT_FOUND) or carries a bad argument (INVALID_ARGUMENT), rather than an internal error.
 */
class RpcStatusException(val code: ErrorCode, message: String) : RuntimeException(message)
