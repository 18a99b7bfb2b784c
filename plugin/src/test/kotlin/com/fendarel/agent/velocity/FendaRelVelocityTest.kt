package com.fendarel.agent.velocity

import com.fendarel.agent.proto.ConsoleCommandResult
import com.fendarel.agent.proto.ConsoleExecuteParams
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistorySubscribeEvent
import com.fendarel.agent.proto.ConsoleServiceRpc
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.ConsoleSubscribeParams
import com.fendarel.agent.proto.EventsServiceRpc
import com.fendarel.agent.proto.EventsSubscribeEvent
import com.fendarel.agent.proto.EventsSubscribeParams
import com.fendarel.agent.proto.PlayerListEvent
import com.fendarel.agent.proto.PlayerListResult
import com.fendarel.agent.proto.PlayersServiceRpc
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerServiceRpc
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.log.LogCollector
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import com.fendarel.agent.stubs.velocity.VelocityHost
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.path.readText
import kotlin.io.path.walk
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/**
 * The plug-in on the Velocity host stand-in against the dashboard stand-in and an update server on 127.0.0.1, in the
 * order a new user goes. One proxy for the class: as on a real proxy, the log collector attaches once a JVM. Browser
 * peers are played by [TestBrowser] on the dispatcher the plug-in registered its services on.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
@Timeout(60)
class FendaRelVelocityTest {
    private lateinit var dataDir: Path
    private val dashboard = DashboardStandIn(0, listOf("good-key"))
    /**
     * Counts only requests for latest.properties; test 4 expects exactly one.
     */
    private val manifestReads = AtomicInteger()
    /**
     * Answers every path with 200: the manifest for latest.properties, otherwise the three-byte
     * body "jar".
     */
    private val updates = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/updates/") { exchange ->
            val manifest = exchange.requestURI.path.endsWith("latest.properties")
            if (manifest) manifestReads.incrementAndGet()
            // Version 9.9.9 is newer than whatever the plug-in runs, and the Velocity file is
            // named so that the download log reads "Downloaded FendaRel v9.9.9".
            val body = (if (manifest) "version=9.9.9\nfile.FendaRel-Velocity-9.9.9.jar=velocity.jar\n" else "jar").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val host = VelocityHost()

    @BeforeAll
    fun start(@TempDir dir: Path) {
        dataDir = dir.resolve("plugins/fendarel")
        val port = dashboard.start()
        Files.createDirectories(dataDir)
        // The config has the signaling and update URLs but no agentKey, which is the state the
        // first test checks.
        Files.writeString(
            dataDir.resolve("config.yml"),
            "signalingUrl: ws://127.0.0.1:$port/ws\nupdateServerUrl: http://127.0.0.1:${updates.address.port}/updates\n",
        )
        host.start(dataDir)
    }

    @AfterAll
    fun stop() {
        host.stop()
        dashboard.stop()
        updates.stop(0)
    }

    /**
     * Searches the whole collector history for the text, so any line logged earlier in the class
     * also matches.
     */
    private fun logged(text: String) = LogCollector.GLOBAL_INSTANCE.getHistory(Int.MAX_VALUE).any { text in it.message }

    /**
     * Each signaling stream that opens adds one line starting with this text to the dashboard's
     * output; install expects 1 and reload expects 2.
     */
    private fun connections() = dashboard.output.count { it.startsWith("signaling stream open") }

    private fun eventually(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    private fun browser(vararg actions: RpcAction): TestBrowser {
        // Reads the plug-in's private dispatcher field by reflection, so that browser calls reach
        // the services the plug-in registered itself.
        val dispatcher = FendaRelVelocity::class.java.getDeclaredField("dispatcher").apply { isAccessible = true }
        return TestBrowser(dispatcher.get(host.plugin) as RpcServiceDispatcher, *actions)
    }

    @Test
    @Order(1)
    fun `without a key the plug-in warns and stays off the dashboard`() {
        // Start-up with no key must log the install hint and must not produce an "agent connected"
        // line on the dashboard.
        assertTrue(logged("FendaRel agent not configured. Run 'fendarel install <agentKey>'"))
        assertEquals(0, dashboard.output.count { it.startsWith("agent connected") })
    }

    @Test
    @Order(2)
    fun `a wrong key is written and refused by the dashboard`() {
        // The command's return value is true; the key is then looked for in config.yml.
        assertTrue(host.command("fendarel install wrong-key"))
        assertTrue("agentKey: wrong-key" in dataDir.resolve("config.yml").readText())
        // The refusal is asynchronous, so the log is polled.
        eventually("the refusal") { logged("[signaling] Authentication failed: Unknown agent key") }
    }

    @Test
    @Order(3)
    fun `install writes the key and connects`() {
        assertTrue(host.command("fendarel install good-key"))
        assertTrue("agentKey: good-key" in dataDir.resolve("config.yml").readText())
        // One signaling stream open so far; the refused key did not produce one.
        eventually("the registration and signaling stream") { connections() == 1 }
        assertTrue(logged("FendaRel agent installed and connected."))
    }

    @Test
    @Order(4)
    fun `the dashboard's console command runs fendarel update, which queues a check and downloads`() {
        // Sent through the dashboard, so the command reaches the plug-in over the signaling
        // connection.
        dashboard.command("console fendarel update")

        assertTrue(dashboard.output.any { it.startsWith("console reply from") && "Command dispatched" in it })
        eventually("the download") { logged("Downloaded FendaRel v9.9.9") }
        assertTrue(logged("Queued an immediate FendaRel update check."))
        // Exactly one manifest read, so only the queued check asked the update server.
        assertEquals(1, manifestReads.get())
    }

    @Test
    @Order(5)
    fun `a browser peer reads the console history, runs a command and sees its output on the stream`() {
        // The browser's grant covers only the three console actions used below.
        val browser = browser(RpcAction.RPC_ACTION_CONSOLE_HISTORY, RpcAction.RPC_ACTION_CONSOLE_EXECUTE, RpcAction.RPC_ACTION_CONSOLE_SUBSCRIBE)
        val history = ConsoleHistorySubscribeEvent.parseFrom(
            browser.next(browser.open(ConsoleServiceRpc.SERVICE_NAME, "SubscribeHistory", ConsoleHistoryParams.newBuilder().setQuery("installed and connected").build())),
        )
        // Both installs, the refused one included, in the stored history.
        assertEquals(2, history.snapshot.entriesCount)
        // Asks for 0 lines of backlog; the first event is still a snapshot.
        val live = browser.open(ConsoleServiceRpc.SERVICE_NAME, "Subscribe", ConsoleSubscribeParams.newBuilder().setLines(0).build())
        assertTrue(ConsoleSubscribeEvent.parseFrom(browser.next(live)).hasSnapshot())

        val result = ConsoleExecuteResult.parseFrom(
            browser.unary(ConsoleServiceRpc.SERVICE_NAME, "Execute", ConsoleExecuteParams.newBuilder().setCommand("fendarel update").build()),
        )

        assertEquals(ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS, result.commandResult)
        // Reads live lines until one mentions the update check started by Execute. Only the class
        // @Timeout stops this loop if no such line arrives.
        while (true) {
            if ("update check" in ConsoleSubscribeEvent.parseFrom(browser.next(live)).line.message) break
        }
    }

    @Test
    @Order(6)
    fun `a join reaches the event feed, the player list and the server info, and an admin hears of the download`() {
        // Grants the event, player list, player push and server info actions.
        val browser = browser(RpcAction.RPC_ACTION_EVENTS_SUBSCRIBE, RpcAction.RPC_ACTION_PLAYERS_LIST, RpcAction.RPC_ACTION_PLAYERS_SUBSCRIBE, RpcAction.RPC_ACTION_SERVER_INFO)
        val events = browser.open(EventsServiceRpc.SERVICE_NAME, "Subscribe", EventsSubscribeParams.getDefaultInstance())
        assertTrue(EventsSubscribeEvent.parseFrom(browser.next(events)).hasSnapshot())
        val pushes = browser.open(PlayersServiceRpc.SERVICE_NAME, "Subscribe", Empty.getDefaultInstance())
        // The player push snapshot is empty before anyone joins.
        assertEquals(0, PlayerListEvent.parseFrom(browser.next(pushes)).snapshot.playersCount)

        // Before the reload, which starts a new update checker that has downloaded nothing.
        host.join("Alex", "fendarel.admin")

        // The event read after the snapshot must be Alex's join.
        assertEquals("Alex", EventsSubscribeEvent.parseFrom(browser.next(events)).item.playerJoin.player)
        val players = PlayerListResult.parseFrom(browser.unary(PlayersServiceRpc.SERVICE_NAME, "List", Empty.getDefaultInstance()))
        assertEquals(listOf("Alex"), players.playersList.map { it.name })
        // The join is pushed with the backend the player is on.
        assertEquals("lobby", PlayerListEvent.parseFrom(browser.next(pushes)).snapshot.playersList.single().world)
        // Info counts the one player online.
        assertEquals(1, ServerInfo.parseFrom(browser.unary(ServerServiceRpc.SERVICE_NAME, "Info", Empty.getDefaultInstance())).onlinePlayers)
        // Alex joins with fendarel.admin, and the notice about the 9.9.9 download is sent to him
        // as a message.
        eventually("the update notice") { host.output.any { it.startsWith("[to Alex] [FendaRel] v9.9.9 has been downloaded") } }
    }

    @Test
    @Order(7)
    fun `a player's login code gets the dashboard's answer and a missing code its message`() {
        dashboard.command("login-code AB12X")
        val steve = host.join("Steve")

        // The code is typed in lowercase and the answer is still expected, so the code is matched
        // without regard to case.
        host.execute(steve, "fendarel login ab12x")
        // Without a code the command is rejected with the host's syntax message.
        host.execute(steve, "fendarel login")

        eventually("the dashboard's answer") { "[to Steve] [FendaRel] Signed in as Steve" in host.output }
        assertTrue(host.output.any { it.startsWith("[to Steve] Invalid command syntax") })
    }

    @Test
    @Order(8)
    fun `fendarel reload reconnects`() {
        assertTrue(host.command("fendarel reload"))
        // The reload opens a second signaling stream, so the count reaches 2.
        eventually("a new signaling stream") { connections() == 2 }
        assertTrue(logged("FendaRel agent reloaded."))
    }

    @Test
    @Order(9)
    fun `shutdown disconnects and closes the stores`() {
        // Counts the disconnect lines already on the dashboard, so that only a new one is waited
        // for.
        val disconnects = dashboard.output.count { "disconnected" in it }

        // Stops the host that @AfterAll stops again at the end of the class.
        host.stop()

        eventually("the disconnect") { dashboard.output.count { "disconnected" in it } > disconnects }
        // SQLite removes a database's write-ahead log when its last connection closes.
        assertEquals(emptyList(), dataDir.walk().filter { it.toString().endsWith("-wal") }.toList())
    }
}
