/*
 * Serves FactionsUUID data over RPC: a player's power and faction, a faction's tag, members, land
 * and power, the normal factions claiming chunks around a centre, and the list of all normal
 * factions. register adds the service only once FactionsUUID's player, faction and board stores
 * exist. Every read runs through the scheduler bridge's callSync or callSyncSuspending, and each
 * read checks its store again, answering unavailable if that store is null. The two Subscribe
 * calls send one snapshot, then poll and send again only when the value read differs from the last
 * one sent.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FactionsClaim
import com.fendarel.agent.proto.FactionsFaction
import com.fendarel.agent.proto.FactionsFactionEvent
import com.fendarel.agent.proto.FactionsFactionParams
import com.fendarel.agent.proto.FactionsLand
import com.fendarel.agent.proto.FactionsLandParams
import com.fendarel.agent.proto.FactionsList
import com.fendarel.agent.proto.FactionsMember
import com.fendarel.agent.proto.FactionsPlayer
import com.fendarel.agent.proto.FactionsPlayerEvent
import com.fendarel.agent.proto.FactionsServiceRpc
import com.fendarel.agent.proto.IntegrationPlayerParams
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import com.fendarel.agent.shared.rpc.RpcStatusException
import dev.kitteh.factions.Board
import dev.kitteh.factions.FLocation
import dev.kitteh.factions.FPlayers
import dev.kitteh.factions.Faction
import dev.kitteh.factions.Factions
import java.util.UUID

/**
 * FactionsUUID players, factions and land (FACTIONS_*). FactionsUUID's types appear only inside method bodies,
 * so this object loads on a server without it.
 */
object FactionsHandler {
    /** The most chunks either side of the centre a Land request may cover. */
    const val MAX_LAND_RADIUS = 8
    /**
     * Time between two polls of a subscribed value, so a change reaches the subscriber up to about
     * two seconds after it happens.
     */
    private const val POLL_INTERVAL_MS = 2_000L

    /** False while FactionsUUID has not loaded its players, factions and board. */
    fun register(dispatcher: RpcServiceDispatcher, executor: BukkitSchedulerBridge): Boolean {
        // Any of the three stores still being null means FactionsUUID has not loaded, and no
        // service is registered.
        if (FPlayers.fPlayers() == null || Factions.factions() == null || Board.board() == null) {
            return false
        }
        dispatcher.registerService(Service(executor))
        return true
    }

    private class Service(private val executor: BukkitSchedulerBridge) : FactionsServiceRpc.FactionsServiceImplBase() {
        override suspend fun player(context: RpcInvocationContext, request: IntegrationPlayerParams): FactionsPlayer =
            RpcServerCalls.unary {
                val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
                executor.callSyncSuspending { player(uuid) }
            }

        override fun playerSubscribe(
            context: RpcInvocationContext,
            request: IntegrationPlayerParams,
            stream: RpcServerStream<FactionsPlayerEvent>,
        ) = RpcServerCalls.streaming {
            val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
            poll(stream, { player(uuid) }) { FactionsPlayerEvent.newBuilder().setMeta(ProtoMetadata.snapshot("factions-player")).setSnapshot(it).build() }
        }

        override suspend fun faction(context: RpcInvocationContext, request: FactionsFactionParams): FactionsFaction =
            RpcServerCalls.unary { executor.callSyncSuspending { faction(request.id) } }

        override fun factionSubscribe(
            context: RpcInvocationContext,
            request: FactionsFactionParams,
            stream: RpcServerStream<FactionsFactionEvent>,
        ) = RpcServerCalls.streaming {
            poll(stream, { faction(request.id) }) { FactionsFactionEvent.newBuilder().setMeta(ProtoMetadata.snapshot("factions-faction")).setSnapshot(it).build() }
        }

        override suspend fun land(context: RpcInvocationContext, request: FactionsLandParams): FactionsLand =
            RpcServerCalls.unary {
                // A negative radius is refused too. With radius 8 the square is 17 by 17, so 289
                // chunks. Radius 0 covers only the centre chunk.
                if (request.radius !in 0..MAX_LAND_RADIUS) {
                    throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "The radius must be from 0 to $MAX_LAND_RADIUS chunks")
                }
                executor.callSyncSuspending {
                    val board = Board.board() ?: throw unavailable()
                    val claims = FactionsLand.newBuilder()
                    // Both ends are inclusive: chunkX 10 with radius 2 walks x from 8 through 12,
                    // five columns.
                    for (x in request.chunkX - request.radius..request.chunkX + request.radius) {
                        for (z in request.chunkZ - request.radius..request.chunkZ + request.radius) {
                            val owner = board.factionAt(FLocation(request.world, x, z))
                            // Chunks whose owner is not a normal faction give no claim, so
                            // unclaimed land is simply absent from the result.
                            if (owner.isNormal) {
                                claims.addClaims(FactionsClaim.newBuilder().setChunkX(x).setChunkZ(z).setFactionId(owner.id()).setFaction(owner.tag()))
                            }
                        }
                    }
                    claims.build()
                }
            }

        override suspend fun list(context: RpcInvocationContext, request: Empty): FactionsList =
            RpcServerCalls.unary {
                executor.callSyncSuspending {
                    val factions = Factions.factions() ?: throw unavailable()
                    // Non-normal factions are left out here, as they are by land and faction.
                    FactionsList.newBuilder().addAllFactions(factions.all().filter { it.isNormal }.map(::describe)).build()
                }
            }

        /** FactionsUUID announces few of its changes, so the value is polled and sent again when it differs. */
        private fun <V, E : Message> poll(stream: RpcServerStream<E>, read: () -> V, event: (V) -> E) {
            // The first read and its send come before polling starts, so a subscriber always gets
            // one snapshot even if nothing ever changes. An unknown player or faction throws here,
            // before any polling.
            var last = executor.callSync(read)
            stream.send(event(last))
            stream.startPolling(POLL_INTERVAL_MS) {
                // Yields null when the new value equals the last one sent. Otherwise it stores the
                // value as last and yields its event. Generated messages compare by value, so only
                // a real change counts.
                executor.callSync(read).takeIf { it != last }?.also { last = it }?.let(event)
            }
        }


        private fun player(uuid: UUID): FactionsPlayer {
            val players = FPlayers.fPlayers() ?: throw unavailable()
            // Checked before get, so an unknown uuid answers NOT_FOUND.
            if (!players.has(uuid)) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "FactionsUUID knows no player $uuid")
            }
            val player = players.get(uuid)
            val result = FactionsPlayer.newBuilder().setPower(player.power())
            // Without a faction only power is set, and faction id, tag and role keep their message
            // defaults.
            if (player.hasFaction()) {
                result.setFactionId(player.faction().id()).setFaction(player.faction().tag()).setRole(player.role().name)
            }
            return result.build()
        }

        private fun faction(id: Int): FactionsFaction {
            // A missing id and a faction that is not normal both answer NOT_FOUND.
            val faction = (Factions.factions() ?: throw unavailable()).get(id)?.takeIf { it.isNormal }
                ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No faction with id $id")
            return describe(faction)
        }

        /**
         * Members are sorted by name so the list has a fixed order. Two polls of the same members
         * then give equal snapshots, and no spurious event is sent.
         */
        private fun describe(faction: Faction): FactionsFaction = FactionsFaction.newBuilder()
            .setId(faction.id())
            .setTag(faction.tag())
            .addAllMembers(
                faction.members().sortedBy { it.name() }.map {
                    FactionsMember.newBuilder().setUuid(ProtocolUuid.toMessage(it.uniqueId())).setName(it.name()).setRole(it.role().name).build()
                },
            )
            .setLand(faction.claimCount())
            .setPower(faction.power().toDouble())
            .build()

        /**
         * Built as a value so that each caller throws it where a store turns out null.
         */
        private fun unavailable() = RpcServiceUnavailableException("FactionsUUID is not enabled")
    }
}
