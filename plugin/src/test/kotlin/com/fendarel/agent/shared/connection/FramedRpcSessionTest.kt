/*
 * Tests FramedRpcSession with two sessions wired back to back. Each session's send function feeds
 * the other directly, so frames pass between them synchronously on the calling thread. Calls that
 * arrive on either side go to one shared queue. A session error handler rethrows its error. The
 * last test checks that closing a SignalingRpcPeer ends its duplex stream exactly once.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.AgentSignalingServerMessage
import com.fendarel.agent.proto.AgentSignalingServiceRpc
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class FramedRpcSessionTest {

    /** Two sessions joined back to back, as the agent and the dashboard are by the WebSocket. */
    private val incoming = LinkedBlockingQueue<FramedRpcCall>()
    /**
     * local and remote refer to each other only inside lambdas, so remote is read when a frame is
     * sent, after both are built.
     */
    private val local: FramedRpcSession = FramedRpcSession({ remote.feed(it) }, { incoming.put(it) }, { throw it })
    private val remote: FramedRpcSession = FramedRpcSession({ local.feed(it) }, { incoming.put(it) }, { throw it })

    @Test
    fun `a call opened on one side reaches the other with its packets, then ends at the close`() {
        val call = local.openCall("call-1")
        call.send(byteArrayOf(1))
        call.send(byteArrayOf(2))
        // closeWrite ends only the sending half, so the call can still read the reply.
        call.closeWrite()

        val served = incoming.take()
        assertEquals("call-1", served.id())
        assertContentEquals(byteArrayOf(1), served.readPacket())
        assertContentEquals(byteArrayOf(2), served.readPacket())
        // After the two packets, the half-close shows up on the serving side as a null read.
        assertNull(served.readPacket())
        served.send(byteArrayOf(3))
        // close ends the serving side. The caller reads the reply, then null.
        served.close()
        assertContentEquals(byteArrayOf(3), call.readPacket())
        assertNull(call.readPacket())
    }

    // SignalingRpcPeer.isExpectedClosure matches these texts literally.
    @Test
    fun `a reset, a local close and an aborted session end the call with the texts the peer expects`() {
        val reset = local.openCall("call-2")
        reset.send(byteArrayOf(1))
        // Aborting the served call resets it, so the caller's next read throws.
        incoming.take().abort(IllegalStateException("handler failed"))
        assertEquals("Framed RPC stream reset by remote", assertThrows<IOException> { reset.readPacket() }.message)

        val closed = local.openCall("call-3")
        closed.close()
        // A call closed locally rejects further sends.
        assertEquals("Framed RPC stream is closed", assertThrows<IOException> { closed.send(byteArrayOf(1)) }.message)

        val aborted = local.openCall("call-4")
        // Aborting the session fails both calls already open and any new openCall.
        local.abort(IOException("socket gone"))
        assertEquals("Framed RPC session is closed", assertThrows<IOException> { aborted.readPacket() }.message)
        assertEquals("Framed RPC session is closed", assertThrows<IOException> { local.openCall("call-5") }.message)
    }

    @Test
    fun `closing the signaling peer ends its open stream once`() {
        val peer = SignalingRpcPeer({ _, _, _ -> true }, false)
        val endings = CopyOnWriteArrayList<String>()
        val stream = peer.openClientDuplexStream(
            AgentSignalingServiceRpc.METHOD_CONNECT,
            object : SignalingRpcPeer.ClientStreamListener<AgentSignalingServerMessage> {
                override fun onMessage(message: AgentSignalingServerMessage) {}
                override fun onComplete() { endings += "complete" }
                override fun onError(error: Throwable?) { endings += "error: ${error?.message}" }
            },
            "signaling connect",
            false,
        )

        // Closes the peer with an error while the stream is still open.
        peer.close(IOException("socket gone"))
        // The stream's reader ends once its blocked read fails.
        Thread.getAllStackTraces().keys.filter { it.name.endsWith(stream.id()!!) }.forEach { it.join(5_000) }
        // Exactly one ending must be reported: the error carrying the close message, with no
        // complete.
        assertEquals(listOf("error: socket gone"), endings)
    }
}
