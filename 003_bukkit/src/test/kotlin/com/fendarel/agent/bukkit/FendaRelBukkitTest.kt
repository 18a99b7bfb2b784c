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
import com.fendarel.agent.stubs.bukkit.FactionsStandIn
import com.fendarel.agent.stubs.bukkit.VaultStandIn
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import dev.kitteh.factions.permissible.Role
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import net.milkbowl.vault.economy.Economy
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.plugin.ServicePriority
import org.junit.jupiter.api.AfterEach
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
    fun `an integration whose provider is missing is left out, and is tried again when another plug-in enables`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        host.enable("Vault")
        val vault = host.getPluginManager().getPlugin("Vault") as VaultStandIn
        host.getServicesManager().unregisterAll(vault)
        dashboard.agents().forEach { it.server?.serverInfo = null }
        host.command("fendarel reload")
        awaitTrue("the agent registered again") { registered() != null }
        assertFalse(Capability.CAPABILITY_VAULT_ECONOMY in registered()!!.capabilitiesList)

        host.getServicesManager().register(Economy::class.java, vault.economy, vault, ServicePriority.Normal)
        host.enable("Chunky")
        joinBrowserPeer(RpcAction.RPC_ACTION_VAULT_LOOKUP)

        assertContains(call("VaultService", "Lookup", """{"uuid": {"value": "${host.join("Steve").uniqueId}"}}"""), "\"balance\":100.0")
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
    fun `Vault, EssentialsX, Chunky and FactionsUUID serve a browser peer and show in the server info`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        val steve = host.join("Steve").uniqueId
        listOf("Vault", "Essentials", "Chunky", "FactionsUUID").forEach(host::enable)
        (host.getPluginManager().getPlugin("FactionsUUID") as FactionsStandIn).let { it.join(steve, it.founders, Role.MODERATOR) }
        dashboard.agents().forEach { it.server?.serverInfo = null }
        host.command("fendarel reload")
        awaitTrue("the agent registered again") { registered() != null }
        joinBrowserPeer(
            RpcAction.RPC_ACTION_VAULT_LOOKUP, RpcAction.RPC_ACTION_ESSENTIALS_LOOKUP, RpcAction.RPC_ACTION_ESSENTIALS_WARPS,
            RpcAction.RPC_ACTION_CHUNKY_START, RpcAction.RPC_ACTION_CHUNKY_STATUS, RpcAction.RPC_ACTION_FACTIONS_PLAYER,
            RpcAction.RPC_ACTION_FACTIONS_LAND,
        )
        val player = """{"uuid": {"value": "$steve"}}"""

        assertTrue(
            registered()!!.capabilitiesList.containsAll(
                listOf(
                    Capability.CAPABILITY_VAULT_ECONOMY, Capability.CAPABILITY_ESSENTIALSX, Capability.CAPABILITY_CHUNKY_TASKS,
                    Capability.CAPABILITY_FACTIONSUUID,
                ),
            ),
        )
        assertContains(call("VaultService", "Lookup", player), "\"currency\":\"coins\"")
        assertContains(call("EssentialsService", "Lookup", player), "reply: {}")
        assertContains(call("EssentialsService", "Warps"), "\"spawn\"")
        assertContains(call("ChunkyService", "Start", """{"world": "world", "radius": 5000}"""), "OPERATION_STATUS_OK")
        assertContains(call("ChunkyService", "Status"), "\"running\":true")
        assertContains(call("FactionsService", "Player", player), "\"role\":\"MODERATOR\"")
        assertContains(call("FactionsService", "Land", """{"world": "world", "radius": 1}"""), "\"chunkX\":1")
    }

    /** Joins the dashboard's browser peer to the agent, granted [actions], once the agent's signaling stream is open. */
    private fun joinBrowserPeer(vararg actions: RpcAction) {
        awaitTrue("the signaling stream opened") { dashboard.agents().any { it.signalingOpen } }
        dashboard.command("peer join ${actions.joinToString(" ")}")
        awaitTrue("the browser peer's data channel opened") { dashboard.output.any { "browser peer data channel open" in it } }
    }

    /** The browser peer's call of a `fendarel.protocol` service: its first reply or its failure. */
    private fun call(service: String, method: String, json: String = "{}"): String {
        val from = dashboard.output.size
        dashboard.command("call $service $method $json")
        awaitTrue("$service/$method answered") { dashboard.output.drop(from).any { " reply: " in it || " failed: " in it } }
        return dashboard.output.drop(from).first { " reply: " in it || " failed: " in it }
    }

    private fun agentThreads(): Set<Thread> =
        Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.contains("fendarel", ignoreCase = true) }.toSet()

    private companion object {
        const val KEY = "test-agent-key"
    }
}
