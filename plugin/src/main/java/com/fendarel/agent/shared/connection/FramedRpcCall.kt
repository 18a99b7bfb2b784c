package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.FramedRpcFrame
import com.fendarel.agent.proto.FramedRpcReset
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shadow.protobuf.Empty
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicReference

/**
 * One call of a FramedRpcSession: serialised RpcPackets each way, read blocking.
 */
class FramedRpcCall internal constructor(
    private val session: FramedRpcSession,
    private val id: String,
) {
    /**
     * Packets, then END after the remote's close, or the IOException that ended the call. It is
     * unbounded and filled with add, which never blocks, so feeding it can't be interrupted.
     */
    private val inbound = LinkedBlockingQueue<Any>()
    private val ended = AtomicReference<IOException?>(null)
    @Volatile
    private var writeClosed = false
    @Volatile
    private var readClosed = false

    fun id(): String = id

    @Throws(IOException::class)
    fun send(packet: ByteArray) {
        ended.get()?.let { throw IOException(it.message, it) }
        if (writeClosed) {
            throw IOException(FramedRpcSession.STREAM_CLOSED)
        }
        session.write(frame().setPacket(ByteString.copyFrom(packet)).build())
    }

    /** Blocks for the next packet; null once the remote has closed its side. */
    @Throws(IOException::class)
    fun readPacket(): ByteArray? {
        val item = inbound.take()
        if (item is ByteArray) {
            return item
        }
        // Terminal items stay queued, so every later read ends the same way.
        inbound.add(item)
        if (item is IOException) {
            throw IOException(item.message, item)
        }
        return null
    }

    /** Half-close: the remote learns no more packets come; reads go on. */
    @Throws(IOException::class)
    fun closeWrite() {
        if (writeClosed || ended.get() != null) {
            return
        }
        writeClosed = true
        session.write(frame().setClose(Empty.getDefaultInstance()).build())
        if (readClosed) {
            session.release(this)
        }
    }

    @Throws(IOException::class)
    fun close() {
        try {
            closeWrite()
        } finally {
            finish(IOException(FramedRpcSession.STREAM_CLOSED))
        }
    }

    /** Resets the call for the remote, best effort, and ends it here. */
    fun abort(error: Throwable) {
        if (ended.get() == null) {
            try {
                session.write(frame().setReset(FramedRpcReset.newBuilder().setMessage(error.message ?: "aborted")).build())
            } catch (_: IOException) {
                // The session is failing; nothing more can reach the remote.
            }
        }
        finish(IOException(FramedRpcSession.STREAM_CLOSED, error))
    }

    internal fun receive(packet: ByteArray) {
        if (ended.get() == null && !readClosed) {
            inbound.add(packet)
        }
    }

    internal fun receiveClose() {
        if (ended.get() != null || readClosed) {
            return
        }
        readClosed = true
        inbound.add(END)
        if (writeClosed) {
            session.release(this)
        }
    }

    internal fun finish(reason: IOException) {
        if (ended.compareAndSet(null, reason)) {
            inbound.add(reason)
            session.release(this)
        }
    }

    private fun frame(): FramedRpcFrame.Builder = FramedRpcFrame.newBuilder().setRequestId(id)

    private companion object {
        val END = Any()
    }
}
