/*
 * Builds an AbstractPushPlayerListHandler over plain name strings, registers it on a dispatcher
 * and reaches it through a TestBrowser. It checks that the subscription sends a fresh snapshot
 * after each join and each leave. It also checks that the List call carries the origin from the
 * enricher while publicStatusPlayers leaves it out. join and leave change the online list before
 * broadcasting, so each broadcast sees the new membership.
 */
package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.proto.PlayerListEvent
import com.fendarel.agent.proto.PlayerListResult
import com.fendarel.agent.proto.PlayersServiceRpc
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

@Timeout(30)
class PushPlayerListHandlerTest {
    private val streams = RpcStreamManager()
    private val dispatcher = RpcServiceDispatcher(streams)

    /** A platform whose players are names; join and leave fire the update as the platform events do. */
    private val handler = object : AbstractPushPlayerListHandler<String>(streams) {
        // The online players; players() returns this list itself.
        val online = CopyOnWriteArrayList<String>()

        fun join(name: String) = online.add(name).also { broadcastPlayerUpdate() }

        fun leave(name: String) = online.remove(name).also { broadcastPlayerUpdate() }

        override fun players(): Iterable<String> = online

        // nameUUIDFromBytes derives the uuid from the name, so the same name always gets the same
        // uuid.
        override fun playerUuid(player: String) = UUID.nameUUIDFromBytes(player.toByteArray()).toString()

        override fun playerName(player: String) = player

        override fun buildPlayerInfo(player: String, uuid: String, name: String): PlayerInfo.Builder =
            PlayerInfo.newBuilder().setUuid(ProtocolUuid.toMessage(uuid)).setName(name)
    }

    @AfterEach
    fun stop() {
        handler.shutdown()
        dispatcher.shutdown()
    }

    @Test
    fun `the players list and its subscription follow a join and a leave, with origins for the dashboard only`() {
        handler.register(dispatcher)
        // The enricher returns the same origin for every player.
        handler.setOriginEnricher { "play.example.net" }
        val browser = TestBrowser(dispatcher, RpcAction.RPC_ACTION_PLAYERS_LIST, RpcAction.RPC_ACTION_PLAYERS_SUBSCRIBE)
        val subscription = browser.open(PlayersServiceRpc.SERVICE_NAME, "Subscribe", Empty.getDefaultInstance())
        // Reads the subscription's next event and returns the names in its snapshot.
        fun nextNames() = PlayerListEvent.parseFrom(browser.next(subscription)).snapshot.playersList.map { it.name }

        // The first event is the initial snapshot, taken while no one is online.
        assertEquals(emptyList(), nextNames())
        handler.join("Alex")
        assertEquals(listOf("Alex"), nextNames())
        val listed = PlayerListResult.parseFrom(browser.unary(PlayersServiceRpc.SERVICE_NAME, "List", Empty.getDefaultInstance()))
        // The List result carries the enricher's origin as rawHost.
        assertEquals("play.example.net", listed.playersList.single().rawHost)
        // The public status players are built without rawHost.
        assertFalse(handler.publicStatusPlayers().single().hasRawHost())
        handler.leave("Alex")
        // After the leave the next snapshot is empty again.
        assertEquals(emptyList(), nextNames())
    }
}
