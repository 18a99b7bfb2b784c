// Stand-in for the remote dashboard: one agent's WebSocket and the framed RPC calls on it (both directions).
package com.fendarel.agent.stubs.dashboard

import com.fendarel.agent.proto.AgentSignalingClientMessage
import com.fendarel.agent.proto.AgentSignalingServerMessage
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FramedRpcFrame
import com.fendarel.agent.proto.FramedRpcReset
import com.fendarel.agent.proto.Register
import com.fendarel.agent.proto.RpcCallData
import com.fendarel.agent.proto.RpcCallStart
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.proto.RpcStatus
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shadow.websocket.WebSocket
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Each WebSocket binary message is one FramedRpcFrame; its request_id names the call. The agent opens unary calls
 * (call_start with the request) and the signaling stream (call_start without payload, then call_data per message);
 * the dashboard opens unary calls to the agent's Server* handlers the same way.
 */
class AgentConnection(
    private val dashboard: DashboardStandIn,
    private val socket: WebSocket,
    private val headerKey: String,
) {
    /** The server this agent authenticated as; null until Authenticate succeeds. */
    @Volatile
    var server: ServerRecord? = null
        private set

    @Volatile
    private var signalingCallId: String? = null
    private val pendingCalls = ConcurrentHashMap<String, PendingCall>()

    /** Browser peer sessions the agent reported connected, as "sessionId/attemptId". */
    val peers: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val signalingOpen: Boolean get() = signalingCallId != null

    private class PendingCall {
        val reply = CompletableFuture<ByteArray>()
        var payload: ByteArray? = null
    }

    fun feed(bytes: ByteArray) {
        val frame = FramedRpcFrame.parseFrom(bytes)
        val id = frame.requestId
        when (frame.frameCase) {
            FramedRpcFrame.FrameCase.PACKET -> onPacket(id, RpcPacket.parseFrom(frame.packet))
            // The agent half-closes a call once it has read our reply; a close before the reply fails the call.
            FramedRpcFrame.FrameCase.CLOSE -> pendingCalls.remove(id)?.reply?.completeExceptionally(RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Call closed before its reply"))
            FramedRpcFrame.FrameCase.RESET -> {
                pendingCalls.remove(id)?.reply?.completeExceptionally(RpcError(ErrorCode.ERROR_CODE_CANCELED, "Call reset: ${frame.reset.message}"))
                if (id == signalingCallId) {
                    signalingCallId = null
                    dashboard.say("signaling stream of ${describe()} reset: ${frame.reset.message}")
                }
            }
            else -> dashboard.say("ignoring an empty frame on call $id")
        }
    }

    fun closed() {
        signalingCallId = null
        pendingCalls.values.forEach { it.reply.completeExceptionally(RpcError(ErrorCode.ERROR_CODE_UNAVAILABLE, "Agent disconnected")) }
        pendingCalls.clear()
    }

    fun describe(): String = server?.let { "${it.name} (${it.serverId})" } ?: "unauthenticated agent"

    /** Sends one message on the signaling stream; false when the agent has no stream open. */
    fun sendSignaling(message: AgentSignalingServerMessage): Boolean {
        val id = signalingCallId ?: return false
        sendData(id, RpcCallData.newBuilder().setPayload(payloadOf(message)).build())
        return true
    }

    /** A unary call to the agent: call_start with the request; the agent answers payload then complete, or a status. */
    fun <O : Message> call(service: String, method: String, request: Message, parse: (ByteArray) -> O, timeoutSeconds: Long): O {
        val id = UUID.randomUUID().toString()
        val pending = PendingCall()
        pendingCalls[id] = pending
        val start = RpcCallStart.newBuilder().setRpcService("$PROTOCOL_PACKAGE.$service").setRpcMethod(method).setPayload(payloadOf(request))
        try {
            sendPacket(id, RpcPacket.newBuilder().setCallStart(start).build())
            val reply = try {
                pending.reply.get(timeoutSeconds, TimeUnit.SECONDS)
            } catch (failure: ExecutionException) {
                throw failure.cause ?: failure
            } finally {
                // Like the agent: the caller closes its side once the reply (or failure) is in.
                if (pending.reply.isDone) sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setClose(Empty.getDefaultInstance()))
            }
            return parse(reply)
        } catch (timeout: TimeoutException) {
            sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setReset(FramedRpcReset.newBuilder().setMessage("No reply in time")))
            throw RpcError(ErrorCode.ERROR_CODE_TIMEOUT, "No reply within $timeoutSeconds s")
        } finally {
            pendingCalls.remove(id)
        }
    }

    private fun onPacket(id: String, packet: RpcPacket) {
        pendingCalls[id]?.let { return onReplyPacket(id, it, packet) }
        if (id == signalingCallId) return onSignalingPacket(id, packet)
        if (packet.bodyCase != RpcPacket.BodyCase.CALL_START) return dashboard.say("ignoring ${packet.bodyCase} on unknown call $id")
        val start = packet.callStart
        val name = "${start.rpcService}/${start.rpcMethod}"
        if (name == "$PROTOCOL_PACKAGE.AgentSignalingService/Connect") return openSignaling(id)
        val response = try {
            val request = if (start.hasPayload()) decodePayload(start.payload) else ByteArray(0)
            if (name == "$PROTOCOL_PACKAGE.AgentRegistrationService/Authenticate") {
                authenticate(parseRequest(request, Register::parseFrom))
            } else {
                dashboard.handle(server ?: throw RpcError(ErrorCode.ERROR_CODE_PERMISSION_DENIED, "Not authenticated"), name, request)
            }
        } catch (error: RpcError) {
            dashboard.say("$name from ${describe()} refused: ${error.message}")
            sendData(id, RpcCallData.newBuilder().setStatus(error.status()).build())
            sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setClose(Empty.getDefaultInstance()))
            return
        }
        sendData(id, RpcCallData.newBuilder().setPayload(payloadOf(response)).build())
        sendData(id, RpcCallData.newBuilder().setComplete(Empty.getDefaultInstance()).build())
        sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setClose(Empty.getDefaultInstance()))
    }

    private fun authenticate(register: Register): Message {
        val (record, result) = dashboard.authenticate(headerKey, register)
        server = record
        return result
    }

    private fun openSignaling(id: String) {
        if (server == null) {
            sendData(id, RpcCallData.newBuilder().setStatus(RpcError(ErrorCode.ERROR_CODE_PERMISSION_DENIED, "Not authenticated").status()).build())
            sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setClose(Empty.getDefaultInstance()))
            return
        }
        signalingCallId = id
        dashboard.say("signaling stream open for ${describe()}")
    }

    private fun onSignalingPacket(id: String, packet: RpcPacket) {
        val data = packet.callData
        when {
            packet.bodyCase != RpcPacket.BodyCase.CALL_DATA || data.hasStatus() -> {
                signalingCallId = null
                dashboard.say("signaling stream of ${describe()} failed: ${if (packet.hasCallCancel()) packet.callCancel.message else data.status.message}")
            }
            data.hasPayload() -> {
                val message = AgentSignalingClientMessage.parseFrom(decodePayload(data.payload))
                when (message.msgCase) {
                    AgentSignalingClientMessage.MsgCase.PEER_CONNECTED -> peers += "${message.peerConnected.sessionId.value}/${message.peerConnected.attemptId.value}"
                    AgentSignalingClientMessage.MsgCase.PEER_DISCONNECTED -> peers -= "${message.peerDisconnected.sessionId.value}/${message.peerDisconnected.attemptId.value}"
                    AgentSignalingClientMessage.MsgCase.SIGNAL -> dashboard.onAgentSignal(message.signal)
                    else -> {}
                }
                dashboard.say("signaling from ${describe()}: ${json(message)}")
            }
            data.hasComplete() -> {
                // The agent ended its side: end ours too.
                signalingCallId = null
                sendData(id, RpcCallData.newBuilder().setComplete(Empty.getDefaultInstance()).build())
                sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setClose(Empty.getDefaultInstance()))
                dashboard.say("signaling stream of ${describe()} completed")
            }
        }
    }

    private fun onReplyPacket(id: String, call: PendingCall, packet: RpcPacket) {
        val data = packet.callData
        val failure = when {
            packet.hasCallCancel() -> RpcError(packet.callCancel.code, packet.callCancel.message.ifBlank { "Call canceled by the agent" })
            !packet.hasCallData() -> RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Unexpected ${packet.bodyCase} in a reply")
            data.hasStatus() -> RpcError(data.status.code, data.status.message)
            data.hasPayload() && call.payload != null -> RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Two payloads in a unary reply")
            data.hasComplete() && call.payload == null -> RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Reply completed without a payload")
            else -> null
        }
        when {
            failure != null -> call.reply.completeExceptionally(failure)
            data.hasPayload() -> call.payload = decodePayload(data.payload)
            data.hasComplete() -> call.reply.complete(call.payload)
        }
        if (call.reply.isDone) pendingCalls.remove(id)
    }

    private fun sendData(id: String, data: RpcCallData) = sendPacket(id, RpcPacket.newBuilder().setCallData(data).build())

    private fun sendPacket(id: String, packet: RpcPacket) = sendFrame(FramedRpcFrame.newBuilder().setRequestId(id).setPacket(packet.toByteString()))

    private val sendLock = Any()

    private fun sendFrame(frame: FramedRpcFrame.Builder) {
        // Once the socket is gone every call has already failed through closed(); nothing is left to tell the agent.
        // Calls and pings send from several threads; the connection's deflate compressor takes one frame at a time.
        if (socket.isOpen) synchronized(sendLock) { socket.send(frame.build().toByteArray()) }
    }
}

/** An RPC failure, sent as RpcStatus (WebSocket call_data or HTTP response frame). */
class RpcError(val code: ErrorCode, message: String) : Exception(message) {
    fun status(): RpcStatus = RpcStatus.newBuilder().setCode(code).setMessage(message ?: "").build()
}
