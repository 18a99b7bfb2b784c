/*
 * Tests ConnectionManager against TestDashboard, a WebSocket server below that plays the
 * dashboard's side. TestDashboard runs a framed RPC session on each connection. It answers
 * Authenticate by comparing the agent-key header with the one key it accepts, and keeps the
 * Connect call as the signaling stream. Each test connects with a key, waits for the
 * authentication record, then sends messages down the stream or opens calls toward the agent. The
 * agent's console executor records every command in a queue, so a test can tell whether a command
 * actually ran.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.AccessGrant
import com.fendarel.agent.proto.AgentSignalingClientMessage
import com.fendarel.agent.proto.AgentSignalingServerMessage
import com.fendarel.agent.proto.AuthenticateResult
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ConsoleCommandResult
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.Ping
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.proto.ServerConsoleExecuteRequest
import com.fendarel.agent.proto.ServerConsoleExecuteResponse
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shadow.websocket.WebSocket
import com.fendarel.agent.shadow.websocket.handshake.ClientHandshake
import com.fendarel.agent.shadow.websocket.server.WebSocketServer
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

@Timeout(30)
class ConnectionManagerTest {
    /**
     * The server starts at construction. connect waits on its started latch, since the port is
     * only known after startup.
     */
    private val dashboard = TestDashboard("good-key").apply { start() }
    private val executed = LinkedBlockingQueue<String>()
    /**
     * Set only by connect. Teardown checks isInitialized, so a test that failed before connecting
     * still tears down.
     */
    private lateinit var manager: ConnectionManager

    private fun connect(agentKey: String) {
        assertTrue(dashboard.started.await(5, TimeUnit.SECONDS))
        val config = FendaRelConfig().apply {
            this.agentKey = agentKey
            signalingUrl = "ws://127.0.0.1:${dashboard.port}/ws"
        }
        manager = ConnectionManager(config).apply {
            setServerInfoSupplier { ServerInfo.getDefaultInstance() }
            // Records each command it is given and always reports success.
            setConsoleCommandExecutor { command ->
                executed.put(command)
                ConsoleExecuteResult.newBuilder()
                    .setResult(ProtoMetadata.operation(true, "Command dispatched"))
                    .setCommandResult(ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS)
                    .build()
            }
            start()
        }
    }

    @AfterEach
    fun tearDown() {
        if (::manager.isInitialized) manager.stop()
        // Stops the server with a 1000 ms timeout, after the manager has disconnected.
        dashboard.stop(1000)
    }

    @Test
    fun `the agent registers, opens the signaling stream and answers a ping with a pong`() {
        connect("good-key")
        // Each Authenticate call records the key from the handshake, so waiting on this queue
        // waits for one connection attempt.
        assertEquals("good-key", dashboard.authentications.poll(10, TimeUnit.SECONDS))

        // toAgent blocks until the Connect stream is open, then sends a ping down it.
        dashboard.toAgent(AgentSignalingServerMessage.newBuilder().setPing(Ping.getDefaultInstance()).build())
        assertTrue(dashboard.fromAgent.poll(10, TimeUnit.SECONDS)!!.hasPong())
    }

    @Test
    fun `a refused key closes the connection and the agent retries with a growing delay`() {
        connect("bad-key")
        // The first attempt is refused.
        assertEquals("bad-key", dashboard.authentications.poll(10, TimeUnit.SECONDS))
        val firstRefusedAt = System.nanoTime()
        // A second record of the same key proves the agent retried by itself.
        assertEquals("bad-key", dashboard.authentications.poll(10, TimeUnit.SECONDS))
        // The first retry waits the initial 500 ms; each queued retry doubles the next wait.
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - firstRefusedAt) >= 400)
        // After the refusals the next delay is at least 1000 ms.
        assertTrue(manager.reconnectBackoff.currentDelayMillis() >= 1000)
        // Authentication never succeeded, so Connect was never called.
        assertNull(dashboard.signalingCall)
    }

    @Test
    fun `a dashboard console command runs through the executor only when the authorization allows it`() {
        connect("good-key")
        assertEquals("good-key", dashboard.authentications.poll(10, TimeUnit.SECONDS))
        val grantId = ProtocolUuid.randomString()
        // One single-use grant that allows CONSOLE_EXECUTE.
        val allowed = AuthorizationBundle.newBuilder().addGrants(
            AccessGrant.newBuilder()
                .setGrantId(ProtocolUuid.toMessage(grantId))
                .addActions(RpcAction.RPC_ACTION_CONSOLE_EXECUTE)
                .setSingleUse(true),
        ).build()

        // The command has surrounding spaces. The executor receives it trimmed to "say hi".
        val response = ServerConsoleExecuteResponse.parseFrom(dashboard.callAgent(consoleExecute(" say hi ", allowed)))
        assertEquals(OperationStatus.OPERATION_STATUS_OK, response.result.status)
        assertEquals(ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS, response.commandResult)
        // The reply lists the spent grant id. It is normalized back to the string form that was
        // generated.
        assertEquals(listOf(grantId), response.consumedGrantIdsList.map { ProtocolUuid.normalizeOrNull(it) })
        assertEquals("say hi", executed.poll())

        // The single-use grant is spent, and a bundle without CONSOLE_EXECUTE never allowed it.
        for (authorization in listOf(allowed, AuthorizationBundle.getDefaultInstance())) {
            // Both bundles must be refused with PERMISSION_DENIED: the first because its
            // single-use grant was spent, the second because it holds no grant.
            val denied = ServerConsoleExecuteResponse.parseFrom(dashboard.callAgent(consoleExecute("stop", authorization)))
            assertEquals(OperationStatus.OPERATION_STATUS_FAILED, denied.result.status)
            assertEquals(ErrorCode.ERROR_CODE_PERMISSION_DENIED, denied.result.errorCode)
        }
        // Neither refused command reached the executor.
        assertNull(executed.poll())
    }

    private fun consoleExecute(command: String, authorization: AuthorizationBundle) = ServerConsoleExecuteRequest.newBuilder()
        .setRequestId(ProtocolUuid.randomMessage())
        .setCommand(command)
        .setAuthorization(authorization)
        .build()
}

/** The dashboard's end of the signaling WebSocket: framed RPC, registration and the signaling stream. */
private class TestDashboard(private val acceptedKey: String) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    /**
     * Counted down in onStart, once the server is listening.
     */
    val started = CountDownLatch(1)
    /**
     * Holds one key for each Authenticate call, in arrival order.
     */
    val authentications = LinkedBlockingQueue<String>()
    val fromAgent = LinkedBlockingQueue<AgentSignalingClientMessage>()
    /**
     * Volatile because a serve thread sets it and the test thread reads it.
     */
    @Volatile var signalingCall: FramedRpcCall? = null
    /**
     * Replaced on each new connection, so only the latest connection's session is used.
     */
    @Volatile private var session: FramedRpcSession? = null

    override fun onStart() = started.countDown()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val agentKey = handshake.getFieldValue("x-fendarel-agent-key")
        // The key header is captured per connection. Each incoming call is served on its own
        // thread, so the blocking reads in serve do not stall the socket.
        session = FramedRpcSession({ conn.send(it) }, { call -> thread { serve(call, agentKey) } }, {})
    }

    override fun onMessage(conn: WebSocket, message: ByteBuffer) {
        // Copies the buffer's remaining bytes into an array and feeds them to the session.
        session?.feed(ByteArray(message.remaining()).also(message::get))
    }

    /**
     * Framed RPC travels in binary frames only, so text frames are ignored.
     */
    override fun onMessage(conn: WebSocket, message: String) {}

    override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {
        // Aborting the session makes blocked reads on its open calls fail, which ends their serve
        // threads.
        session?.abort(IOException("closed"))
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    private fun serve(call: FramedRpcCall, agentKey: String) {
        // The first packet of every call is its call start, which names the method.
        val start = RpcPacket.parseFrom(call.readPacket()).callStart
        when (start.rpcMethod) {
            "Authenticate" -> {
                // The key is recorded before the check, so refused attempts are counted too.
                authentications.put(agentKey)
                if (agentKey == acceptedKey) {
                    call.send(payload(AuthenticateResult.newBuilder().setServerName("test server").build()))
                    // An accepted key gets a payload packet, then a final packet marking success.
                    call.send(RpcPackets.encodeCallData(null, true, ErrorCode.ERROR_CODE_UNSPECIFIED, ""))
                } else {
                    // A refused key gets a single failed packet with PERMISSION_DENIED.
                    call.send(RpcPackets.encodeCallData(null, false, ErrorCode.ERROR_CODE_PERMISSION_DENIED, "Unknown agent key"))
                }
                call.close()
            }
            "Connect" -> {
                // The call is published before the read loop, so toAgent can start sending on it.
                signalingCall = call
                while (true) {
                    // A null packet means the agent ended the stream, and the serve thread
                    // returns.
                    val data = RpcPacket.parseFrom(call.readPacket() ?: return).callData
                    if (data.hasPayload()) {
                        // Only packets carrying a payload are decoded into messages.
                        fromAgent.put(AgentSignalingClientMessage.parseFrom(RpcPayloadCompression.decodePayload(data.payload)))
                    }
                }
            }
        }
    }

    fun toAgent(message: AgentSignalingServerMessage) {
        // Polls every 20 ms until Connect has arrived.
        while (signalingCall == null) Thread.sleep(20)
        signalingCall!!.send(payload(message))
    }

    /** A dashboard command to the agent; the reply's payload. */
    fun callAgent(request: ServerConsoleExecuteRequest): ByteArray {
        // Needs a connection to exist already: the session must be set, or the call fails.
        val call = session!!.openCall(ProtocolUuid.randomString())
        call.send(RpcPackets.encodeCallStart("fendarel.protocol.ServerConsoleExecuteService", "Execute", RpcPayloadCompression.createPayload(request.toByteArray(), null)))
        // Reads a single reply packet and returns its decoded payload. A missing payload fails the
        // test.
        return assertNotNull(RpcPayloadCompression.decodePayload(RpcPacket.parseFrom(call.readPacket()).callData.payload))
    }

    private fun payload(message: Message) =
        RpcPackets.encodeCallData(RpcPayloadCompression.createPayload(message.toByteArray(), null), false, ErrorCode.ERROR_CODE_UNSPECIFIED, "")
}
