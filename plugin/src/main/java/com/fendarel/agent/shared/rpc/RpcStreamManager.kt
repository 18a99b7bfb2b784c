package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The live server streams, by stream id (the call id in canonical form), each with the session
 * that owns it. Broadcasters (event feed, console log, player list, …) keep only stream ids and
 * push through sendMessage; getPeer gives them the owner to filter by.
 */
class RpcStreamManager {
    private val streams: MutableMap<String, ManagedStreamHandle<*>> = ConcurrentHashMap()

    fun containsStreamId(sessionId: String, streamId: String): Boolean =
        streams[streamId]?.sessionId() == sessionId

    /**
     * The stream is registered before its call is authorized, so a denial reaches the peer as a
     * stream error. onCancel runs once when the stream ends, however it ends.
     */
    fun registerStream(
        session: PeerSession,
        streamId: String,
        methodRef: RpcMethodRef,
        onCancel: () -> Unit,
    ): ManagedStreamHandle<Message> {
        val handle = ManagedStreamHandle<Message>(session, streamId, methodRef)
        handle.onCancel { onCancel() }
        check(streams.putIfAbsent(streamId, handle) == null) { "RPC stream id is already active: $streamId" }
        return handle
    }

    fun getPeer(streamId: String): PeerSession? = streams[streamId]?.peerSession()

    fun sendMessage(streamId: String, message: Message) {
        streams[streamId]?.sendUntyped(message)
    }

    /** Ends a stream without a frame, only when the session asking owns it (a peer's cancel). */
    fun cancelOwnedStream(sessionId: String, streamId: String) {
        val handle = streams[streamId] ?: return
        if (handle.sessionId() == sessionId) {
            handle.cancel()
        }
    }

    /** The peer is gone: its streams end without frames. */
    fun onSessionDisconnect(sessionId: String) {
        streams.values.filter { it.sessionId() == sessionId }.forEach { it.cancel() }
    }

    fun shutdown() {
        ArrayList(streams.values).forEach { it.cancel() }
    }

    inner class ManagedStreamHandle<T : Message> internal constructor(
        private val session: PeerSession,
        private val id: String,
        private val methodRef: RpcMethodRef,
    ) : RpcServerStream<T> {
        private val ended = AtomicBoolean(false)
        private val cancelCallbacks: MutableList<Runnable> = CopyOnWriteArrayList()
        @Volatile
        private var poller: Thread? = null

        override fun id(): String = id

        override fun sessionId(): String = session.sessionId

        override fun peerSession(): PeerSession = session

        override fun authorizer(): AuthorizationEvaluator = session.authorizer

        override fun send(message: T) {
            if (!ended.get()) {
                session.sendStreamMessage(id, methodRef.serviceName, methodRef.methodName, message)
            }
        }

        fun sendUntyped(message: Message?) {
            @Suppress("UNCHECKED_CAST")
            send(requireNotNull(message) { "RPC stream message cannot be null" } as T)
        }

        override fun close() {
            if (end()) {
                session.sendStreamEnd(id, methodRef.serviceName, methodRef.methodName)
                runCancelCallbacks()
            }
        }

        override fun fail(code: ErrorCode?, message: String?) {
            if (end()) {
                session.sendStreamError(id, methodRef.serviceName, methodRef.methodName, code, message)
                runCancelCallbacks()
            }
        }

        fun failUntyped(code: ErrorCode?, message: String?) = fail(code, message)

        internal fun cancel() {
            if (end()) {
                runCancelCallbacks()
            }
        }

        override fun onCancel(callback: Runnable?) {
            if (callback == null) {
                return
            }
            cancelCallbacks += callback
            // A callback added after the end still runs, once: whoever removes it runs it.
            if (ended.get() && cancelCallbacks.remove(callback)) {
                runCallback(callback)
            }
        }

        /**
         * One virtual thread a polled stream, so a supplier that blocks on the server thread holds
         * up only its own stream. The first tick comes one interval after the call: handlers send
         * their first message themselves.
         */
        override fun startPolling(intervalMs: Long, supplier: RpcServerStream.ThrowingSupplier<T>) {
            poller = FendaRelThreads.start("fendarel-rpc-poll-$id") {
                try {
                    while (!ended.get()) {
                        Thread.sleep(intervalMs)
                        supplier.get()?.let(::send)
                    }
                } catch (_: InterruptedException) {
                    // The stream ended.
                } catch (exception: Exception) {
                    // A SecurityException (access revoked) takes the session's denial code.
                    val failure = RpcControllers.resolveFailure(
                        session.authorizer.denialCodeForAction(RpcAction.RPC_ACTION_UNSPECIFIED),
                        exception,
                    )
                    logger.debug { "[rpc:${methodRef.fullName()}] Stream poll ended: ${failure.message}" }
                    fail(failure.code, failure.message)
                }
            }
            if (ended.get()) {
                poller?.interrupt()
            }
        }

        private fun end(): Boolean {
            if (!ended.compareAndSet(false, true)) {
                return false
            }
            streams.remove(id, this)
            poller?.takeIf { it !== Thread.currentThread() }?.interrupt()
            return true
        }

        private fun runCancelCallbacks() {
            for (callback in ArrayList(cancelCallbacks)) {
                if (cancelCallbacks.remove(callback)) {
                    runCallback(callback)
                }
            }
        }

        private fun runCallback(callback: Runnable) {
            try {
                callback.run()
            } catch (exception: Exception) {
                logger.error(exception) { "[rpc:${methodRef.fullName()}] Stream cancel callback failed" }
            }
        }
    }

    companion object {
        val logger: KLogger = KotlinLogging.logger {}
    }
}
