/*
 * Feeds Bukkit player join and quit events into the shared push-player-list handler and turns each
 * online Player into a PlayerInfo message. register subscribes this listener to Bukkit events
 * after the base registration, and shutdown unsubscribes it after the base shutdown. A join
 * broadcasts the update at once, while a quit defers it through the scheduler bridge. Snapshots
 * are wrapped in callSync, so the base class reads each player's fields through the bridge.
 */
package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.PlayerIdentity
import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.proto.WorldLocation
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.AbstractPushPlayerListHandler
import com.fendarel.agent.shared.util.SkinTextureHashResolver

import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

import kotlin.math.roundToLong

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin

class PlayerHandler(
    private val plugin: JavaPlugin,
    private val schedulerBridge: BukkitSchedulerBridge,
    streamManager: RpcStreamManager
) : Listener, AbstractPushPlayerListHandler<Player>(
    streamManager = streamManager
) {

    override fun register(dispatcher: RpcServiceDispatcher) {
        super.register(dispatcher)
        // This hooks up Bukkit events only after the base handler is registered, so a join never
        // broadcasts through an unregistered handler.
        Bukkit.getPluginManager().registerEvents(this, plugin)
    }

    override fun shutdown() {
        super.shutdown()
        // unregisterAll(this) drops this listener from every Bukkit handler list.
        HandlerList.unregisterAll(this)
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        broadcastPlayerUpdate()
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        // Bukkit still lists the leaving player as online during the quit event, so the broadcast
        // waits a tick so that the player is left out.
        schedulerBridge.runNextTickIfEnabled {
            broadcastPlayerUpdate()
        }
    }

    /**
     * Copying the players into a new list gives the base class a fixed list rather than Bukkit's
     * live collection.
     */
    override fun players(): Iterable<Player> = ArrayList(Bukkit.getOnlinePlayers())

    /**
     * The base snapshot calls the Player accessors below, so it runs inside callSync and returns
     * its list to the caller.
     */
    override fun snapshotPlayers(): List<PlayerSnapshot> = schedulerBridge.callSync {
        super.snapshotPlayers()
    }

    override fun playerUuid(player: Player): String = player.uniqueId.toString()

    override fun playerName(player: Player): String = player.name

    override fun buildPlayerInfo(player: Player, uuid: String, name: String): PlayerInfo.Builder {
        val protoUuid: Uuid = ProtocolUuid.toMessage(uuid)
        val infoBuilder: PlayerInfo.Builder = PlayerInfo.newBuilder()
            .setUuid(protoUuid)
            .setName(name)
            .setIdentity(
                PlayerIdentity.newBuilder()
                    .setUuid(protoUuid)
                    .setName(name)
                    .setDisplayName(player.displayName)
                    .build()
            )
            .setDisplayName(player.displayName)
            .setHealth(player.health)
            .setSaturation(player.saturation)
            .setWorld(player.world.name)
            .setGameMode(player.gameMode.name)
            .setIsOperator(player.isOp)

        // If reading the ping throws, the error is logged and the ping is left unset, while the
        // rest of the info is still sent.
        try {
            infoBuilder.setPing(player.ping)
        } catch (e: RuntimeException) {
            logger.warn(e) { "Failed to read player ping for $name" }
        }

        val loc = player.location
        // roundToLong rounds ties upward, so 10.5 becomes 11 and -10.5 becomes -10, while
        // WorldLocation keeps the exact doubles.
        infoBuilder.setX(loc.x.roundToLong())
        infoBuilder.setY(loc.y.roundToLong())
        infoBuilder.setZ(loc.z.roundToLong())
        infoBuilder.setLocation(
            WorldLocation.newBuilder()
                .setWorld(player.world.name)
                .setX(loc.x)
                .setY(loc.y)
                .setZ(loc.z)
                .setYaw(loc.yaw)
                .setPitch(loc.pitch)
                .build()
        )

        // The skin hash is set only when the resolver returns a non-null value.
        SkinTextureHashResolver.fromSkinUrl(player.playerProfile.textures.skin)
            ?.let(infoBuilder::setSkinTextureHash)
        return infoBuilder
    }

    companion object {
        private val logger: KLogger = KotlinLogging.logger {}
    }
}
