package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession

/**
 * The response side of a server stream. At most one of close and fail reaches the peer; the
 * cancel callbacks run once when the stream ends, however it ends.
 */
interface RpcServerStream<T : Message> {
    fun id(): String

    fun sessionId(): String

    fun peerSession(): PeerSession

    fun authorizer(): AuthorizationEvaluator

    fun send(message: T)

    fun close()

    fun fail(code: ErrorCode?, message: String?)

    fun onCancel(callback: Runnable?)

    /**
     * Sends what the supplier returns every intervalMs until the stream ends. A null result skips
     * the tick; a throwing supplier ends the stream with the mapped error.
     */
    fun startPolling(intervalMs: Long, supplier: ThrowingSupplier<T>)

    fun interface ThrowingSupplier<T> {
        @Throws(Exception::class)
        fun get(): T?
    }
}
