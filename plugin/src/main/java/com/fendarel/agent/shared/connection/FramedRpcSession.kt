package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.FramedRpcFrame
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Many calls over one message pipe (the signaling WebSocket or a peer's data channel): each pipe
 * message is one FramedRpcFrame, whose request_id names the call. A packet for an unknown id opens
 * a call from the remote side; `close` half-closes the sender's direction; `reset` aborts the call.
 */
class FramedRpcSession(
    private val send: (ByteArray) -> Unit,
    private val onIncomingCall: (FramedRpcCall) -> Unit,
    private val onError: (Throwable) -> Unit,
) {
    private val calls: MutableMap<String, FramedRpcCall> = ConcurrentHashMap()
    @Volatile
    private var closed = false

    @Throws(IOException::class)
    fun openCall(callId: String): FramedRpcCall {
        if (closed) {
            throw IOException(SESSION_CLOSED)
        }
        val call = FramedRpcCall(this, callId)
        if (calls.putIfAbsent(callId, call) != null) {
            throw IOException("Framed RPC call is already open: $callId")
        }
        return call
    }

    /** One inbound pipe message. Malformed input goes to onError: the pipe can't be trusted after it. */
    fun feed(payload: ByteArray?) {
        if (payload == null || closed) {
            return
        }
        val frame = try {
            FramedRpcFrame.parseFrom(payload)
        } catch (exception: InvalidProtocolBufferException) {
            onError(IOException("Malformed framed RPC frame", exception))
            return
        }
        val callId = frame.requestId
        when (frame.frameCase) {
            FramedRpcFrame.FrameCase.PACKET -> {
                val existing = calls[callId]
                if (existing != null) {
                    existing.receive(frame.packet.toByteArray())
                    return
                }
                val call = FramedRpcCall(this, callId)
                call.receive(frame.packet.toByteArray())
                calls[callId] = call
                onIncomingCall(call)
            }
            FramedRpcFrame.FrameCase.CLOSE -> calls[callId]?.receiveClose()
            FramedRpcFrame.FrameCase.RESET -> calls[callId]?.finish(IOException(STREAM_RESET))
            else -> onError(IOException("Framed RPC frame without a body for call $callId"))
        }
    }

    /** Ends every call without writing: the pipe is gone or going. */
    fun abort(error: Throwable) {
        closed = true
        for (call in ArrayList(calls.values)) {
            call.finish(IOException(SESSION_CLOSED, error))
        }
    }

    @Throws(IOException::class)
    internal fun write(frame: FramedRpcFrame) {
        if (closed) {
            throw IOException(SESSION_CLOSED)
        }
        try {
            send(frame.toByteArray())
        } catch (exception: IOException) {
            onError(exception)
            throw exception
        }
    }

    internal fun release(call: FramedRpcCall) {
        calls.remove(call.id(), call)
    }

    companion object {
        // SignalingRpcPeer.isExpectedClosure matches these texts.
        const val SESSION_CLOSED = "Framed RPC session is closed"
        const val STREAM_CLOSED = "Framed RPC stream is closed"
        const val STREAM_RESET = "Framed RPC stream reset by remote"
    }
}
