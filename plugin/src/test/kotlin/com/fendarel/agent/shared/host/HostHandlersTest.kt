/*
 * Exercises the host process, terminal, service, user and container handlers as a browser reaches
 * them. Each call builds a fresh FramedRpcSession wired to a PeerSession authorized by one grant
 * for the call's action. The call sends a call start plus any extra data messages, closes its
 * write side, and reads the reply packets. All handlers are registered once on a shared
 * RpcServiceDispatcher. The terminal and container handlers are kept in fields so stop() can shut
 * them down with the dispatcher after every test. The container handler is given a PATH directory
 * whose only entry links to the docker executable HostCommands.find locates, while kubectl stays
 * absent.
 */
package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.AccessGrant
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ContainerExecOpenParams
import com.fendarel.agent.proto.ContainerProviderStatusResult
import com.fendarel.agent.proto.ContainerRef
import com.fendarel.agent.proto.ErrorCode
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
import com.fendarel.agent.proto.TerminalInputParams
import com.fendarel.agent.proto.TerminalOpenParams
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.proto.TerminalSessionInfo
import com.fendarel.agent.proto.TerminalSessionRequest
import com.fendarel.agent.proto.UserAction
import com.fendarel.agent.proto.UserActionParams
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.FramedRpcSession
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.connection.RpcPackets
import com.fendarel.agent.shared.connection.RpcPayloadCompression
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test

/** The host handlers as a browser reaches them: framed calls into a PeerSession and the dispatcher. */
class HostHandlersTest {
    private val streams = RpcStreamManager()
    /**
     * Kept as a field so stop() can shut down its terminals after each test.
     */
    private val terminals = HostTerminalHandler()

    // A PATH that holds the docker stand-in and no kubectl.
    private val containers = HostContainerHandler(
        streams,
        Files.createTempDirectory("docker-only").also { Files.createSymbolicLink(it.resolve("docker"), Path.of(HostCommands.find("docker")!!)) }.toString(),
    )
    /**
     * All five handlers register on this one dispatcher, which every PeerSession built in call
     * resolves through its supplier.
     */
    private val dispatcher = RpcServiceDispatcher(streams).apply {
        HostProcessHandler().register(this)
        terminals.register(this)
        HostServiceHandler().register(this)
        HostUserHandler().register(this)
        containers.register(this)
    }

    @AfterEach
    fun stop() {
        terminals.shutdown()
        containers.shutdown()
        dispatcher.shutdown()
    }

    /** Sends one call from peer [session] and reads its replies up to the one that ends the call, or the first [limit]. */
    private fun call(
        action: RpcAction,
        service: String,
        method: String,
        request: Message,
        limit: Int = Int.MAX_VALUE,
        session: UUID = UUID.randomUUID(),
        more: List<Message> = emptyList(),
    ): List<RpcCallData> {
        // lateinit because the browser and the peer refer to each other: browser output is fed to
        // peer.feed, and peer output to browser.feed. peer is assigned before any call is opened.
        // Errors reported to the browser are rethrown.
        lateinit var peer: PeerSession
        val browser = FramedRpcSession({ peer.feed(it) }, {}, { throw it })
        // The grant allows only the called action, and the evaluator is built without a
        // reservation state.
        val grant = AccessGrant.newBuilder().setGrantId(ProtocolUuid.randomMessage()).addActions(action)
        peer = PeerSession(
            session,
            AuthorizationEvaluator(AuthorizationBundle.newBuilder().addGrants(grant).build(), null),
            { dispatcher },
            { streams },
            { browser.feed(it) },
            {},
        )
        val call = browser.openCall(ProtocolUuid.randomString())
        call.send(RpcPackets.encodeCallStart(service, method, RpcPayloadCompression.createPayload(request.toByteArray(), null)))
        // Each extra message is sent as call data that is not final, with an unspecified error
        // code and an empty message.
        more.forEach { call.send(RpcPackets.encodeCallData(RpcPayloadCompression.createPayload(it.toByteArray(), null), false, ErrorCode.ERROR_CODE_UNSPECIFIED, "")) }
        // Closing the write side after every message tells the peer that no more requests follow.
        call.closeWrite()
        val replies = mutableListOf<RpcCallData>()
        // Reading stops at limit replies, when readPacket returns null, or after a reply without
        // payload, which is taken as the one that ends the call. For example, limit = 1 returns
        // just the first snapshot of a subscription that would otherwise keep streaming.
        while (replies.size < limit) {
            val data = RpcPacket.parseFrom(call.readPacket() ?: break).callData
            replies += data
            if (!data.hasPayload()) break
        }
        return replies
    }

    /**
     * Decodes a reply's payload with the same compression helper that encoded the request.
     */
    private fun RpcCallData.payload(): ByteArray? = RpcPayloadCompression.decodePayload(payload)

    @Test
    fun `the process list holds this JVM, and a terminate signal ends a child process`() {
        // limit = 1 because a subscription keeps sending after its first snapshot.
        val snapshot = call(RpcAction.RPC_ACTION_PROCESS_LIST, "fendarel.protocol.ProcessService", "Subscribe", ProcessListParams.getDefaultInstance(), limit = 1)
            .single().let { ProcessListEvent.parseFrom(it.payload()) }.snapshot
        assertTrue(snapshot.processesList.any { it.pid == ProcessHandle.current().pid() })

        // A child that would sleep for 60 seconds; exiting within the 10-second wait below shows
        // the terminate signal ended it.
        val child = ProcessBuilder("sleep", "60").start()
        val signal = ProcessSignalParams.newBuilder().setPid(child.pid()).setSignal(ProcessSignal.PROCESS_SIGNAL_TERMINATE).build()
        val result = ProcessSignalResult.parseFrom(call(RpcAction.RPC_ACTION_PROCESS_SIGNAL, "fendarel.protocol.ProcessService", "Signal", signal).first().payload())
        assertEquals(OperationStatus.OPERATION_STATUS_OK, result.result.status)
        assertTrue(child.waitFor(10, TimeUnit.SECONDS))
    }

    @Test
    fun `a terminal runs its command, streams the output and reports the exit`() {
        val open = TerminalOpenParams.newBuilder().addCommand("echo fendarel-terminal").build()
        // No limit here: reading stops at the reply without payload, and the filter drops that
        // reply before parsing.
        val events = call(RpcAction.RPC_ACTION_TERMINAL_SUBSCRIBE, "fendarel.protocol.TerminalService", "Subscribe", open)
            .filter { it.hasPayload() }.map { TerminalSessionEvent.parseFrom(it.payload()) }

        // Output that came before the subscription is in the snapshot's backlog.
        val text = events.first().snapshot.backlog + events.filter { it.hasOutput() }.joinToString("") { it.output.data }
        // The echoed line and its newline must appear exactly once across the backlog and the
        // output events, and the last event carries exit code 0.
        assertEquals("fendarel-terminal\n", text)
        assertEquals(0, events.last().exit.exitCode)
    }

    @Test
    fun `a terminal session answers every failed input, the same failure twice included`() {
        // An input message for the given terminal id, sending "ls\n".
        fun input(terminal: String) = TerminalSessionRequest.newBuilder()
            .setInput(TerminalInputParams.newBuilder().setTerminalId(ProtocolUuid.toMessage(terminal)).setData("ls\n")).build()
        val gone = UUID.randomUUID().toString()
        // Three inputs, none for an existing terminal: two for gone and one for another random id.
        // limit = 2 reads just the first two answers, which must match even though the same
        // failure repeats.
        val replies = call(
            RpcAction.RPC_ACTION_TERMINAL_OPEN, "fendarel.protocol.TerminalService", "Session", input(gone),
            limit = 2, more = listOf(input(gone), input(UUID.randomUUID().toString())),
        ).map { TerminalSessionEvent.parseFrom(it.payload()).control.outcome.message }
        assertEquals(listOf("No host terminal $gone", "No host terminal $gone"), replies)
    }

    @Test
    fun `the host services list answers without systemd`() {
        // limit = 1 reads only the first event; the test asks only that it is a snapshot, whatever
        // services are found.
        val event = call(RpcAction.RPC_ACTION_SERVICE_LIST, "fendarel.protocol.HostServiceService", "Subscribe", ServiceListParams.getDefaultInstance(), limit = 1)
            .single().let { ServiceListEvent.parseFrom(it.payload()) }
        assertTrue(event.hasSnapshot())
    }

    @Test
    fun `a user or container named with a leading '-' is refused, as it would reach the command as an option`() {
        // A name beginning with '-' must draw one reply with INVALID_ARGUMENT and no payload.
        val user = UserActionParams.newBuilder().setName("-r").setAction(UserAction.USER_ACTION_DELETE).build()
        assertEquals(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, call(RpcAction.RPC_ACTION_USER_ACTION, "fendarel.protocol.HostUserService", "Action", user).single().status.code)
        // The same check for a container id, here "--help".
        val container = ContainerRef.newBuilder().setContainerId("--help").build()
        assertEquals(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, call(RpcAction.RPC_ACTION_CONTAINER_INSPECT, "fendarel.protocol.ContainerService", "Inspect", container).single().status.code)
    }

    @Test
    fun `a peer's exec sessions end when it disconnects`() {
        val peer = UUID.randomUUID()
        // The call is made with session = peer, so the exec is owned by that peer id.
        val open = ContainerExecOpenParams.newBuilder().setContainerId("web").addAllCommand(listOf("sleep", "60")).build()
        val exec = TerminalSessionInfo.parseFrom(call(RpcAction.RPC_ACTION_CONTAINER_EXEC_OPEN, "fendarel.protocol.ContainerService", "ExecOpen", open, session = peer).first().payload())
        // orElseThrow fails the test if the exec's process is already gone before the disconnect.
        val process = ProcessHandle.of(exec.pid).orElseThrow()

        // Disconnecting the owning peer is expected to end its exec process.
        containers.onPeerDisconnect(ProtocolUuid.toProto(peer))

        // get throws a TimeoutException after 10 seconds if the process is still running, failing
        // the test.
        process.onExit().get(10, TimeUnit.SECONDS)
    }

    @Test
    fun `the provider status reports a provider missing from PATH`() {
        val status = ContainerProviderStatusResult.parseFrom(
            call(RpcAction.RPC_ACTION_CONTAINER_PROVIDER_STATUS, "fendarel.protocol.ContainerService", "ProviderStatus", Empty.getDefaultInstance()).first().payload(),
        )
        // Providers are reported in the order docker, kubectl: docker is found through the link,
        // and kubectl is missing from the PATH directory.
        assertEquals(listOf(true, false), status.providersList.map { it.available })
        assertEquals("kubectl not found on PATH", status.providersList[1].message)
    }
}
