package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.AccessGrant
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.ProcessListEvent
import com.fendarel.agent.proto.ProcessListParams
import com.fendarel.agent.proto.ProcessSignal
import com.fendarel.agent.proto.ProcessSignalParams
import com.fendarel.agent.proto.ProcessSignalResult
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RpcCallData
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.proto.ServiceListEvent
import com.fendarel.agent.proto.ServiceListParams
import com.fendarel.agent.proto.TerminalOpenParams
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.FramedRpcSession
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.connection.RpcPackets
import com.fendarel.agent.shared.connection.RpcPayloadCompression
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test

/** The host handlers as a browser reaches them: framed calls into a PeerSession and the dispatcher. */
class HostHandlersTest {
    private val streams = RpcStreamManager()
    private val terminals = HostTerminalHandler()
    private val dispatcher = RpcServiceDispatcher(streams).apply {
        HostProcessHandler().register(this)
        terminals.register(this)
        HostServiceHandler().register(this)
    }

    @AfterEach
    fun stop() {
        terminals.shutdown()
        dispatcher.shutdown()
    }

    /** Sends one call and reads its replies up to the one that ends the call, or the first [limit]. */
    private fun call(action: RpcAction, service: String, method: String, request: Message, limit: Int = Int.MAX_VALUE): List<RpcCallData> {
        lateinit var peer: PeerSession
        val browser = FramedRpcSession({ peer.feed(it) }, {}, { throw it })
        val grant = AccessGrant.newBuilder().setGrantId(ProtocolUuid.randomMessage()).addActions(action)
        peer = PeerSession(
            UUID.randomUUID(),
            AuthorizationEvaluator(AuthorizationBundle.newBuilder().addGrants(grant).build(), null),
            { dispatcher },
            { streams },
            { browser.feed(it) },
            {},
        )
        val call = browser.openCall(ProtocolUuid.randomString())
        call.send(RpcPackets.encodeCallStart(service, method, RpcPayloadCompression.createPayload(request.toByteArray(), null)))
        call.closeWrite()
        val replies = mutableListOf<RpcCallData>()
        while (replies.size < limit) {
            val data = RpcPacket.parseFrom(call.readPacket() ?: break).callData
            replies += data
            if (!data.hasPayload()) break
        }
        return replies
    }

    private fun RpcCallData.payload(): ByteArray? = RpcPayloadCompression.decodePayload(payload)

    @Test
    fun `the process list holds this JVM, and a terminate signal ends a child process`() {
        val snapshot = call(RpcAction.RPC_ACTION_PROCESS_LIST, "fendarel.protocol.ProcessService", "Subscribe", ProcessListParams.getDefaultInstance(), limit = 1)
            .single().let { ProcessListEvent.parseFrom(it.payload()) }.snapshot
        assertTrue(snapshot.processesList.any { it.pid == ProcessHandle.current().pid() })

        val child = ProcessBuilder("sleep", "60").start()
        val signal = ProcessSignalParams.newBuilder().setPid(child.pid()).setSignal(ProcessSignal.PROCESS_SIGNAL_TERMINATE).build()
        val result = ProcessSignalResult.parseFrom(call(RpcAction.RPC_ACTION_PROCESS_SIGNAL, "fendarel.protocol.ProcessService", "Signal", signal).first().payload())
        assertEquals(OperationStatus.OPERATION_STATUS_OK, result.result.status)
        assertTrue(child.waitFor(10, TimeUnit.SECONDS))
    }

    @Test
    fun `a terminal runs its command, streams the output and reports the exit`() {
        val open = TerminalOpenParams.newBuilder().addCommand("echo fendarel-terminal").build()
        val events = call(RpcAction.RPC_ACTION_TERMINAL_SUBSCRIBE, "fendarel.protocol.TerminalService", "Subscribe", open)
            .filter { it.hasPayload() }.map { TerminalSessionEvent.parseFrom(it.payload()) }

        // Output that came before the subscription is in the snapshot's backlog.
        val text = events.first().snapshot.backlog + events.filter { it.hasOutput() }.joinToString("") { it.output.data }
        assertEquals("fendarel-terminal\n", text)
        assertEquals(0, events.last().exit.exitCode)
    }

    @Test
    fun `the host services list answers without systemd`() {
        val event = call(RpcAction.RPC_ACTION_SERVICE_LIST, "fendarel.protocol.HostServiceService", "Subscribe", ServiceListParams.getDefaultInstance(), limit = 1)
            .single().let { ServiceListEvent.parseFrom(it.payload()) }
        assertTrue(event.hasSnapshot())
    }
}
