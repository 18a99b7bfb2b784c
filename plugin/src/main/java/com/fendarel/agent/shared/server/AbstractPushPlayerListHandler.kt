package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.proto.PlayerListEvent
import com.fendarel.agent.proto.PlayerListResult
import com.fendarel.agent.proto.PlayersServiceRpc
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.SerialTaskQueue
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap

/**
 * The online players list and its subscription, for every platform. The platform says who is
 * online and how each player is described; the platform's join and leave events call
 * broadcastPlayerUpdate, which pushes the whole list again to every open stream.
 */
abstract class AbstractPushPlayerListHandler<P>(
    private val streamManager: RpcStreamManager,
) : PlayersServiceRpc.PlayersServiceImplBase() {

    /** One online player as the platform described it, before origin enrichment. */
    class PlayerSnapshot(val uuid: String, val name: String, val info: PlayerInfo)

    private val broadcastQueue = SerialTaskQueue(
        "fendarel-player-list",
        logger,
        "Failed to broadcast the player list",
    )

    private val subscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile
    private var originEnricher: AudienceAnalyticsStore.PlayerOriginEnricher? = null

    protected abstract fun players(): Iterable<P>

    protected abstract fun playerUuid(player: P): String

    protected abstract fun playerName(player: P): String

    protected abstract fun buildPlayerInfo(player: P, uuid: String, name: String): PlayerInfo.Builder

    open fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    open fun shutdown() {
        subscriptions.clear()
        broadcastQueue.close()
    }

    fun setOriginEnricher(enricher: AudienceAnalyticsStore.PlayerOriginEnricher?) {
        originEnricher = enricher
    }

    /** Platforms override this to read their players on the thread their API wants. */
    protected open fun snapshotPlayers(): List<PlayerSnapshot> =
        players().map { player ->
            val uuid = playerUuid(player)
            val name = playerName(player)
            PlayerSnapshot(uuid, name, buildPlayerInfo(player, uuid, name).build())
        }

    /** For the public status telemetry: no origin, which is for the dashboard's own views only. */
    fun publicStatusPlayers(): List<PlayerInfo> = snapshotPlayers().map { it.info }

    /**
     * The list is rebuilt on the queue's thread, after the event that asked for it, so the platform
     * event thread never waits on a store lookup or a send.
     */
    protected fun broadcastPlayerUpdate() {
        if (subscriptions.isEmpty()) return
        broadcastQueue.submit {
            val event = listEvent(playerList())
            for (streamId in subscriptions) {
                // A peer whose grants no longer cover the list gets no more updates.
                val peer = streamManager.getPeer(streamId) ?: continue
                if (peer.authorizer.hasPlayerListAccess(RpcAction.RPC_ACTION_PLAYERS_SUBSCRIBE)) {
                    streamManager.sendMessage(streamId, event)
                }
            }
        }
    }

    override suspend fun list(context: RpcInvocationContext, request: Empty): PlayerListResult = RpcServerCalls.unary {
        playerList()
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: Empty,
        stream: RpcServerStream<PlayerListEvent>,
    ) = RpcServerCalls.streaming {
        subscriptions += stream.id()
        stream.onCancel { subscriptions.remove(stream.id()) }
        stream.send(listEvent(playerList()))
    }

    private fun playerList(): PlayerListResult {
        val enricher = originEnricher
        return PlayerListResult.newBuilder()
            .addAllPlayers(
                snapshotPlayers().map { snapshot ->
                    enricher?.rawHost(snapshot.uuid)?.let { snapshot.info.toBuilder().setRawHost(it).build() } ?: snapshot.info
                },
            )
            .build()
    }

    private fun listEvent(players: PlayerListResult): PlayerListEvent =
        PlayerListEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("players"))
            .setSnapshot(players)
            .build()

    companion object {
        private val logger = KotlinLogging.logger {}
    }
}
