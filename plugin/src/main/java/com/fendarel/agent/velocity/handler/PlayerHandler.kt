package com.fendarel.agent.velocity.handler

import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.AbstractPushPlayerListHandler
import com.fendarel.agent.shared.util.SkinTextureHashResolver
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.connection.DisconnectEvent
import com.velocitypowered.api.event.player.ServerPostConnectEvent
import com.velocitypowered.api.proxy.Player
import com.velocitypowered.api.proxy.ProxyServer

/**
 * Velocity-specific player list handler.
 *
 * A player connected to a backend has that backend's name as its "world".
 */
class PlayerHandler(
    private val server: ProxyServer,
    streamManager: RpcStreamManager,
) : AbstractPushPlayerListHandler<Player>(streamManager) {

    /**
     * Any backend switch or disconnect re-pushes the whole list built from players(). A switch is
     * pushed once the proxy has made the new backend the player's current server, which it has not
     * yet done during ServerConnectedEvent.
     */
    @Subscribe
    fun onServerConnected(event: ServerPostConnectEvent) = broadcastPlayerUpdate()

    @Subscribe
    fun onDisconnect(event: DisconnectEvent) = broadcastPlayerUpdate()

    override fun players(): Iterable<Player> = server.allPlayers

    override fun playerUuid(player: Player): String = player.uniqueId.toString()

    override fun playerName(player: Player): String = player.username

    override fun buildPlayerInfo(player: Player, uuid: String, name: String): PlayerInfo.Builder {
        val infoBuilder = PlayerInfo.newBuilder()
            .setUuid(ProtocolUuid.toMessage(uuid))
            .setName(name)
            .setPing(player.ping.toInt())

        // The first profile property that resolves to a texture hash wins. If none resolves, the
        // skin hash stays unset.
        player.gameProfileProperties.asSequence()
            .mapNotNull { SkinTextureHashResolver.fromTexturesProperty(it.name, it.value) }
            .firstOrNull()
            ?.let(infoBuilder::setSkinTextureHash)

        // A player not yet on a backend gets no world.
        player.currentServer.ifPresent { conn ->
            // "world" = the current backend's name
            infoBuilder.setWorld(conn.serverInfo.name)
        }
        return infoBuilder
    }
}
