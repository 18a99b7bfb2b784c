package com.fendarel.agent.bukkit

import com.fendarel.agent.bukkit.handler.PlayerDataHandler
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.PlayerDataListEvent
import com.fendarel.agent.proto.PlayerDataProfileEvent
import com.fendarel.agent.proto.PlayerDataProfileSubscribeParams
import com.fendarel.agent.proto.PlayerDataSubscribeParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.shared.store.AgentPaths
import com.fendarel.agent.stubs.bukkit.BukkitHost
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The plug-in on the Bukkit host stand-in, connecting to the dashboard stand-in on 127.0.0.1. */
class FendaRelBukkitTest {
    @TempDir
    lateinit var dir: Path
    private val dashboard = DashboardStandIn(0, listOf(KEY))
    private val port = dashboard.start()
    private val host = BukkitHost()
    private val dataFolder by lazy { dir.resolve("plugins/FendaRel") }

    @AfterEach
    fun stop() {
        host.stop()
        dashboard.stop()
    }

    /** Points the plug-in (and its update checks) at the dashboard stand-in, then enables it. */
    private fun start(agentKey: String) {
        Files.createDirectories(dataFolder)
        Files.writeString(
            dataFolder.resolve("config.yml"),
            "agentKey: '$agentKey'\nsignalingUrl: ws://127.0.0.1:$port/ws\nupdateServerUrl: http://127.0.0.1:$port/updates\n",
        )
        host.start(dataFolder.toFile())
    }

    private fun registered() = dashboard.agents().mapNotNull { it.server?.serverInfo }.firstOrNull()

    private fun awaitTrue(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting until $what" }
            Thread.sleep(50)
        }
    }

    @Test
    fun `without a key the plug-in enables and opens nothing, and install connects it`() {
        start(agentKey = "")

        assertTrue(host.plugin.isEnabled)
        assertFalse(Files.exists(AgentPaths.resolveStateDbPath(dataFolder.resolve("config.yml"))))
        host.command("fendarel install $KEY")

        awaitTrue("the agent registered") { registered() != null }
        assertTrue(Files.readString(dataFolder.resolve("config.yml")).contains(KEY))
    }

    @Test
    fun `the dashboard's console command runs on the server console`() {
        val ran = CopyOnWriteArrayList<String>()
        host.getCommandMap().register("test", object : Command("probe", listOf()) {
            override fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
                ran += "${sender.name}: ${args.joinToString(" ")}"
                return true
            }

            override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>) = listOf<String>()
        })
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }

        dashboard.command("console probe hello")

        assertEquals(listOf("CONSOLE: hello"), ran)
    }

    @Test
    fun `a plug-in enabled without its integration's classes adds nothing, before or after a reload`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        val capabilities = registered()!!.capabilitiesList

        host.enable("Vault")
        dashboard.agents().forEach { it.server?.serverInfo = null }
        host.command("fendarel reload")
        awaitTrue("the agent registered again") { registered() != null }

        assertEquals(capabilities, registered()!!.capabilitiesList)
        assertFalse(Capability.CAPABILITY_VAULT_ECONOMY in capabilities)
    }

    @Test
    fun `player data lists a joined player and reads its profile`() {
        start(agentKey = "")
        val player = host.join("Steve")
        val dispatcher = RpcServiceDispatcher(RpcStreamManager())
        PlayerDataHandler(BukkitSchedulerBridge(host.plugin, FoliaLib(host.plugin)), null).register(dispatcher)
        val browser = TestBrowser(
            dispatcher,
            RpcAction.RPC_ACTION_PLAYERDATA_SUBSCRIBE,
            RpcAction.RPC_ACTION_PLAYERDATA_PROFILE_SUBSCRIBE,
        )

        val list = browser.open("fendarel.protocol.PlayerDataService", "Subscribe", PlayerDataSubscribeParams.getDefaultInstance())
        val listed = PlayerDataListEvent.parseFrom(browser.next(list)).snapshot.playersList.single()
        val profileRequest = PlayerDataProfileSubscribeParams.newBuilder().setUuid(ProtocolUuid.toMessage(player.uniqueId)).build()
        val profile = PlayerDataProfileEvent.parseFrom(
            browser.next(browser.open("fendarel.protocol.PlayerDataService", "SubscribeProfile", profileRequest)),
        ).snapshot
        dispatcher.shutdown()

        assertEquals("Steve" to true, listed.name to listed.isOnline)
        assertEquals("world", profile.online.world)
        assertEquals(player.getStatistic(org.bukkit.Statistic.DEATHS), profile.stats.deaths)
    }

    @Test
    fun `disable closes the connection and every thread the plug-in started`() {
        val before = agentThreads()
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }

        host.stop()

        awaitTrue("the connection closed") { dashboard.agents().isEmpty() }
        awaitTrue("the plug-in's threads ended, left: ${agentThreads() - before}") { (agentThreads() - before).isEmpty() }
    }

    @Test
    @Order(140)
    fun `a browser peer follows a folder, writes a file there, sees it listed and reads it back`() {
        val folder = filesPeer()
        assertTrue(Capability.CAPABILITY_FILE_ACL in registered()!!.capabilitiesList)
        val watch = call("FileService ListSubscribe", """{"path":"$folder"}""")
        val file = folder.resolve("hello.txt")

        assertTrue("OPERATION_STATUS_OK" in call("FileService Write", """{"locator":{"path":"$file"},"data":"aGVsbG8="}"""))

        val watchId = watch.substringAfter("call ").substringBefore(' ')
        awaitTrue("the change on the subscription") {
            dashboard.output.any { it.startsWith("call $watchId reply") && "\"changed\":{\"name\":\"hello.txt\"" in it }
        }
        assertTrue(""""name":"hello.txt","size":"5"""" in call("FileService List", """{"path":"$folder"}"""))
        assertTrue(""""data":"aGVsbG8="""" in call("FileService Read", """{"locator":{"path":"$file"},"length":100}"""))
    }

    @Test
    @Order(141)
    fun `a browser peer uploads a file in two chunks and downloads it, and leaving drops an unfinished upload`() {
        val folder = filesPeer()
        val file = folder.resolve("up.txt")
        val upload = call("FileTransferService UploadBegin", """{"path":"$file"}""").substringAfter("reply: ")
        call("FileTransferService UploadChunk", """{"transfer":$upload,"data":"aGVs"}""")
        call("FileTransferService UploadChunk", """{"transfer":$upload,"data":"bG8="}""")

        assertTrue("OPERATION_STATUS_OK" in call("FileTransferService UploadFinish", upload))
        val download = call("FileTransferService DownloadBegin", """{"path":"$file"}""").substringAfter("reply: ")
        assertTrue(call("FileTransferService DownloadChunk", download).endsWith("""reply: {"data":"aGVsbG8="}"""))
        assertTrue(call("FileTransferService DownloadChunk", download).endsWith("reply: {}"))

        val unfinished = call("FileTransferService UploadBegin", """{"path":"${folder.resolve("left.txt")}"}""").substringAfter("reply: ")
        call("FileTransferService UploadChunk", """{"transfer":$unfinished,"data":"aGVs"}""")
        dashboard.command("peer leave")
        awaitTrue("the unfinished upload dropped") { Files.list(folder).use { it.toList() } == listOf(file) }
    }

    /** Enables the plug-in and joins a browser peer granted every FS_* action; returns an empty folder. */
    private fun filesPeer(): Path {
        start(KEY)
        awaitTrue("the signaling stream") { dashboard.output.any { it.startsWith("signaling stream open") } }
        dashboard.command("peer join " + RpcAction.values().filter { it.name.startsWith("RPC_ACTION_FS_") }.joinToString(" "))
        awaitTrue("the browser's data channel") { "browser peer data channel open" in dashboard.output }
        return Files.createDirectories(dir.resolve("files"))
    }

    /** The browser peer's call's first reply or failure, as the dashboard prints it. */
    private fun call(method: String, json: String): String {
        val before = dashboard.output.size
        dashboard.command("call $method $json")
        val id = dashboard.output.drop(before).firstNotNullOf { Regex("^call (\\S+): ").find(it)?.groupValues?.get(1) }
        var reply: String? = null
        awaitTrue("a reply to $method") {
            reply = dashboard.output.firstOrNull { it.startsWith("call $id reply") || it.startsWith("call $id failed") }
            reply != null
        }
        return reply!!
    }

    private fun agentThreads(): Set<Thread> =
        Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.contains("fendarel", ignoreCase = true) }.toSet()

    private companion object {
        const val KEY = "test-agent-key"
    }
}
