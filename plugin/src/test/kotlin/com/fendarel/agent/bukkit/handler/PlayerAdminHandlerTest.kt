/*
 * Runs the player-administration RPC handler against a Bukkit host with joined players. `start`
 * registers a fresh PlayerAdminHandler on an RPC dispatcher, so each test must call it before
 * opening a call. The tests then open calls through a TestBrowser by service method name. Replies
 * come back as RpcPacket frames. A refused or missing target is read from the status code in the
 * call data, and a profile subscription is read as a series of profile events on one streaming
 * call. Teardown shuts the dispatcher down before the host stops.
 */
package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.InventorySlot
import com.fendarel.agent.proto.PlayerAdminProfileEvent
import com.fendarel.agent.proto.PlayerAdminServiceRpc
import com.fendarel.agent.proto.PlayerAdminTarget
import com.fendarel.agent.proto.PlayerBanParams
import com.fendarel.agent.proto.PlayerSetInventorySlotParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.connection.FramedRpcCall
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.stubs.bukkit.BukkitHost
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The handler on the Bukkit host stand-in's fake players, without a dashboard. */
class PlayerAdminHandlerTest {
    private val host = BukkitHost()
    private val dispatcher = RpcServiceDispatcher(RpcStreamManager())
    /**
     * The browser is built with exactly the actions behind the four methods the tests open:
     * ProfileSubscribe, Heal, Ban and SetInventorySlot.
     */
    private val browser = TestBrowser(
        dispatcher,
        RpcAction.RPC_ACTION_PLAYERADMIN_PROFILE_SUBSCRIBE,
        RpcAction.RPC_ACTION_PLAYER_HEAL,
        RpcAction.RPC_ACTION_PLAYER_BAN,
        RpcAction.RPC_ACTION_PLAYER_SET_INVENTORY_SLOT,
    )

    @AfterEach
    fun stop() {
        // The dispatcher is shut down first, so calls it still serves, such as an open profile
        // stream, end while the host they act on is still running.
        dispatcher.shutdown()
        host.stop()
    }

    private fun start(dir: Path) {
        // The data folder sits under the JUnit temp dir, so each test starts from an empty plugin
        // folder.
        val dataFolder = Files.createDirectories(dir.resolve("plugins/FendaRel"))
        // A config.yml must exist in the data folder before host.start, because the plugin reads
        // it there.
        Files.writeString(dataFolder.resolve("config.yml"), "agentKey: ''\n")
        host.start(dataFolder.toFile())
        // `host.plugin` only exists after host.start, so the handler, its scheduler bridge and its
        // FoliaLib wrapper are built after the host is started.
        PlayerAdminHandler(BukkitSchedulerBridge(host.plugin, FoliaLib(host.plugin))).register(dispatcher)
    }

    /**
     * The method strings passed here must match the method names of the player-admin service.
     */
    private fun open(method: String, request: Message) = browser.open(PlayerAdminServiceRpc.SERVICE_NAME, method, request)

    /**
     * Reads only the first packet of the call, which is where a refused call carries its status
     * code.
     */
    private fun status(call: FramedRpcCall) = RpcPacket.parseFrom(call.readPacket()).callData.status.code

    /**
     * The name must belong to a player the host knows. The target carries only that player's UUID.
     */
    private fun target(name: String) = PlayerAdminTarget.newBuilder().setUuid(ProtocolUuid.toMessage(host.player(name).uniqueId)).build()

    @Test
    fun `an offline player is not found, a missing player id, an invalid slot or a ban that has already ended is refused`(@TempDir dir: Path) {
        start(dir)
        val steve = host.join("Steve")
        // A random UUID matches no joined player, so Heal on it is expected to give NOT_FOUND.
        val offline = PlayerAdminTarget.newBuilder().setUuid(ProtocolUuid.randomMessage()).build()
        // Builds a request to put 3 diamonds into the given slot of Steve's inventory.
        fun slot(slot: Int) = PlayerSetInventorySlotParams.newBuilder().setUuid(target("Steve").uuid)
            .setItem(InventorySlot.newBuilder().setSlot(slot).setMaterial("DIAMOND").setAmount(3)).build()
        // The expiry is set one second before now, so the ban would already be over.
        val pastBan = PlayerBanParams.newBuilder().setName("Steve").setExpiresAt(ProtoMetadata.timestamp(System.currentTimeMillis() - 1000)).build()

        assertEquals(ErrorCode.ERROR_CODE_NOT_FOUND, status(open("Heal", offline)))
        // The default target has no UUID set. The handler refuses it as INVALID_ARGUMENT, not as
        // NOT_FOUND.
        assertEquals(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, status(open("Heal", PlayerAdminTarget.getDefaultInstance())))
        // Slots run from 0 to size minus 1. For a size of 41, slot 41 is the first index past the
        // end.
        assertEquals(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, status(open("SetInventorySlot", slot(steve.inventory.size))))
        assertEquals(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, status(open("Ban", pastBan)))
        // None of the refused requests may have acted: Steve is still online and not banned.
        assertTrue(steve.isOnline)
        assertFalse(host.bans.isBanned("Steve"))
    }

    @Test
    fun `a ban with an expiry keeps it and removes the player while it lasts`(@TempDir dir: Path) {
        start(dir)
        val steve = host.join("Steve")
        val until = System.currentTimeMillis() + 3_600_000

        // The ban names "steve" while the entry is looked up as "Steve", so the ban is expected to
        // match the player name regardless of case.
        browser.next(open("Ban", PlayerBanParams.newBuilder().setName("steve").setExpiresAt(ProtoMetadata.timestamp(until)).build()))

        // The stored expiration must equal the requested time to the millisecond.
        assertEquals(until, host.bans.getBanEntry("Steve")?.expiration?.time)
        assertFalse(steve.isOnline)
    }

    @Test
    fun `a profile subscription sends each change and ends when its player leaves`(@TempDir dir: Path) {
        start(dir)
        // Health is lowered before subscribing, so the first snapshot shows 5.0.
        host.join("Steve").health = 5.0
        val stream = open("ProfileSubscribe", target("Steve"))
        // Each health() call reads the next event from the same stream.
        fun health() = PlayerAdminProfileEvent.parseFrom(browser.next(stream)).snapshot.health

        val first = health()
        // browser.next consumes the Heal reply. The stream's next event then shows full health,
        // 20.0.
        browser.next(open("Heal", target("Steve")))
        val healed = health()
        host.leave("Steve")

        assertEquals(5.0 to 20.0, first to healed)
        // The player leaving must end the stream with a complete packet, not an error.
        assertTrue(RpcPacket.parseFrom(stream.readPacket()).callData.hasComplete())
    }
}
