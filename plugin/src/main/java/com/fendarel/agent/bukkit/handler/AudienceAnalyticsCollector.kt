package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.shared.analytics.IpGeoLookupService
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.SerialSqlWriteQueue
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerCommandPreprocessEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerLoginEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin

/**
 * Collects Bukkit-side audience events (logins, sessions, chat, commands, world changes) and writes
 * them to the audience analytics store, as the Velocity collector does for the proxy.
 */
class AudienceAnalyticsCollector(
    private val plugin: JavaPlugin,
    private val analyticsStore: AudienceAnalyticsStore,
    private val ipGeoLookupService: IpGeoLookupService,
) : Listener {

    companion object {
        private val logger = KotlinLogging.logger {}

        private fun formatIp(address: InetAddress?): String? = address?.hostAddress

        /** Keeps the first word without its slash, in lowercase: "/Warp spawn" gives "warp". */
        private fun extractCommandRoot(message: String?): String? =
            message?.removePrefix("/")?.substringBefore(' ')?.takeIf(String::isNotBlank)?.lowercase(Locale.ROOT)
    }

    private val writeQueue = SerialSqlWriteQueue(
        threadName = "fendarel-bukkit-audience-writes",
        logger = logger,
        failureMessage = "Failed to record Bukkit audience analytics event",
    )

    // The address the client connected to (PlayerLoginEvent's hostname), kept until the join.
    private val pendingRawHostsByUuid = ConcurrentHashMap<String, String>()

    /**
     * The plug-in calls only this at start and after each reload, so players already online get
     * their sessions here, all with one join timestamp.
     */
    fun register() {
        plugin.server.pluginManager.registerEvents(this, plugin)
        val now = System.currentTimeMillis()
        plugin.server.onlinePlayers.forEach { beginSession(it, now, rawHost = null) }
    }

    /** Queued writes still run with the values they captured; nothing new is accepted. */
    fun unregister() {
        HandlerList.unregisterAll(this)
        pendingRawHostsByUuid.clear()
        writeQueue.close()
    }

    /** MONITOR sees the result every other listener settled on. */
    @EventHandler(priority = EventPriority.MONITOR)
    fun onLogin(event: PlayerLoginEvent) {
        val player = event.player
        val uuid = player.uniqueId.toString()
        if (event.result == PlayerLoginEvent.Result.ALLOWED) {
            pendingRawHostsByUuid[uuid] = event.hostname
            return
        }
        pendingRawHostsByUuid.remove(uuid)
        val playerName = player.name
        val now = System.currentTimeMillis()
        val rawHost = event.hostname
        val ip = formatIp(event.address)
        val reason = event.kickMessage.ifBlank { event.result.name }
        val protocolVersion = protocolVersion(player)
        write {
            val loginAttemptId = analyticsStore.recordDeniedLogin(
                playerUuid = uuid,
                playerName = playerName,
                occurredAtMillis = now,
                rawHost = rawHost,
                deniedReason = reason,
                protocolVersion = protocolVersion,
            )
            ipGeoLookupService.enrichLoginAttemptAsync(loginAttemptId, ip)
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlayerJoin(event: PlayerJoinEvent) {
        val player = event.player
        beginSession(player, System.currentTimeMillis(), pendingRawHostsByUuid.remove(player.uniqueId.toString()))
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val playerUuid = event.player.uniqueId.toString()
        val playerName = event.player.name
        val now = System.currentTimeMillis()
        val reason = event.reason.name
        write {
            analyticsStore.endPlayerSession(
                playerUuid = playerUuid,
                playerName = playerName,
                leftAtMillis = now,
                disconnectReason = reason,
                countDisconnect = true,
            )
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onPlayerChat(event: AsyncPlayerChatEvent) {
        recordActivity(event.player, "chat", "Sent a chat message", subject = null, weight = 1)
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    fun onCommand(event: PlayerCommandPreprocessEvent) {
        val commandRoot = extractCommandRoot(event.message)
        recordActivity(
            event.player,
            "command",
            if (commandRoot == null) "Ran a command" else "Ran /$commandRoot",
            subject = commandRoot,
            weight = 2,
        )
    }

    @EventHandler(priority = EventPriority.MONITOR)
    fun onWorldChange(event: PlayerChangedWorldEvent) {
        val toWorld = event.player.world.name
        recordActivity(event.player, "world_switch", "Moved to $toWorld", subject = toWorld, weight = 2)
    }

    /** Player fields are read here, on the event's thread; the write runs later on the queue. */
    private fun beginSession(player: Player, joinedAt: Long, rawHost: String?) {
        val uuid = player.uniqueId.toString()
        val playerName = player.name
        val ip = player.address?.let { it.address?.hostAddress ?: it.hostString }
        val protocolVersion = protocolVersion(player)
        write {
            val session = analyticsStore.beginPlayerSession(
                playerUuid = uuid,
                playerName = playerName,
                joinedAtMillis = joinedAt,
                rawHost = rawHost,
                protocolVersion = protocolVersion,
            )
            ip?.let { ipGeoLookupService.enrichLoginAttemptAsync(session.loginAttemptId(), it) }
        }
    }

    /** The world stands where the Velocity collector names the backend server. */
    private fun recordActivity(player: Player, kind: String, label: String, subject: String?, weight: Int) {
        val playerUuid = player.uniqueId.toString()
        val playerName = player.name
        val worldName = player.world.name
        val now = System.currentTimeMillis()
        write {
            analyticsStore.recordPlayerActivity(playerUuid, playerName, now, kind, label, worldName, subject, weight)
        }
    }

    /** Paper reports the client's protocol; zero or less counts as unknown. */
    private fun protocolVersion(player: Player): Int? =
        runCatching { player.protocolVersion }.getOrNull()?.takeIf { it > 0 }

    private fun write(runnable: SerialSqlWriteQueue.SqlRunnable) {
        writeQueue.submit(runnable)
    }
}
