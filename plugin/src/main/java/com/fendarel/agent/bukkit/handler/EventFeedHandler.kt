/*
 * Streams Bukkit player events to dashboard peers over the events RPC. subscribe stores each
 * stream's category set in subscriptionCategories and sends an empty snapshot. The MONITOR
 * listeners build a ServerEvent and hand it to broadcastEvent, which on a separate queue walks
 * that map, matches the category, filters through the peer's authorizer and sends. The map is read
 * and written by RPC threads, server event threads and the queue at once; chat arrives off the
 * main thread, since its event is asynchronous. Nothing flows until register has run, and shutdown
 * stops the listener side.
 */
package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.proto.EventCategory
import com.fendarel.agent.proto.EventType
import com.fendarel.agent.proto.EventsServiceRpc
import com.fendarel.agent.proto.EventsSubscribeData
import com.fendarel.agent.proto.EventsSubscribeEvent
import com.fendarel.agent.proto.EventsSubscribeParams
import com.fendarel.agent.proto.PlayerChatEvent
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
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerTeleportEvent as BukkitPlayerTeleportEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.event.player.PlayerJoinEvent as BukkitPlayerJoinEvent

/**
 * Bukkit event feed: player joins, leaves, chat, commands and teleports, each passed through the
 * peer's authorizer before it is sent, as in the Velocity handler.
 */
class EventFeedHandler(
    private val plugin: JavaPlugin,
    private val streamManager: RpcStreamManager,
) : EventsServiceRpc.EventsServiceImplBase(), Listener {

    companion object {
        private val logger = KotlinLogging.logger {}
    }

    /**
     * Sends run on this queue's thread rather than on the event threads, so a slow peer delays
     * later sends but not the server thread that fired the event.
     */
    private val dispatchQueue = SerialTaskQueue(
        "fendarel-bukkit-event-feed",
        logger,
        "Failed to broadcast Bukkit event feed update",
    )

    // streamId -> set of categories the peer subscribed to
    private val subscriptionCategories: MutableMap<String, Set<EventCategory>> = ConcurrentHashMap()

    /**
     * The RPC service is registered first, then the Bukkit listeners; until this runs, no event
     * reaches broadcastEvent.
     */
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
        Bukkit.getPluginManager().registerEvents(this, plugin)
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: EventsSubscribeParams,
        stream: RpcServerStream<EventsSubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // An empty request subscribes to all five categories.
        val categories = HashSet(request.categoriesList)
        if (categories.isEmpty()) {
            categories.addAll(
                listOf(
                    EventCategory.EVENT_CATEGORY_PLAYER,
                    EventCategory.EVENT_CATEGORY_BLOCK,
                    EventCategory.EVENT_CATEGORY_ENTITY,
                    EventCategory.EVENT_CATEGORY_WORLD,
                    EventCategory.EVENT_CATEGORY_SERVER,
                ),
            )
        }
        // Keyed by stream id, so a second subscribe on the same stream replaces its categories
        // instead of adding to them. onCancel removes the entry, and until then the entry stays in
        // the map.
        subscriptionCategories[stream.id()] = categories
        stream.onCancel { subscriptionCategories.remove(stream.id()) }
        // Past events are not replayed: the snapshot is empty and only live items follow it.
        stream.send(EventsSubscribeEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("events"))
            .setSnapshot(EventsSubscribeData.newBuilder().build())
            .build())
    }

    /**
     * Clearing first makes later event calls return early instead of enqueueing on the closed
     * queue.
     */
    fun shutdown() {
        subscriptionCategories.clear()
        dispatchQueue.close()
        HandlerList.unregisterAll(this)
    }

    /** MONITOR runs after every other listener, so the feed reports what they left in place. */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlayerJoin(event: BukkitPlayerJoinEvent) {
        // Returning here when no stream is subscribed skips building the message, including its
        // random id and timestamp.
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            baseEvent(EventType.EVENT_TYPE_PLAYER_JOIN, "${player.name} joined the server")
                .setPlayerJoin(PlayerJoinEvent.newBuilder().setPlayer(player.name).setUuid(ProtocolUuid.toMessage(player.uniqueId)))
                .build(),
        )
    }

    /**
     * No ignoreCancelled here; the reason sent is the quit reason's enum name, for example KICKED.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlayerQuit(event: PlayerQuitEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            baseEvent(EventType.EVENT_TYPE_PLAYER_LEAVE, "${player.name} left the server")
                .setPlayerLeave(
                    PlayerLeaveEvent.newBuilder()
                        .setPlayer(player.name)
                        .setUuid(ProtocolUuid.toMessage(player.uniqueId))
                        .setReason(event.reason.name),
                )
                .build(),
        )
    }

    /**
     * ignoreCancelled keeps chat that another plug-in cancelled out of the feed, and the text sent
     * is the message as earlier listeners left it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerChat(event: AsyncPlayerChatEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        broadcastEvent(
            baseEvent(EventType.EVENT_TYPE_PLAYER_CHAT, "${player.name}: ${event.message}")
                .setPlayerChat(PlayerChatEvent.newBuilder().setPlayer(player.name).setMessage(event.message))
                .build(),
        )
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onCommand(event: PlayerCommandPreprocessEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        // The message already carries its leading slash.
        broadcastEvent(
            baseEvent(EventType.EVENT_TYPE_PLAYER_COMMAND, "${player.name} ran ${event.message}")
                .setPlayerCommand(PlayerCommandEvent.newBuilder().setPlayer(player.name).setCommand(event.message))
                .build(),
        )
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onTeleport(event: BukkitPlayerTeleportEvent) {
        if (subscriptionCategories.isEmpty()) return
        val player = event.player
        // A missing source world gives "none", and a missing destination or destination world
        // reuses the source name. A teleport with neither known therefore reads "none → none".
        val fromWorld = event.from.world?.name ?: "none"
        val toWorld = event.to?.world?.name ?: fromWorld
        broadcastEvent(
            baseEvent(EventType.EVENT_TYPE_PLAYER_TELEPORT, "${player.name} teleported $fromWorld → $toWorld")
                .setPlayerTeleport(
                    PlayerTeleportEvent.newBuilder()
                        .setPlayer(player.name)
                        .setFromWorld(fromWorld)
                        .setToWorld(toWorld)
                        .setCause(event.cause.name),
                )
                .build(),
        )
    }

    /** Built on the event's thread, so its id and time are when it happened; only sending is queued. */
    private fun broadcastEvent(event: ServerEvent) {
        dispatchQueue.submit {
            // Recipients are read when the task runs, not when the event fired. A stream that
            // subscribed in between also gets the event; one removed in between does not.
            for ((streamId, categories) in subscriptionCategories) {
                // baseEvent gives every event the PLAYER category, so only streams whose set
                // includes PLAYER receive items. The default set includes it.
                if (event.category !in categories) continue
                // A stream the manager no longer knows is skipped, but its map entry stays until
                // its onCancel runs.
                val peer = streamManager.getPeer(streamId) ?: continue
                // Each peer's authorizer may drop or trim the event.
                val filtered = peer.authorizer.filterEvent(event) ?: continue
                // Each item uses the same "events" metadata as the snapshot, with the item set in
                // place of the snapshot body.
                streamManager.sendMessage(
                    streamId,
                    EventsSubscribeEvent.newBuilder()
                        .setMeta(ProtoMetadata.snapshot("events"))
                        .setItem(filtered)
                        .build(),
                )
            }
        }
    }

    /**
     * Stamps a fresh random id and the current time on each event. The caller supplies the type
     * and summary, and the category is always PLAYER.
     */
    private fun baseEvent(type: EventType, summary: String): ServerEvent.Builder =
        ServerEvent.newBuilder()
            .setId(ProtocolUuid.randomMessage())
            .setOccurredAt(ProtoMetadata.timestamp(System.currentTimeMillis()))
            .setType(type)
            .setCategory(EventCategory.EVENT_CATEGORY_PLAYER)
            .setSummary(summary)
}
