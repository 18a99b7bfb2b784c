package com.fendarel.agent.shared.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ChunkyEvent
import com.fendarel.agent.proto.ChunkyStartParams
import com.fendarel.agent.proto.ChunkyStatus
import com.fendarel.agent.proto.ChunkyWorldParams
import com.fendarel.agent.proto.EssentialsUserEvent
import com.fendarel.agent.proto.FactionsLandParams
import com.fendarel.agent.proto.FactionsPlayer
import com.fendarel.agent.proto.IntegrationPlayerParams
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.VaultBalance
import com.fendarel.agent.proto.VaultBalanceEvent
import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.stubs.bukkit.BukkitHost
import com.fendarel.agent.stubs.bukkit.ChunkyStandIn
import com.fendarel.agent.stubs.bukkit.EssentialsStandIn
import com.fendarel.agent.stubs.bukkit.VaultStandIn
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The Vault, EssentialsX, Chunky and FactionsUUID handlers against their stand-ins on the Bukkit host stand-in. */
class BukkitIntegrationHandlersTest {
    @TempDir
    lateinit var dir: Path
    private val host = BukkitHost()
    private val dispatcher = RpcServiceDispatcher(RpcStreamManager())
    /**
     * Lazy, so the bridge is built only on first use inside a test, after start has run
     * host.start.
     */
    private val bridge by lazy { BukkitSchedulerBridge(host.plugin, FoliaLib(host.plugin)) }
    /**
     * The first read joins Steve to the host, so every test that uses steve has him online.
     */
    private val steve by lazy { host.join("Steve").uniqueId }

    @BeforeEach
    fun start() {
        val dataFolder = Files.createDirectories(dir.resolve("plugins/FendaRel"))
        // config.yml is written before host.start, so the folder already holds it when the host
        // starts.
        Files.writeString(dataFolder.resolve("config.yml"), "agentKey: ''\n")
        host.start(dataFolder.toFile())
    }

    @AfterEach
    fun stop() {
        dispatcher.shutdown()
        host.stop()
    }

    private fun browser(vararg actions: RpcAction) = TestBrowser(dispatcher, *actions)
    private fun player(uuid: UUID) = IntegrationPlayerParams.newBuilder().setUuid(ProtocolUuid.toMessage(uuid)).build()
    private fun world(name: String) = ChunkyWorldParams.newBuilder().setWorld(name).build()
    private inline fun <reified T> plugin(name: String) = host.getPluginManager().getPlugin(name) as T

    @Test
    fun `each register answers false while its plug-in or provider is missing`() {
        // No plug-in is enabled yet, so all four register calls must answer false.
        assertFalse(VaultHandler.register(dispatcher, bridge))
        assertFalse(EssentialsHandler.register(dispatcher, host.plugin, bridge))
        assertFalse(ChunkyHandler.register(dispatcher, bridge))
        assertFalse(FactionsHandler.register(dispatcher, bridge))
    }

    @Test
    fun `Vault Subscribe sends the balance, then again when it changes, and a player who left keeps it while one never seen has none`() {
        host.enable("Vault")
        assertTrue(VaultHandler.register(dispatcher, bridge))
        val browser = browser(RpcAction.RPC_ACTION_VAULT_SUBSCRIBE, RpcAction.RPC_ACTION_VAULT_LOOKUP)
        // open returns a stream handle, and next blocks for that stream's next message.
        val stream = browser.open("fendarel.protocol.VaultService", "Subscribe", player(steve))

        assertEquals(100.0, VaultBalanceEvent.parseFrom(browser.next(stream)).snapshot.balance)
        plugin<VaultStandIn>("Vault").balances[steve] = 42.5
        assertEquals(42.5, VaultBalanceEvent.parseFrom(browser.next(stream)).snapshot.balance)

        host.leave("Steve")
        // After Steve leaves, Lookup still answers his last balance, 42.5.
        assertEquals(42.5, VaultBalance.parseFrom(browser.unary("fendarel.protocol.VaultService", "Lookup", player(steve))).balance)
        // A random UUID never joined the host, so Lookup is NOT_FOUND.
        val unknown = assertFailsWith<IllegalStateException> { browser.unary("fendarel.protocol.VaultService", "Lookup", player(UUID.randomUUID())) }
        assertContains(unknown.message!!, "ERROR_CODE_NOT_FOUND")
    }

    @Test
    fun `Essentials Subscribe sends the user again when Essentials reports a change, however often the agent registered`() {
        host.enable("Essentials")
        // A reload registers again; the events must still reach the stream.
        assertTrue(EssentialsHandler.register(RpcServiceDispatcher(RpcStreamManager()), host.plugin, bridge))
        assertTrue(EssentialsHandler.register(dispatcher, host.plugin, bridge))
        val browser = browser(RpcAction.RPC_ACTION_ESSENTIALS_SUBSCRIBE)
        val stream = browser.open("fendarel.protocol.EssentialsService", "Subscribe", player(steve))
        // The opening snapshot shows Steve not AFK.
        assertFalse(EssentialsUserEvent.parseFrom(browser.next(stream)).snapshot.afk)

        plugin<EssentialsStandIn>("Essentials").setAfk(steve, true)
        assertTrue(EssentialsUserEvent.parseFrom(browser.next(stream)).snapshot.afk)
        plugin<EssentialsStandIn>("Essentials").setHome(steve, "base")
        assertEquals(listOf("base"), EssentialsUserEvent.parseFrom(browser.next(stream)).snapshot.homesList)
    }

    @Test
    fun `a Chunky task is paused and continued, and one already running is not continued`() {
        host.enable("Chunky")
        assertTrue(ChunkyHandler.register(dispatcher, bridge))
        val browser = browser(
            RpcAction.RPC_ACTION_CHUNKY_START, RpcAction.RPC_ACTION_CHUNKY_PAUSE, RpcAction.RPC_ACTION_CHUNKY_CONTINUE,
            RpcAction.RPC_ACTION_CHUNKY_STATUS,
        )
        // act sends one lifecycle method for world "world" and returns only the outcome's status.
        fun act(method: String) = OperationOutcome.parseFrom(browser.unary("fendarel.protocol.ChunkyService", method, world("world"))).status
        // single fails unless Status lists exactly one task for "world".
        fun running() = ChunkyStatus.parseFrom(browser.unary("fendarel.protocol.ChunkyService", "Status", Empty.getDefaultInstance()))
            .tasksList.single { it.world == "world" }.running
        browser.unary("fendarel.protocol.ChunkyService", "Start", ChunkyStartParams.newBuilder().setWorld("world").setRadius(5000.0).build())

        assertEquals(OperationStatus.OPERATION_STATUS_OK, act("Pause"))
        assertFalse(running())
        assertEquals(OperationStatus.OPERATION_STATUS_OK, act("Continue"))
        assertTrue(running())
        // Continuing a task that is already running is reported as FAILED, not thrown as an error.
        assertEquals(OperationStatus.OPERATION_STATUS_FAILED, act("Continue"))
    }

    @Test
    fun `Chunky Subscribe sends the status, then a task's progress until it completes`() {
        host.enable("Chunky")
        assertTrue(ChunkyHandler.register(dispatcher, bridge))
        val browser = browser(RpcAction.RPC_ACTION_CHUNKY_SUBSCRIBE, RpcAction.RPC_ACTION_CHUNKY_START)
        val stream = browser.open("fendarel.protocol.ChunkyService", "Subscribe", Empty.getDefaultInstance())
        // The opening snapshot lists tasks for both worlds in this order.
        assertEquals(listOf("world", "world_nether"), ChunkyEvent.parseFrom(browser.next(stream)).snapshot.tasksList.map { it.world })

        // A radius of 16 is small. The next event on the stream is progress for world_nether
        // marked complete.
        browser.unary("fendarel.protocol.ChunkyService", "Start", ChunkyStartParams.newBuilder().setWorld("world_nether").setRadius(16.0).build())

        val progress = ChunkyEvent.parseFrom(browser.next(stream)).progress
        assertEquals("world_nether" to true, progress.world to progress.complete)
    }

    @Test
    fun `a player without a faction has none, an unknown player is not found, and a missing UUID or land past the radius limit is refused`() {
        host.enable("FactionsUUID")
        assertTrue(FactionsHandler.register(dispatcher, bridge))
        val browser = browser(RpcAction.RPC_ACTION_FACTIONS_PLAYER, RpcAction.RPC_ACTION_FACTIONS_LAND)

        val factionless = FactionsPlayer.parseFrom(browser.unary("fendarel.protocol.FactionsService", "Player", player(steve)))
        // A random UUID that never joined the host.
        val unknown = assertFailsWith<IllegalStateException> { browser.unary("fendarel.protocol.FactionsService", "Player", player(UUID.randomUUID())) }
        val noUuid = assertFailsWith<IllegalStateException> {
            // The default instance sets no UUID at all.
            browser.unary("fendarel.protocol.FactionsService", "Player", IntegrationPlayerParams.getDefaultInstance())
        }
        val tooFar = assertFailsWith<IllegalStateException> {
            // One past MAX_LAND_RADIUS is the smallest radius the handler must refuse.
            browser.unary("fendarel.protocol.FactionsService", "Land", FactionsLandParams.newBuilder().setWorld("world").setRadius(FactionsHandler.MAX_LAND_RADIUS + 1).build())
        }

        // A player with no faction comes back with neither field set, rather than as an error.
        assertEquals(false to false, factionless.hasFaction() to factionless.hasRole())
        assertContains(unknown.message!!, "ERROR_CODE_NOT_FOUND")
        assertContains(noUuid.message!!, "ERROR_CODE_INVALID_ARGUMENT")
        assertContains(tooFar.message!!, "ERROR_CODE_INVALID_ARGUMENT")
    }
}
