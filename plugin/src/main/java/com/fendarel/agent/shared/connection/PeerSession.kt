package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * One browser session: framed RPC over its message pipe, calls handed to the dispatcher, replies
 * and stream frames written back on the call they answer.
 *
 * The dispatcher and stream manager are looked up on every call, since the connection replaces
 * them across reconnects.
 */
class PeerSession(
    val sessionUuid: UUID,
    /** Replaced when the dashboard refreshes the session's authorization. */
    @Volatile var authorizer: AuthorizationEvaluator,
    private val dispatcher: () -> RpcServiceDispatcher?,
    private val streamManager: () -> RpcStreamManager?,
    send: (ByteArray) -> Unit,
    private val onGrantConsumed: (grantId: String) -> Unit,
) {
    /** The dispatcher keys invocations by sessionUuid and looks them up by sessionId: one value. */
    val sessionId: String = ProtocolUuid.toProto(sessionUuid)

    /** Calls still owed a reply, by canonical call id (the dispatcher replies under that form). */
    private val openCalls: MutableMap<String, FramedRpcCall> = ConcurrentHashMap()

    private val framed = FramedRpcSession(
        send,
        { call -> FendaRelThreads.start("fendarel-peer-rpc-${call.id()}") { serve(call) } },
        { error -> close(error) },
    )

    /** One message from the pipe. */
    fun feed(payload: ByteArray?) = framed.feed(payload)

    /** The pipe is gone: every call and stream of this session ends without frames. */
    fun close(error: Throwable? = null) {
        framed.abort(error ?: IOException("Peer session closed"))
        openCalls.clear()
        dispatcher()?.onSessionDisconnect(sessionId)
        streamManager()?.onSessionDisconnect(sessionId)
    }

    fun sendResponse(callId: String, service: String, method: String, response: Message) {
        write(callId, "$service/$method", last = true, payload(response), completePacket())
    }

    fun sendError(callId: String, service: String?, method: String?, code: ErrorCode?, message: String?) {
        write(callId, "$service/$method", last = true, statusPacket(code, message))
    }

    fun sendStreamMessage(id: String, service: String, method: String, message: Message) {
        write(id, "$service/$method", last = false, payload(message))
    }

    fun sendStreamEnd(id: String, service: String, method: String) {
        write(id, "$service/$method", last = true, completePacket())
    }

    fun sendStreamError(id: String, service: String, method: String, code: ErrorCode?, message: String?) {
        write(id, "$service/$method", last = true, statusPacket(code, message))
    }

    fun notifyGrantConsumed(grantId: String) = onGrantConsumed(grantId)

    /**
     * Reads one call from the peer until it closes its side: the call start goes to the
     * dispatcher, later data to the call's client stream, a cancel or reset cancels it.
     */
    private fun serve(call: FramedRpcCall) {
        val callId = call.id()
        openCalls[key(callId)] = call
        try {
            while (true) {
                val packet = RpcPacket.parseFrom(call.readPacket() ?: return)
                val rpc = dispatcher()
                if (rpc == null) {
                    sendError(callId, null, null, ErrorCode.ERROR_CODE_UNAVAILABLE, "RPC services are not available")
                    return
                }
                when (packet.bodyCase) {
                    RpcPacket.BodyCase.CALL_START -> {
                        val start = packet.callStart
                        val request = if (start.hasPayload()) RpcPayloadCompression.decodePayload(start.payload) else null
                        rpc.handleRequest(this, callId, start.rpcService, start.rpcMethod, request)
                    }
                    RpcPacket.BodyCase.CALL_DATA -> {
                        val data = packet.callData
                        val failure = when {
                            data.hasPayload() -> rpc.handleClientStreamMessage(this, callId, RpcPayloadCompression.decodePayload(data.payload))
                            data.hasComplete() -> rpc.handleClientStreamEnd(this, callId)
                            else -> null
                        }
                        failure?.let { sendError(callId, null, null, it.code, it.message) }
                    }
                    RpcPacket.BodyCase.CALL_CANCEL -> {
                        cancel(callId)
                        return
                    }
                    else -> {}
                }
            }
        } catch (exception: InvalidProtocolBufferException) {
            sendError(callId, null, null, ErrorCode.ERROR_CODE_INTERNAL, "Malformed RPC packet: ${exception.message}")
        } catch (_: IOException) {
            // Reset by the peer, or the session closed under the read.
            cancel(callId)
        }
    }

    /** Server streams leave the dispatcher once their handler returns; the stream manager has them then. */
    private fun cancel(callId: String) {
        try {
            openCalls.remove(key(callId))?.close()
        } catch (_: IOException) {
            // The pipe is failing; the session's own error handling ends it.
        }
        if (dispatcher()?.handleClientCancel(sessionId, callId) != true) {
            streamManager()?.cancelOwnedStream(sessionId, key(callId))
        }
    }

    private fun write(callId: String, method: String, last: Boolean, vararg packets: ByteArray) {
        // A call already answered, cancelled or closed with the session gets nothing more.
        val call = (if (last) openCalls.remove(key(callId)) else openCalls[key(callId)]) ?: return
        try {
            packets.forEach(call::send)
            if (last) {
                call.close()
            }
        } catch (exception: IOException) {
            logger.debug { "[peer:$sessionId] Could not answer $method on call $callId: ${exception.message}" }
            call.abort(exception)
        }
    }

    private fun key(callId: String): String = ProtocolUuid.normalizeOrNull(callId) ?: callId

    private fun payload(message: Message): ByteArray = RpcPackets.encodeCallData(
        RpcPayloadCompression.createPayload(message.toByteArray(), null),
        false,
        ErrorCode.ERROR_CODE_UNSPECIFIED,
        "",
    )

    private fun completePacket(): ByteArray = RpcPackets.encodeCallData(null, true, ErrorCode.ERROR_CODE_UNSPECIFIED, "")

    /** A status with UNSPECIFIED and no text would read as success, so both get defaults. */
    private fun statusPacket(code: ErrorCode?, message: String?): ByteArray = RpcPackets.encodeCallData(
        null,
        true,
        code?.takeIf { it != ErrorCode.ERROR_CODE_UNSPECIFIED } ?: ErrorCode.ERROR_CODE_INTERNAL,
        message?.takeIf { it.isNotBlank() } ?: "RPC request failed",
    )

    companion object {
        val logger: KLogger = KotlinLogging.logger {}
    }
}
