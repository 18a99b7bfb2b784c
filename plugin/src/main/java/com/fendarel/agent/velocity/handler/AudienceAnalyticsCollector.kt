/*
 * Turns Velocity proxy events into audience analytics records: login results, session starts and
 * ends, chat messages, commands and backend server switches. Each handler reads the player details
 * it needs straight away, then hands the store calls to writeQueue as a closure. Connection
 * details from an allowed LoginEvent are parked in pendingConnectionsByUuid, keyed by UUID string,
 * and taken back on PostLoginEvent, where they fill in any host, IP or protocol the live player
 * lacks. seedOnlinePlayers opens sessions for players already online, and shutdown clears the map
 * and closes the queue.
 */
package com.fendarel.agent.velocity.handler

import com.fendarel.agent.shared.analytics.IpGeoLookupService
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.SerialSqlWriteQueue
import com.velocitypowered.api.event.PostOrder
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.command.CommandExecuteEvent
import com.velocitypowered.api.event.connection.DisconnectEvent
import com.velocitypowered.api.event.connection.LoginEvent
import com.velocitypowered.api.event.connection.PostLoginEvent
import com.velocitypowered.api.event.player.PlayerChatEvent
import com.velocitypowered.api.event.player.ServerConnectedEvent
import com.velocitypowered.api.proxy.Player
import com.velocitypowered.api.proxy.ProxyServer
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.InetSocketAddress
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Collects Velocity-side audience events (logins, sessions, chat, commands, server switches)
 * and writes them to the audience analytics store.
 */
class AudienceAnalyticsCollector(
    private val server: ProxyServer,
    private val analyticsStore: AudienceAnalyticsStore,
    private val ipGeoLookupService: IpGeoLookupService,
) {

    companion object {
        private val logger = KotlinLogging.logger {}

        /**
         * Name of the backend server the player is on, or "proxy" when the player is not connected
         * to one; used as the server name for chat and command activity.
         */
        private fun currentServer(player: Player): String =
            player.currentServer.map { it.serverInfo.name }.orElse("proxy")

        /**
         * Prefers the raw virtual host the client sent; when that is absent, builds "host:port"
         * from the resolved virtual host; null when neither exists.
         */
        private fun rawHost(player: Player): String? =
            player.rawVirtualHost.orElse(null) ?: player.virtualHost.map { "${it.hostString}:${it.port}" }.orElse(null)

        /**
         * Snapshot taken at login from live player values only, with no fallback applied.
         */
        private fun pendingConnection(player: Player): PendingConnection {
            return PendingConnection(
                rawHost = rawHost(player),
                ip = formatIp(player.remoteAddress),
                protocolVersion = player.protocolVersion.protocol,
            )
        }

        // Falls back to the values captured at login when the live player has none.
        private fun connectedPlayerConnection(player: Player, fallback: PendingConnection?): PendingConnection {
            // Host and IP fall back to the login snapshot only when the live value is null or
            // blank.
            var resolvedRawHost = rawHost(player)
            if (resolvedRawHost.isNullOrBlank() && fallback != null) {
                resolvedRawHost = fallback.rawHost
            }
            var resolvedIp = formatIp(player.remoteAddress)
            if (resolvedIp.isNullOrBlank() && fallback != null) {
                resolvedIp = fallback.ip
            }
            // A protocol number of zero or below counts as missing: a live 0 with a fallback of
            // 763 gives 763, while zero or below on both sides gives null.
            val resolvedProtocolVersion = player.protocolVersion.protocol.takeIf { it > 0 }
                ?: fallback?.protocolVersion
                ?.takeIf { it > 0 }
            return PendingConnection(resolvedRawHost, resolvedIp, resolvedProtocolVersion)
        }

        private fun formatHost(address: InetSocketAddress?): String? {
            return address?.let { "${it.hostString}:${it.port}" }
        }

        private fun formatIp(address: InetSocketAddress?): String? {
            // Uses the numeric IP text when the address is resolved; for an unresolved address it
            // uses the host string instead.
            return address?.let { it.address?.hostAddress ?: it.hostString }
        }

        /**
         * Returns the first space-delimited word lowercased with Locale.ROOT, so "Warp Spawn"
         * gives "warp"; returns null for null or blank input, and also for input starting with a
         * space, because substring(0, 0) is empty.
         */
        private fun extractCommandRoot(command: String?): String? {
            if (command.isNullOrBlank()) return null
            val separator = command.indexOf(' ')
            val raw = if (separator >= 0) command.substring(0, separator) else command
            return raw.takeIf(String::isNotBlank)?.lowercase(Locale.ROOT)
        }
    }

    /**
     * Every store write and geo enrichment call from this collector goes through this queue via
     * write().
     */
    private val writeQueue = SerialSqlWriteQueue(
        threadName = "fendarel-velocity-audience-writes",
        logger = logger,
        failureMessage = "Failed to record Velocity audience analytics event",
    )
    /**
     * Holds login-time connection details between an allowed LoginEvent and the matching
     * PostLoginEvent. An entry is removed on PostLogin or on a later denied login; one whose
     * player never reaches PostLogin stays until shutdown clears the map.
     */
    private val pendingConnectionsByUuid = ConcurrentHashMap<String, PendingConnection>()

    fun shutdown() {
        // The map is cleared before the queue is closed.
        pendingConnectionsByUuid.clear()
        writeQueue.close()
    }

    /**
     * Opens a session for every player already connected, all stamped with the same timestamp and
     * with no login snapshot to fall back on.
     */
    fun seedOnlinePlayers() {
        val now = System.currentTimeMillis()
        for (player in server.allPlayers) {
            val uuid = player.uniqueId.toString()
            val playerName = player.username
            val connection = connectedPlayerConnection(player, null)
            // Name, UUID and connection are read before the closure, so the queued work uses the
            // values seen at call time.
            write {
                val session = analyticsStore.beginPlayerSession(
                    playerUuid = uuid,
                    playerName = playerName,
                    joinedAtMillis = now,
                    rawHost = connection.rawHost,
                    protocolVersion = connection.protocolVersion,
                )
                // Geo enrichment runs only when an IP was resolved, and it is keyed by the new
                // session's login attempt id.
                connection.ip?.let { ipGeoLookupService.enrichLoginAttemptAsync(session.loginAttemptId(), it) }
            }
        }
    }

    /**
     * PostOrder.LAST lets the result reflect decisions made by earlier listeners.
     */
    @Subscribe(order = PostOrder.LAST)
    fun onLogin(event: LoginEvent) {
        val player = event.player
        val uuid = player.uniqueId.toString()
        val playerName = player.username
        val now = System.currentTimeMillis()
        val connection = pendingConnection(player)
        // Denial text is the reason component's toString, or "DENIED" when the result has no
        // reason; it is computed for allowed logins too but used only when the login is denied.
        val denialReason = event.result.reasonComponent
            .map { it.toString() }
            .orElse("DENIED")

        // An allowed login writes nothing here; the session is begun on PostLoginEvent using this
        // snapshot.
        if (event.result.isAllowed) {
            pendingConnectionsByUuid[uuid] = connection
            return
        }

        // A denied login discards any snapshot left under the same UUID by an earlier allowed
        // login.
        pendingConnectionsByUuid.remove(uuid)

        write {
            val loginAttemptId = analyticsStore.recordDeniedLogin(
                playerUuid = uuid,
                playerName = playerName,
                occurredAtMillis = now,
                rawHost = connection.rawHost,
                deniedReason = denialReason,
                protocolVersion = connection.protocolVersion,
            )
            ipGeoLookupService.enrichLoginAttemptAsync(loginAttemptId, connection.ip)
        }
    }

    @Subscribe(order = PostOrder.LAST)
    fun onPlayerJoin(event: PostLoginEvent) {
        val player = event.player
        val uuid = player.uniqueId.toString()
        val playerName = player.username
        val now = System.currentTimeMillis()
        // Removing the entry consumes the snapshot; when none exists, live player values alone are
        // used.
        val pendingConnection = pendingConnectionsByUuid.remove(uuid)
        val connection = connectedPlayerConnection(player, pendingConnection)
        write {
            val session = analyticsStore.beginPlayerSession(
                playerUuid = uuid,
                playerName = playerName,
                joinedAtMillis = now,
                rawHost = connection.rawHost,
                protocolVersion = connection.protocolVersion,
            )
            connection.ip?.let { ipGeoLookupService.enrichLoginAttemptAsync(session.loginAttemptId(), it) }
        }
    }

    @Subscribe(order = PostOrder.LAST)
    fun onPlayerDisconnect(event: DisconnectEvent) {
        val player = event.player
        val playerUuid = player.uniqueId.toString()
        val playerName = player.username
        val now = System.currentTimeMillis()

        // Every disconnect ends the session with the fixed reason "DISCONNECTED" and counts it.
        write {
            analyticsStore.endPlayerSession(
                playerUuid = playerUuid,
                playerName = playerName,
                leftAtMillis = now,
                disconnectReason = "DISCONNECTED",
                countDisconnect = true,
            )
        }
    }

    @Subscribe(order = PostOrder.LAST)
    fun onPlayerChat(event: PlayerChatEvent) {
        val player = event.player
        val playerUuid = player.uniqueId.toString()
        val playerName = player.username
        val now = System.currentTimeMillis()
        val serverName = currentServer(player)

        // Chat records hold no detail value, and the message text is not stored.
        write {
            analyticsStore.recordPlayerActivity(
                playerUuid,
                playerName,
                now,
                "chat",
                "Sent a chat message",
                serverName,
                null,
                1,
            )
        }
    }

    @Subscribe(order = PostOrder.LAST)
    fun onCommand(event: CommandExecuteEvent) {
        // Only commands sent by a player are recorded; any other command source returns early.
        val player = event.commandSource as? Player ?: return
        val playerUuid = player.uniqueId.toString()
        val playerName = player.username
        val now = System.currentTimeMillis()
        val serverName = currentServer(player)
        val commandRoot = extractCommandRoot(event.command)

        // The description reads "Ran /warp" when a root was found, and "Ran a command" otherwise.
        write {
            analyticsStore.recordPlayerActivity(
                playerUuid,
                playerName,
                now,
                "command",
                if (commandRoot == null) "Ran a command" else "Ran /$commandRoot",
                serverName,
                commandRoot,
                2,
            )
        }
    }

    @Subscribe(order = PostOrder.LAST)
    fun onServerConnected(event: ServerConnectedEvent) {
        val player = event.player
        val playerUuid = player.uniqueId.toString()
        val playerName = player.username
        val now = System.currentTimeMillis()
        // The target server's name is used both as the server name and as the detail value.
        val toServer = event.server.serverInfo.name

        write {
            analyticsStore.recordPlayerActivity(
                playerUuid,
                playerName,
                now,
                "server_switch",
                "Switched to $toServer",
                toServer,
                toServer,
                2,
            )
        }
    }

    /**
     * Single path from the event handlers to writeQueue.
     */
    private fun write(runnable: SerialSqlWriteQueue.SqlRunnable) {
        writeQueue.submit(runnable)
    }

    /**
     * Every field is nullable because host, IP and protocol may each be unavailable.
     */
    private data class PendingConnection(
        val rawHost: String?,
        val ip: String?,
        val protocolVersion: Int?,
    )
}
