/*
 * Runs RPC calls over a framed signaling connection in both directions. A FramedRpcSession carries
 * the calls: it hands outbound frames to the FrameSender and is fed inbound bytes through
 * handleIncoming. Outgoing unary requests and duplex streams each open a call under a random id,
 * send a call_start packet and register their state in a concurrent map. A dedicated thread then
 * reads that call's packets until a complete flag or a failure arrives. Each incoming call gets
 * its own thread, which finds a registered unary handler by service and method, waits for its
 * result and writes the response. close() fails every registered call and then aborts the session;
 * whoever removes a map entry first is the one that finishes it.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shadow.websocket.exceptions.WebsocketNotConnectedException
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcMethodRef
import com.fendarel.agent.shared.util.FendaRelThreads

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking

/**
 * When debugInformation is true, diagnostic messages are logged at info level instead of debug.
 */
class SignalingRpcPeer(
    val frameSender: FrameSender,
    val debugInformation: Boolean
) {
    /**
     * Holds an entry from the moment a stream is opened until close() or the stream's reader
     * removes it. Once the entry is gone, send and complete return false.
     */
    val activeClientDuplexStreams: MutableMap<String, ActiveClientDuplexStream<*>> = ConcurrentHashMap()
    /**
     * Entries are removed either by the finally block of consumeUnaryResponse or by close().
     * Removal uses remove(key, value), so each side only removes the exact call it holds.
     */
    val pendingUnaryCalls: MutableMap<String, PendingUnaryCall<*>> = ConcurrentHashMap()
    /**
     * Incoming calls are looked up by "service/method" built from call_start. A handler is found
     * only if methodRef.fullName() yields that same form.
     */
    internal val unaryHandlers: MutableMap<String, RegisteredUnaryHandler> = ConcurrentHashMap()
    /**
     * A false return from the FrameSender is turned into an IOException, so every caller's
     * IOException handling also covers a send that could not be made. A session error closes the
     * whole peer.
     */
    val session = FramedRpcSession(
        { payload -> if (!frameSender.send(payload, "signaling RPC frame", true)) throw IOException("Failed to send signaling RPC frame") },
        { call ->
            FendaRelThreads.start("fendarel-signaling-rpc-inbound-${call.id()}") {
                // Each inbound call runs on its own thread because handleIncomingStream blocks
                // until the handler's result is ready.
                handleIncomingStream(call)
            }
        },
        { error -> close(error) }
    )

    /**
     * Returns false when the frame could not be sent. The session always passes true for
     * closeIfUnavailable.
     */
    fun interface FrameSender {
        fun send(payload: ByteArray, description: String, closeIfUnavailable: Boolean): Boolean
    }

    /**
     * Called from the stream's reader thread. Each stream ends with onComplete or onError, called
     * by whichever party removes its map entry.
     */
    interface ClientStreamListener<O : Message> {
        fun onMessage(message: O)
        fun onComplete()
        fun onError(error: Throwable?)
    }

    /**
     * The inbound thread waits on the returned Deferred. If it completes exceptionally, the
     * failure is sent back to the caller as a call error.
     */
    fun interface UnaryHandler<I : Message, O : Message> {
        fun handle(request: I): Deferred<O>
    }

    /** Bidirectional client stream over one RPC call. */
    class ClientDuplexStream<I : Message>(
        val peer: SignalingRpcPeer,
        val state: ActiveClientDuplexStream<*>
    ) {
        fun id(): String? = state.callId

        /**
         * Returns false if the stream is no longer registered or the packet could not be written.
         */
        fun send(message: I, description: String?, closeIfUnavailable: Boolean): Boolean =
            peer.sendClientStreamMessage(this, message, description, closeIfUnavailable)

        fun complete(description: String?, closeIfUnavailable: Boolean): Boolean =
            peer.completeClientStream(this, description, closeIfUnavailable)
    }

    fun <I : Message, O : Message> openClientDuplexStream(
        methodRef: RpcMethodRef,
        responsePrototype: O,
        listener: ClientStreamListener<O>,
        description: String?,
        closeIfUnavailable: Boolean
    ): ClientDuplexStream<I> {
        val callId = ProtocolUuid.randomString()
        val call = try {
            session.openCall(callId).also {
                // The call_start packet carries no payload. Messages follow as separate call_data
                // packets sent through ClientDuplexStream.send.
                it.send(RpcPackets.encodeCallStart(methodRef.serviceName, methodRef.methodName, null))
            }
        } catch (exception: IOException) {
            // A failure to open the call or write call_start reaches the caller as an
            // IllegalStateException, and no stream is registered.
            throw IllegalStateException("Failed to open RPC stream ${methodRef.fullName()}", exception)
        }
        val streamState = ActiveClientDuplexStream(callId, methodRef, responsePrototype, listener, call)
        // If the id is already taken, the call that was just opened is aborted, so nothing is left
        // half-registered.
        if (activeClientDuplexStreams.putIfAbsent(callId, streamState) != null) {
            call.abort(IOException("RPC stream is already active"))
            throw IllegalStateException("RPC stream is already active: $callId")
        }
        // The state is registered before the consumer starts, so close() can reach the stream and
        // the consumer's remove at its end finds its own entry.
        FendaRelThreads.start("fendarel-signaling-rpc-client-stream-$callId") {
            consumeClientDuplexStream(streamState)
        }
        return ClientDuplexStream(this, streamState)
    }

    fun <I : Message, O : Message> openClientDuplexStream(
        method: RpcMethodDescriptor<I, O>,
        listener: ClientStreamListener<O>,
        description: String?,
        closeIfUnavailable: Boolean
    ): ClientDuplexStream<I> =
        openClientDuplexStream<I, O>(method.methodRef, method.responsePrototype, listener, description, closeIfUnavailable)

    fun <I : Message, O : Message> request(
        methodRef: RpcMethodRef,
        request: I,
        responsePrototype: O,
        description: String?,
        closeIfUnavailable: Boolean
    ): Deferred<O> {
        // The request bytes travel inside the call_start packet itself. On the request side, a
        // unary call therefore needs only that one packet.
        val callId = ProtocolUuid.randomString()
        val call = try {
            session.openCall(callId).also { openedCall ->
                logDiagnostic(
                    description = {
                        "[signaling-rpc] Sending unary request ${methodRef.fullName()} on stream ${openedCall.id()}"
                    }
                )
                openedCall.send(
                    RpcPackets.encodeCallStart(
                        methodRef.serviceName,
                        methodRef.methodName,
                        RpcPayloadCompression.createPayload(request.toByteArray(), null)
                    )
                )
            }
        } catch (exception: IOException) {
            // Unlike opening a stream, a send failure here is returned as an already-failed
            // Deferred rather than thrown.
            return failedDeferred<O>(IllegalStateException("Failed to send RPC request ${methodRef.fullName()}", exception))
        }
        val response = CompletableDeferred<O>()
        val pendingCall = PendingUnaryCall(callId, methodRef, responsePrototype, response, call)
        // The call is registered before its reader thread starts, so close() can fail it even
        // while the reader is still starting.
        pendingUnaryCalls[callId] = pendingCall
        FendaRelThreads.start("fendarel-signaling-rpc-unary-$callId") {
            consumeUnaryResponse(pendingCall)
        }
        return response
    }

    fun <I : Message, O : Message> request(
        method: RpcMethodDescriptor<I, O>,
        request: I,
        description: String?,
        closeIfUnavailable: Boolean
    ): Deferred<O> =
        this.request<I, O>(method.methodRef, request, method.responsePrototype, description, closeIfUnavailable)

    fun <I : Message, O : Message> registerUnaryHandler(
        methodRef: RpcMethodRef,
        requestPrototype: I,
        handler: UnaryHandler<I, O>
    ) {
        // Registering the same full name again replaces the earlier handler.
        unaryHandlers[methodRef.fullName()] = TypedUnaryHandler(requestPrototype, handler)
    }

    fun <I : Message, O : Message> registerUnaryHandler(
        method: RpcMethodDescriptor<I, O>,
        handler: UnaryHandler<I, O>
    ) {
        registerUnaryHandler(method.methodRef, method.requestPrototype, handler)
    }

    fun close(error: Throwable?) {
        // A null error becomes a generic IllegalStateException, so every waiting party receives a
        // non-null failure.
        val failure = error ?: IllegalStateException("RPC connection closed")
        // The values are copied first so entries can be removed while looping. remove(key, value)
        // returning true means this loop, not the reader thread, owns the call's completion.
        for (pendingCall in ArrayList(pendingUnaryCalls.values)) {
            if (pendingUnaryCalls.remove(pendingCall.callId, pendingCall)) {
                pendingCall.stream.abort(failure)
                pendingCall.response.completeExceptionally(failure)
            }
        }
        for (streamState in ArrayList(activeClientDuplexStreams.values)) {
            if (activeClientDuplexStreams.remove(streamState.callId, streamState)) {
                streamState.stream.abort(failure)
                // Ordinary disconnects, as judged by isExpectedClosure, end listeners with
                // onComplete instead of onError.
                if (isExpectedClosure(failure)) {
                    streamState.listener.onComplete()
                } else {
                    streamState.listener.onError(failure)
                }
            }
        }
        // The session is aborted once the streams are out of the map, so a stream's reader, whose
        // read then fails, finds nothing left to end, and its listener hears this failure alone.
        session.abort(failure)
    }

    fun handleIncoming(payload: ByteArray?) {
        // The session splits the bytes into calls. A new call arrives through the session's second
        // callback, which starts handleIncomingStream.
        session.feed(payload)
    }

    private fun handleIncomingStream(stream: FramedRpcCall) {
        try {
            // A null first packet means the call ended before sending anything. It is closed
            // quietly, with no error reply.
            val firstPacketBytes = stream.readPacket() ?: run {
                stream.close()
                return
            }
            val firstPacket = RpcPacket.parseFrom(firstPacketBytes)
            if (firstPacket.bodyCase != RpcPacket.BodyCase.CALL_START) {
                sendCallError(stream, ErrorCode.ERROR_CODE_INTERNAL, "RPC stream must start with call_start")
                stream.close()
                return
            }
            val callStart = firstPacket.callStart
            val registration = unaryHandlers["${callStart.rpcService}/${callStart.rpcMethod}"] ?: run {
                sendCallError(stream, ErrorCode.ERROR_CODE_INTERNAL, "Unknown RPC method")
                stream.close()
                return
            }
            // Both a missing payload and a payload that decodes to null become empty bytes.
            // Protobuf parses empty bytes as the request type's default instance.
            var requestPayload = if (callStart.hasPayload()) RpcPayloadCompression.decodePayload(callStart.payload) else ByteArray(0)
            if (requestPayload == null) {
                requestPayload = ByteArray(0)
            }
            // runBlocking holds this per-call thread until the handler's Deferred finishes. A
            // failed Deferred throws here and is handled by the catch blocks below.
            val response = runBlocking { registration.handle(ByteString.copyFrom(requestPayload)).await() }
            try {
                // The response is written as one payload packet, followed by a separate packet
                // that carries only the complete flag.
                stream.send(
                    RpcPackets.encodeCallData(
                        RpcPayloadCompression.createPayload(response.toByteArray(), null),
                        false,
                        ErrorCode.ERROR_CODE_UNSPECIFIED,
                        ""
                    )
                )
                stream.send(RpcPackets.encodeCallData(null, true, ErrorCode.ERROR_CODE_UNSPECIFIED, ""))
                stream.close()
            } catch (exception: IOException) {
                stream.abort(exception)
            }
        } catch (rpc: RpcFailureException) {
            // An RpcFailureException keeps its own error code. Any other throwable is reported as
            // INTERNAL, using the message of its innermost cause.
            sendCallError(stream, rpc.errorCode(), rpc.message)
        } catch (error: Throwable) {
            try {
                sendCallError(stream, ErrorCode.ERROR_CODE_INTERNAL, rootMessage(error, "RPC request failed"))
            } catch (_: Throwable) {
                // If even the error reply throws, the call is aborted with the original error.
                stream.abort(error)
            }
        }
    }

    /**
     * Collects exactly one response payload and then requires a complete flag. For example, the
     * packets data(payload) then data(complete) succeed. A single data packet holding both a
     * payload and the flag also succeeds, because the payload is read before the flag is checked.
     */
    private fun consumeUnaryResponse(pendingCall: PendingUnaryCall<*>) {
        try {
            var response: Message? = null
            var completed = false
            while (true) {
                val packetBytes = pendingCall.stream.readPacket() ?: break
                val packet = RpcPacket.parseFrom(packetBytes)
                when (packet.bodyCase) {
                    RpcPacket.BodyCase.CALL_CANCEL -> {
                        val cancel = packet.callCancel
                        // A cancel without a code is reported as INTERNAL, so the caller always
                        // sees a specific code.
                        throw RpcFailureException(
                            if (cancel.code == ErrorCode.ERROR_CODE_UNSPECIFIED) ErrorCode.ERROR_CODE_INTERNAL else cancel.code,
                            cancel.message.ifBlank { "RPC canceled by remote" }
                        )
                    }
                    RpcPacket.BodyCase.CALL_DATA -> {
                        val callData = packet.callData
                        // A status counts as a failure only if it has a code or a non-empty
                        // message. A packet built with UNSPECIFIED and an empty string, as the
                        // success packets in this class are, passes through.
                        if (callData.hasStatus() && (callData.status.code != ErrorCode.ERROR_CODE_UNSPECIFIED || callData.status.message.isNotEmpty())) {
                            throw RpcFailureException(
                                callData.status.code,
                                callData.status.message.ifBlank { "RPC request failed" }
                            )
                        }
                        if (callData.hasPayload()) {
                            val payload = RpcPayloadCompression.decodePayload(callData.payload)
                            // A payload that decodes to null is skipped and does not count as the
                            // response.
                            if (payload != null) {
                                if (response != null) {
                                    throw RpcFailureException(
                                        ErrorCode.ERROR_CODE_INTERNAL,
                                        "Unary RPC produced multiple response payloads"
                                    )
                                }
                                // An empty payload yields the default instance through
                                // parseMessage, and that still counts as the one response.
                                response = parseMessage(pendingCall.responsePrototype, payload)
                                logDiagnostic(
                                    description = {
                                        "[signaling-rpc] Decoded unary response payload for ${pendingCall.methodRef.fullName()} on stream ${pendingCall.stream.id()}"
                                    }
                                )
                            }
                        }
                        if (callData.hasComplete()) {
                            completed = true
                            break
                        }
                    }
                    else -> throw RpcFailureException(ErrorCode.ERROR_CODE_INTERNAL, "Unexpected packet on unary RPC")
                }
            }
            // The stream ending (readPacket returning null) before a complete flag is treated as a
            // failure, even if a payload has already arrived.
            if (!completed) {
                throw RpcFailureException(ErrorCode.ERROR_CODE_INTERNAL, "Unary RPC ended without a completion packet")
            }
            if (response == null) {
                throw RpcFailureException(ErrorCode.ERROR_CODE_INTERNAL, "Unary RPC completed without a response payload")
            }
            logDiagnostic(
                description = {
                    "[signaling-rpc] Completed unary response for ${pendingCall.methodRef.fullName()} on stream ${pendingCall.stream.id()}"
                }
            )
            @Suppress("UNCHECKED_CAST")
            completePendingUnary(pendingCall as PendingUnaryCall<Message>, response)
        } catch (error: Throwable) {
            logDiagnostic(
                description = {
                    "[signaling-rpc] Unary response failed for ${pendingCall.methodRef.fullName()} on stream ${pendingCall.stream.id()}: ${
                        rootMessage(error, "Unary RPC failed")
                    }"
                }
            )
            // Parse errors, remote failures and read errors all end up here. Completing the
            // Deferred is a no-op if close() already failed it.
            pendingCall.response.completeExceptionally(error)
        } finally {
            // This runs on both success and failure. The remove does nothing if close() already
            // took the entry.
            pendingUnaryCalls.remove(pendingCall.callId, pendingCall)
            try { pendingCall.stream.close() } catch (_: IOException) {}
        }
    }

    /**
     * Payloads are passed to the listener on this thread in arrival order as they come. The loop
     * ends on the complete flag or on the first failure.
     */
    private fun consumeClientDuplexStream(streamState: ActiveClientDuplexStream<*>) {
        try {
            var completed = false
            while (true) {
                val packetBytes = streamState.stream.readPacket() ?: break
                val packet = RpcPacket.parseFrom(packetBytes)
                when (packet.bodyCase) {
                    RpcPacket.BodyCase.CALL_CANCEL -> {
                        val cancel = packet.callCancel
                        throw RpcFailureException(
                            if (cancel.code == ErrorCode.ERROR_CODE_UNSPECIFIED) ErrorCode.ERROR_CODE_INTERNAL else cancel.code,
                            cancel.message.ifBlank { "RPC stream canceled by remote" }
                        )
                    }
                    RpcPacket.BodyCase.CALL_DATA -> {
                        val callData = packet.callData
                        if (callData.hasStatus() && (callData.status.code != ErrorCode.ERROR_CODE_UNSPECIFIED || callData.status.message.isNotEmpty())) {
                            throw RpcFailureException(
                                callData.status.code,
                                callData.status.message.ifBlank { "RPC stream failed" }
                            )
                        }
                        if (callData.hasPayload()) {
                            val payload = RpcPayloadCompression.decodePayload(callData.payload)
                            if (payload != null) {
                                @Suppress("UNCHECKED_CAST")
                                notifyStreamMessage(
                                    streamState as ActiveClientDuplexStream<Message>,
                                    parseMessage(streamState.responsePrototype, payload)
                                )
                            }
                        }
                        if (callData.hasComplete()) {
                            completed = true
                            break
                        }
                    }
                    else -> throw RpcFailureException(ErrorCode.ERROR_CODE_INTERNAL, "Unexpected packet on duplex RPC")
                }
            }
            if (!completed) {
                throw RpcFailureException(ErrorCode.ERROR_CODE_INTERNAL, "Duplex RPC ended without a completion packet")
            }
            // onComplete is called only after an explicit complete flag, and any other ending
            // reaches onError below. Either is called only by whoever removes the entry, so a
            // stream that close() already ended is not ended a second time here.
            if (activeClientDuplexStreams.remove(streamState.callId, streamState)) streamState.listener.onComplete()
        } catch (error: Throwable) {
            // An exception thrown by the listener's onMessage also lands here, so the stream then
            // ends with onError.
            if (activeClientDuplexStreams.remove(streamState.callId, streamState)) streamState.listener.onError(error)
        } finally {
            try { streamState.stream.close() } catch (_: IOException) {}
        }
    }

    private fun completeClientStream(
        clientStream: ClientDuplexStream<*>,
        description: String?,
        closeIfUnavailable: Boolean
    ): Boolean {
        // Returns false if the stream has already ended and been removed.
        val streamState = activeClientDuplexStreams[clientStream.state.callId] ?: return false
        return try {
            // The complete flag is sent first, and then only the write side is closed. The reader
            // thread keeps receiving responses until the remote side completes.
            streamState.stream.send(RpcPackets.encodeCallData(null, true, ErrorCode.ERROR_CODE_UNSPECIFIED, ""))
            streamState.stream.closeWrite()
            true
        } catch (exception: IOException) {
            // When closeIfUnavailable is set, one failed write tears down the whole peer, failing
            // every other call and stream.
            if (closeIfUnavailable) close(exception)
            logger.debug { "[signaling-rpc] Failed to complete $description: ${exception.message}" }
            false
        }
    }

    private fun sendClientStreamMessage(
        clientStream: ClientDuplexStream<*>,
        message: Message,
        description: String?,
        closeIfUnavailable: Boolean
    ): Boolean {
        val streamState = activeClientDuplexStreams[clientStream.state.callId] ?: return false
        return try {
            // Unlike completeClientStream, this leaves the write side open so more messages can
            // follow.
            streamState.stream.send(
                RpcPackets.encodeCallData(
                    RpcPayloadCompression.createPayload(message.toByteArray(), null),
                    false,
                    ErrorCode.ERROR_CODE_UNSPECIFIED,
                    ""
                )
            )
            true
        } catch (exception: IOException) {
            if (closeIfUnavailable) close(exception)
            logger.debug { "[signaling-rpc] Failed to send $description: ${exception.message}" }
            false
        }
    }

    /**
     * Errors travel as a completing call_data packet with a status. A null code becomes INTERNAL
     * and a blank message becomes "RPC request failed". The call is then closed, or aborted if
     * writing fails.
     */
    private fun sendCallError(stream: FramedRpcCall, errorCode: ErrorCode?, message: String?) {
        try {
            stream.send(
                RpcPackets.encodeCallData(
                    null,
                    true,
                    errorCode ?: ErrorCode.ERROR_CODE_INTERNAL,
                    message?.takeIf { it.isNotBlank() } ?: "RPC request failed"
                )
            )
            stream.close()
        } catch (exception: IOException) {
            stream.abort(exception)
        }
    }

    /**
     * close() and the reader remove entries with remove(key, value). That compares this data class
     * by equals over all of its fields.
     */
    @JvmRecord
    data class ActiveClientDuplexStream<O : Message>(
        val callId: String,
        val methodRef: RpcMethodRef,
        val responsePrototype: O,
        val listener: ClientStreamListener<O>,
        val stream: FramedRpcCall
    )

    @JvmRecord
    data class PendingUnaryCall<O : Message>(
        val callId: String,
        val methodRef: RpcMethodRef,
        val responsePrototype: O,
        val response: CompletableDeferred<O>,
        val stream: FramedRpcCall
    )

    /**
     * The generic types are erased so one map can hold handlers for different request and response
     * messages.
     */
    abstract class RegisteredUnaryHandler {
        abstract fun handle(payload: ByteString?): Deferred<Message>
    }

    class TypedUnaryHandler<I : Message, O : Message>(
        val requestPrototype: I,
        val handler: UnaryHandler<I, O>
    ) : RegisteredUnaryHandler() {
        /**
         * A payload that fails to parse comes back as a failed Deferred. Anything the handler
         * itself throws propagates to handleIncomingStream.
         */
        override fun handle(payload: ByteString?): Deferred<Message> =
            try {
                @Suppress("UNCHECKED_CAST")
                handler.handle(requestPrototype.parserForType.parseFrom(payload) as I)
            } catch (exception: InvalidProtocolBufferException) {
                failedDeferred(exception)
            }
    }

    class RpcFailureException(
        errorCode: ErrorCode?,
        message: String?
    ) : RuntimeException(
        message?.takeIf { it.isNotBlank() } ?: "RPC request failed"
    ) {
        // A null code becomes UNSPECIFIED. A blank or null message has already been replaced with
        // "RPC request failed" in the superclass constructor.
        val errorCode: ErrorCode = errorCode ?: ErrorCode.ERROR_CODE_UNSPECIFIED

        fun errorCode(): ErrorCode = errorCode
    }

    /**
     * The message lambda is passed to the logger instead of a string, so it is only built when
     * that log level is enabled.
     */
    private fun logDiagnostic(description: () -> String) {
        if (debugInformation) {
            logger.info(description)
        } else {
            logger.debug(description)
        }
    }

    companion object {
        val logger: KLogger = KotlinLogging.logger {}

        /**
         * Walks the cause chain, checking each link. For example, an IllegalStateException caused
         * by an IOException whose message equals STREAM_CLOSED matches on the second link and
         * returns true.
         */
        fun isExpectedClosure(error: Throwable?): Boolean {
            var current = error
            while (current != null) {
                if (current is WebsocketNotConnectedException) {
                    return true
                }
                if (current is IOException) {
                    val message = current.message
                    if (
                        message == FramedRpcSession.SESSION_CLOSED ||
                        message == FramedRpcSession.STREAM_CLOSED ||
                        message == FramedRpcSession.STREAM_RESET
                    ) {
                        return true
                    }
                }
                // Matches this message text exactly; any other wording falls through to the next
                // cause.
                if (current is IllegalStateException && current.message == "Signaling connection closed") {
                    return true
                }
                current = current.cause
            }
            return false
        }

        /**
         * A null parse result fails the caller's Deferred instead of completing it with null.
         */
        internal fun <O : Message> completePendingUnary(pending: PendingUnaryCall<O>, parsed: Message?) {
            if (parsed == null) {
                pending.response.completeExceptionally(IllegalStateException("RPC response cannot be null"))
            } else {
                @Suppress("UNCHECKED_CAST")
                pending.response.complete(parsed as O)
            }
        }

        /**
         * A null message is dropped without notifying the listener.
         */
        internal fun <O : Message> notifyStreamMessage(stream: ActiveClientDuplexStream<O>, parsed: Message?) {
            if (parsed != null) {
                @Suppress("UNCHECKED_CAST")
                stream.listener.onMessage(parsed as O)
            }
        }

        /**
         * Gives callers a failure in the same Deferred form as a success, rather than a thrown
         * exception.
         */
        internal fun <T> failedDeferred(error: Throwable): Deferred<T> = CompletableDeferred<T>().apply {
            completeExceptionally(error)
        }

        @Throws(InvalidProtocolBufferException::class)
        internal fun parseMessage(prototype: Message, payload: ByteArray?): Message? =
            if (payload == null || payload.isEmpty()) {
                prototype.defaultInstanceForType
            } else {
                prototype.parserForType.parseFrom(payload)
            }

        /**
         * Returns the message of the innermost cause. For example, a RuntimeException("outer")
         * caused by IOException("reset") gives "reset". If the innermost message is blank or null,
         * the fallback is returned, even when an outer exception has a message.
         */
        internal fun rootMessage(throwable: Throwable?, fallback: String?): String? {
            var current = throwable
            while (current != null && current.cause != null && current.cause !== current) {
                current = current.cause
            }
            return current?.message?.takeUnless { it.isBlank() } ?: fallback
        }
    }
}
