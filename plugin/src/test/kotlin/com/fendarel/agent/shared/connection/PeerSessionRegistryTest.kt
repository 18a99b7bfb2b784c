package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.handler.OAuthHistoryHandler
import com.fendarel.agent.shared.handler.VerificationHistoryHandler
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AgentStateStore.StoredOperationalEvent
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

@Timeout(60)
class PeerSessionRegistryTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Filled by the dashboard's print callback. A blocking queue lets the test wait with a timeout
     * instead of polling a list.
     */
    private val lines = LinkedBlockingQueue<String>()

    /** The next line the dashboard prints that contains [text]; lines before it are passed over. */
    private fun awaitLine(text: String): String {
        while (true) {
            // poll returns null after 20 s with no new line, and assertNotNull turns that into a
            // failure naming the awaited text. The class-level 60 s timeout still bounds the whole
            // test.
            val line = assertNotNull(lines.poll(20, TimeUnit.SECONDS), "no line with \"$text\"")
            if (text in line) return line
        }
    }

    @Test
    fun `a browser peer joins, reads the OAuth history, is denied what its grant lacks, and leaving ends the session`() {
        val dashboard = DashboardStandIn(0, listOf("peer-key")) { lines.put(it) }
        val port = dashboard.start()
        val streams = RpcStreamManager()
        val dispatcher = RpcServiceDispatcher(streams)
        val store = AgentStateStore.open(dir.resolve("state.sqlite3"))
        // The one stored event is of kind login.completed, which the List reply below must contain
        // exactly once.
        store.appendOAuthHistoryEvent(
            StoredOperationalEvent(
                UUID.randomUUID().toString(), "oauth", "login.completed", "success", null, null, null, "", null, null, null,
                null, null, null, null, 3_600_000L,
            ),
        )
        OAuthHistoryHandler(store).register(dispatcher)
        VerificationHistoryHandler(store).register(dispatcher)
        val disconnected = LinkedBlockingQueue<String>()
        val manager = ConnectionManager(FendaRelConfig().apply {
            agentKey = "peer-key"
            signalingUrl = "ws://127.0.0.1:$port/ws"
        }).apply {
            setServerInfoSupplier { ServerInfo.getDefaultInstance() }
            serviceDispatcher = dispatcher
            streamManager = streams
            // A blocking queue rejects null, so a null session id is recorded as "" and still
            // counts as a disconnect.
            addDisconnectListener { disconnected.put(it ?: "") }
            start()
        }
        try {
            awaitLine("signaling stream open")
            // The peer's grant holds only RPC_ACTION_OAUTH_HISTORY, which is why the verification
            // call below is denied.
            dashboard.command("peer join RPC_ACTION_OAUTH_HISTORY")
            // The session id is the word that follows "browser peer " up to the next space, for
            // example "abc" from "browser peer abc joined".
            val sessionId = awaitLine("browser peer ").substringAfter("browser peer ").substringBefore(' ')
            awaitLine("peerConnected")

            dashboard.command("call fendarel.protocol.OAuthHistoryService List {}")
            val reply = awaitLine(" reply: ")
            assertEquals(1, Regex("login\\.completed").findAll(reply).count(), reply)
            awaitLine(" complete")

            dashboard.command("call VerificationHistoryService List {}")
            awaitLine("failed: ERROR_CODE_PERMISSION_DENIED")

            // The browser sends peer_leave and closes its channel: the session ends once, whichever the agent sees first.
            dashboard.command("peer leave")
            assertEquals(sessionId, disconnected.poll(20, TimeUnit.SECONDS))
            awaitLine("peerDisconnected")
            // A second disconnect within 500 ms would mean the leave and the channel close each
            // ended the session.
            assertNull(disconnected.poll(500, TimeUnit.MILLISECONDS))
        } finally {
            manager.stop()
            dispatcher.shutdown()
            store.close()
            dashboard.stop()
        }
    }
}
