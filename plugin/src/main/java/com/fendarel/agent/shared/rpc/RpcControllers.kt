/*
 * Turns a throwable raised while serving an RPC into an error code and message and reports it on
 * the controller. fail requires an RpcInvocationHandle, unwraps wrapper exceptions, lets
 * resolveFailure pick the code by exception type, then calls fail on the invocation. Any other
 * controller, null included, makes require, context and fail throw IllegalArgumentException.
 */
package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.RpcController
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException

object RpcControllers {
    fun require(controller: RpcController?): RpcInvocationHandle {
        // A null controller also fails here, because a safe cast of null yields null.
        return controller as? RpcInvocationHandle
            ?: throw IllegalArgumentException("Unsupported RPC controller implementation")
    }

    fun context(controller: RpcController?): RpcInvocationContext? = require(controller).context()

    fun fail(controller: RpcController?, throwable: Throwable?) {
        val invocation = require(controller)
        // The denial code is passed on every call but only the SecurityException branch uses it.
        val resolved = resolveFailure(invocation.denialCode(), throwable)
        // The code can be null when a SecurityException meets a null denial code, and it is passed
        // on as is.
        invocation.fail(resolved.code, resolved.message)
    }

    /**
     * Branch order matters. TimeoutCancellationException is a CancellationException, so it must be
     * matched before the generic cancel case. SecurityException uses the caller's denialCode,
     * which may be null.
     */
    fun resolveFailure(denialCode: ErrorCode?, throwable: Throwable?): ResolvedFailure {
        // For example, a CompletionException wrapping an ExecutionException wrapping a
        // TimeoutException with no message resolves to ERROR_CODE_TIMEOUT and "RPC timed out".
        val resolved = unwrap(throwable)
        return when (resolved) {
            is RpcAuthorizationException -> ResolvedFailure(
                code = resolved.errorCode(),
                message = messageOrDefault(resolved, "Permission denied"),
                cause = resolved
            )
            is SecurityException -> ResolvedFailure(
                code = denialCode,
                message = messageOrDefault(resolved, "Permission denied"),
                cause = resolved
            )
            is RpcStatusException -> ResolvedFailure(
                code = resolved.code,
                message = messageOrDefault(resolved, "Request failed"),
                cause = resolved
            )
            is RpcServiceUnavailableException -> ResolvedFailure(
                code = ErrorCode.ERROR_CODE_UNAVAILABLE,
                message = messageOrDefault(resolved, "Service is unavailable"),
                cause = resolved
            )
            is TimeoutCancellationException, is TimeoutException -> ResolvedFailure(
                code = ErrorCode.ERROR_CODE_TIMEOUT,
                message = messageOrDefault(resolved, "RPC timed out"),
                cause = resolved
            )
            is CancellationException -> ResolvedFailure(
                code = ErrorCode.ERROR_CODE_CANCELED,
                message = messageOrDefault(resolved, "RPC canceled"),
                cause = resolved
            )
            else -> ResolvedFailure(
                code = ErrorCode.ERROR_CODE_INTERNAL,
                message = messageOrDefault(resolved, "Internal error"),
                cause = resolved
            )
        }
    }

    /**
     * Peels wrapper exceptions only while a cause exists, so a causeless wrapper is returned
     * itself and ends up INTERNAL. Null input returns null, which also resolves to INTERNAL.
     */
    fun unwrap(throwable: Throwable?): Throwable? {
        var current = throwable
        // The three wrapper types are peeled in any nesting order, one layer per pass, until a
        // non-wrapper or a causeless wrapper remains.
        while ((current is CompletionException || current is ExecutionException || current is RpcServiceDispatcher.InvocationException) && current.cause != null) {
            current = current.cause
        }
        return current
    }

    private fun messageOrDefault(throwable: Throwable?, fallback: String): String {
        // Blank messages count as missing, so the fallback text is used.
        return throwable?.message?.takeIf { it.isNotBlank() } ?: fallback
    }

    /**
     * cause holds the unwrapped throwable, not the one first passed in; fail forwards only code
     * and message.
     */
    data class ResolvedFailure(
        val code: ErrorCode?,
        val message: String?,
        val cause: Throwable?
    )
}
