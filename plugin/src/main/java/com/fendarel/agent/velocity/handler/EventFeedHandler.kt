/*
 * Streams proxy player activity to RPC peers that subscribe through the events service: joins,
 * leaves, chat, commands run by players, and backend switches. subscribe records each stream's
 * category set in a concurrent map keyed by stream id, and drops that entry when the stream is
 * cancelled. Each listener builds a ServerEvent with baseEvent and passes it to broadcastEvent.
 * broadcastEvent hands delivery to dispatchQueue as a task that runs broadcastEventNow. That
 * method checks the category, finds the peer, and lets the peer's authorizer filter or drop the
 * event before sending. shutdown clears the subscriptions and closes the queue.
 */
package com.fendarel.agent.velocity.handler

import com.fendarel.agent.proto.EventCategory
import com.fendarel.agent.proto.EventType
import com.fendarel.agent.proto.EventsServiceRpc
import com.fendarel.agent.proto.EventsSubscribeData
import com.fendarel.agent.proto.EventsSubscribeEvent
import com.fendarel.agent.proto.EventsSubscribeParams
import com.fendarel.agent.proto.PlayerCommandEvent
import com.fendarel.agent.proto.PlayerJoinEvent
import com.fendarel.agent.proto.PlayerLeaveEvent
import com.fendarel.agent.proto.PlayerTeleportEvent
import com.fendarel.agent.proto.ServerEvent
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.util.SerialTaskQueue
import com.velocitypowered.api.event.PostOrder
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.command.CommandExecuteEvent
import com.velocitypowered.api.event.connection.DisconnectEvent
import com.velocitypowered.api.event.connection.PostLoginEvent
import com.velocitypowered.api.event.player.PlayerChatEvent
import com.velocitypowered.api.event.player.ServerConnectedEvent
import com.velocitypowered.api.proxy.Player
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.optionals.getOrNull

/**
 * Velocity-specific event feed handler.
 *
 * Streams proxy-level events: player joins/leaves, chat, commands, and
 * server switches (teleports). Each event is passed through the peer's
 * authorizer before being sent.
 */
class EventFeedHandler(
    private val streamManager: RpcStreamManager,
) : EventsServiceRpc.EventsServiceImplBase() {

    companion object {
        private val logger = KotlinLogging.logger {}
    }

    /**
     * Every broadcast goes through this queue via broadcastEvent. It is given the class logger and
     * the message to use when a queued broadcast fails.
     */
    private val dispatchQueue = SerialTaskQueue(
        "fendarel-velocity-event-feed",
        logger,
        "Failed to broadcast Velocity event feed update",
    )

    // streamId -> set of categories the peer subscribed to
    private val subscriptionCategories: MutableMap<String, Set<EventCategory>> = ConcurrentHashMap()

    /**
     * Must be called before peers can open a subscription, since it exposes this handler's
     * subscribe to the dispatcher.
     */
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: EventsSubscribeParams,
        stream: RpcServerStream<EventsSubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // A HashSet copy collapses duplicate categories in the request. Every event this class
        // emits is EVENT_CATEGORY_PLAYER, so a request of only [EVENT_CATEGORY_BLOCK] is stored
        // but never receives anything here.
        val categories = HashSet(request.categoriesList)
        // An empty request means the five categories listed below, which include PLAYER.
        if (categories.isEmpty()) {
            categories.addAll(
                listOf(
                    EventCategory.EVENT_CATEGORY_PLAYER,
                    EventCategory.EVENT_CATEGORY_BLOCK,
                    EventCategory.EVENT_CATEGORY_ENTITY,
                    EventCategory.EVENT_CATEGORY_WORLD,
                    EventCategory.EVENT_CATEGORY_SERVER,
                )
            )
        }
        // A second subscribe on a stream with the same id overwrites the earlier category set
        // rather than adding to it.
        subscriptionCategories[stream.id()] = categories
        // Removing the entry on cancel stops broadcastEventNow from visiting the stream. It also
        // lets the listeners' isEmpty shortcut apply again once every stream is gone.
        stream.onCancel { subscriptionCategories.remove(stream.id()) }
        // The first message on the stream carries an empty snapshot. Event items follow later from
        // broadcastEventNow, each with fresh "events" metadata.
        stream.send(EventsSubscribeEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("events"))
            .setSnapshot(EventsSubscribeData.newBuilder().build())
            .build())
    }

    /**
     * Clearing the map first makes the listeners return early. Any event already queued will find
     * no streams to send to.
     */
    fun shutdown() {
        subscriptionCategories.clear()
        dispatchQueue.close()
    }

    @Subscribe(order = PostOrder.LAST)
    fun onPlayerJoin(event: PostLoginEvent) {
        // With no subscribers, this return skips building the protobuf event at all. The same
        // guard opens each listener below.
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            EventCategory.EVENT_CATEGORY_PLAYER,
            baseEvent(
                EventType.EVENT_TYPE_PLAYER_JOIN,
                EventCategory.EVENT_CATEGORY_PLAYER,
                "${player.username} joined the proxy",
            ).setPlayerJoin(
                PlayerJoinEvent.newBuilder()
                    .setPlayer(player.username)
                    .setUuid(ProtocolUuid.toMessage(player.uniqueId))
                    .build(),
            ).build(),
        )
    }

    @Subscribe(order = PostOrder.LAST)
    fun onPlayerDisconnect(event: DisconnectEvent) {
        // The leave reason is always the fixed string "DISCONNECTED", whatever caused the
        // disconnect.
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            EventCategory.EVENT_CATEGORY_PLAYER,
            baseEvent(
                EventType.EVENT_TYPE_PLAYER_LEAVE,
                EventCategory.EVENT_CATEGORY_PLAYER,
                "${player.username} left the proxy",
            ).setPlayerLeave(
                PlayerLeaveEvent.newBuilder()
                    .setPlayer(player.username)
                    .setUuid(ProtocolUuid.toMessage(player.uniqueId))
                    .setReason("DISCONNECTED")
                    .build(),
            ).build(),
        )
    }

    @Subscribe(order = PostOrder.LAST)
    fun onPlayerChat(event: PlayerChatEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            EventCategory.EVENT_CATEGORY_PLAYER,
            baseEvent(
                EventType.EVENT_TYPE_PLAYER_CHAT,
                EventCategory.EVENT_CATEGORY_PLAYER,
                "${player.username}: ${event.message}",
            ).setPlayerChat(
                com.fendarel.agent.proto.PlayerChatEvent.newBuilder()
                    .setPlayer(player.username)
                    .setMessage(event.message)
                    .build(),
            ).build(),
        )
    }

    @Subscribe(order = PostOrder.LAST)
    fun onCommand(event: CommandExecuteEvent) {
        if (subscriptionCategories.isEmpty()) return
        // Only player-issued commands are streamed. Console or other command sources return here.
        val player = event.commandSource as? Player ?: return
        broadcastEvent(
            EventCategory.EVENT_CATEGORY_PLAYER,
            baseEvent(
                EventType.EVENT_TYPE_PLAYER_COMMAND,
                EventCategory.EVENT_CATEGORY_PLAYER,
                "${player.username} ran /${event.command}",
            ).setPlayerCommand(
                PlayerCommandEvent.newBuilder()
                    .setPlayer(player.username)
                    .setCommand("/${event.command}")
                    .build(),
            ).build(),
        )
    }

    @Subscribe(order = PostOrder.LAST)
    fun onServerConnected(event: ServerConnectedEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        val toServer = event.server.serverInfo.name
        // First connection has no previous server
        val fromServer = event.previousServer.map { it.serverInfo.name }.getOrNull() ?: "none"
        broadcastEvent(
            EventCategory.EVENT_CATEGORY_PLAYER,
            baseEvent(
                EventType.EVENT_TYPE_PLAYER_TELEPORT,
                EventCategory.EVENT_CATEGORY_PLAYER,
                "${player.username} switched $fromServer → $toServer",
            ).setPlayerTeleport(
                PlayerTeleportEvent.newBuilder()
                    .setPlayer(player.username)
                    .setFromWorld(fromServer)
                    .setToWorld(toServer)
                    .setCause("SERVER_SWITCH")
                    .build(),
            ).build(),
        )
    }

    /**
     * The event is fully built on the calling thread. Only the fan-out to streams is deferred to
     * the queue.
     */
    private fun broadcastEvent(category: EventCategory, event: ServerEvent) {
        dispatchQueue.submit {
            broadcastEventNow(category, event)
        }
    }

    private fun broadcastEventNow(category: EventCategory, event: ServerEvent) {
        // Iteration over a ConcurrentHashMap is weakly consistent. A stream that subscribes or
        // cancels during a broadcast may or may not receive this event.
        for ((streamId, categories) in subscriptionCategories) {
            if (category !in categories) continue
            // A stream id that the stream manager no longer knows is skipped silently.
            val peer = streamManager.getPeer(streamId) ?: continue
            // Filtering is per peer. Each peer's authorizer may return a changed event or null,
            // and null drops the event for that peer only.
            val filtered = peer.authorizer.filterEvent(event) ?: continue
            streamManager.sendMessage(
                streamId,
                EventsSubscribeEvent.newBuilder()
                    .setMeta(ProtoMetadata.snapshot("events"))
                    .setItem(filtered)
                    .build(),
            )
        }
    }

    /**
     * Each call gets a new random id and the current wall-clock time. Callers then set exactly one
     * payload field and call build().
     */
    private fun baseEvent(
        type: EventType,
        category: EventCategory,
        summary: String,
    ): ServerEvent.Builder =
        ServerEvent.newBuilder()
            .setId(ProtocolUuid.randomMessage())
            .setOccurredAt(ProtoMetadata.timestamp(System.currentTimeMillis()))
            .setType(type)
            .setCategory(category)
            .setSummary(summary)
}
