package com.fendarel.agent.shared.store

import com.fendarel.agent.proto.IpGeoLookupResponse
import com.fendarel.agent.shared.util.JdbcConnections
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import java.nio.file.Path
import java.sql.Connection
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Statement
import java.sql.Types

/**
 * Who joined, from where, what they did and when they left, kept in the telemetry file beside
 * AgentTelemetryStore. The platforms' collectors write from one serial queue; player data reads
 * come from handler threads, so every call holds the instance lock on the single connection.
 */
class AudienceAnalyticsStore private constructor(
    val dbPath: Path?,
    val connection: Connection,
) : AutoCloseable {

    /** With the config's debug flag on, every recorded event is logged. */
    @Volatile
    var debugInformation: Boolean = false

    /** Set by both platforms with the console store of the same start; nothing here reads it yet. */
    @Volatile
    var consoleLogStore: ConsoleLogStore? = null

    /** A session just begun; its login attempt is what the IP geo lookup enriches. */
    fun interface StartedSession {
        fun loginAttemptId(): Long
    }

    /** What the store has seen of a player, across all its sessions. */
    data class PlayerObservedSnapshot(
        val name: String?,
        val firstSeenAt: Long,
        val lastSeenAt: Long,
    )

    /** Looks up the raw host a player joined through, for the player list's source attribution. */
    fun interface PlayerOriginEnricher {
        fun rawHost(playerUuid: String): String?
    }

    @Synchronized
    @Throws(SQLException::class)
    fun beginPlayerSession(
        playerUuid: String,
        playerName: String,
        joinedAtMillis: Long,
        rawHost: String?,
        protocolVersion: Int?,
    ): StartedSession = transaction {
        val loginAttemptId =
            insertLoginAttempt(playerUuid, playerName, joinedAtMillis, rawHost, protocolVersion, deniedReason = null)
        connection.prepareStatement(
            "INSERT INTO player_session (login_attempt_id, player_uuid, player_name, joined_at) VALUES (?, ?, ?, ?)",
        ).use {
            it.setLong(1, loginAttemptId)
            it.setString(2, playerUuid)
            it.setString(3, playerName)
            it.setLong(4, joinedAtMillis)
            it.executeUpdate()
        }
        debug { "Began session of $playerName ($playerUuid) via ${rawHost ?: "unknown host"}" }
        StartedSession { loginAttemptId }
    }

    /** Returns the id of the denied attempt, for the IP geo lookup. */
    @Synchronized
    @Throws(SQLException::class)
    fun recordDeniedLogin(
        playerUuid: String,
        playerName: String,
        occurredAtMillis: Long,
        rawHost: String?,
        deniedReason: String,
        protocolVersion: Int?,
    ): Long {
        val loginAttemptId =
            insertLoginAttempt(playerUuid, playerName, occurredAtMillis, rawHost, protocolVersion, deniedReason)
        debug { "Recorded denied login of $playerName ($playerUuid): $deniedReason" }
        return loginAttemptId
    }

    /**
     * Closes every open session of the player. countDisconnect is false when the session ends
     * without the player leaving (the agent stopping), so such ends are not counted as disconnects.
     */
    @Synchronized
    @Throws(SQLException::class)
    fun endPlayerSession(
        playerUuid: String,
        playerName: String,
        leftAtMillis: Long,
        disconnectReason: String,
        countDisconnect: Boolean,
    ) {
        connection.prepareStatement(
            "UPDATE player_session SET left_at = ?, disconnect_reason = ?, disconnect_counted = ?, player_name = ? " +
                "WHERE player_uuid = ? AND left_at IS NULL",
        ).use {
            it.setLong(1, leftAtMillis)
            it.setString(2, disconnectReason)
            it.setBoolean(3, countDisconnect)
            it.setString(4, playerName)
            it.setString(5, playerUuid)
            it.executeUpdate()
        }
        debug { "Ended session of $playerName ($playerUuid): $disconnectReason" }
    }

    @Synchronized
    @Throws(SQLException::class)
    fun recordPlayerActivity(
        playerUuid: String,
        playerName: String,
        occurredAtMillis: Long,
        activityType: String,
        summary: String,
        serverName: String?,
        target: String?,
        weight: Int,
    ) {
        connection.prepareStatement(
            "INSERT INTO player_activity (player_uuid, player_name, occurred_at, activity_type, summary, server_name, " +
                "target, weight) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
        ).use {
            it.setString(1, playerUuid)
            it.setString(2, playerName)
            it.setLong(3, occurredAtMillis)
            it.setString(4, activityType)
            it.setString(5, summary)
            it.setString(6, serverName)
            it.setString(7, target)
            it.setInt(8, weight)
            it.executeUpdate()
        }
        debug { "Recorded $activityType of $playerName ($playerUuid): $summary" }
    }

    /** Writes the IP geo lookup's answer onto the login attempt; a null field stays unknown. */
    @Synchronized
    @Throws(SQLException::class)
    fun recordLoginAttemptGeo(loginAttemptId: Long, geo: IpGeoLookupResponse) {
        connection.prepareStatement(
            "UPDATE login_attempt SET country_code = ?, country = ?, region = ?, city = ?, isp = ?, mobile = ?, " +
                "proxy = ?, hosting = ? WHERE id = ?",
        ).use {
            it.setString(1, if (geo.hasCountryCode()) geo.countryCode else null)
            it.setString(2, if (geo.hasCountry()) geo.country else null)
            it.setString(3, if (geo.hasRegion()) geo.region else null)
            it.setString(4, if (geo.hasCity()) geo.city else null)
            it.setString(5, if (geo.hasIsp()) geo.isp else null)
            it.setObject(6, if (geo.hasMobile()) geo.mobile else null, Types.BOOLEAN)
            it.setObject(7, if (geo.hasProxy()) geo.proxy else null, Types.BOOLEAN)
            it.setObject(8, if (geo.hasHosting()) geo.hosting else null, Types.BOOLEAN)
            it.setLong(9, loginAttemptId)
            it.executeUpdate()
        }
        debug { "Recorded the origin of login attempt $loginAttemptId: ${geo.country} ${geo.city}" }
    }

    /**
     * Keyed by player UUID. A session still open counts as seen at nowMs, or at its join when
     * nowMs is earlier (0 asks for stored times only).
     */
    @Synchronized
    @Throws(SQLException::class)
    fun queryObservedPlayerSnapshots(nowMs: Long): Map<String, PlayerObservedSnapshot> =
        connection.prepareStatement("$OBSERVED_SELECT GROUP BY s.player_uuid").use {
            it.setLong(1, nowMs)
            it.executeQuery().use { rows ->
                buildMap { while (rows.next()) put(rows.getString(1), rows.toObservedSnapshot()) }
            }
        }

    @Synchronized
    @Throws(SQLException::class)
    fun queryObservedPlayerSnapshot(uuid: String, nowMs: Long): PlayerObservedSnapshot? =
        connection.prepareStatement("$OBSERVED_SELECT WHERE s.player_uuid = ? GROUP BY s.player_uuid").use {
            it.setLong(1, nowMs)
            it.setString(2, uuid)
            it.executeQuery().use { rows -> if (rows.next()) rows.toObservedSnapshot() else null }
        }

    /** A read for the analytics queries, one row mapped at a time, under the lock the writes hold. */
    @Synchronized
    @Throws(SQLException::class)
    fun <T> query(sql: String, vararg params: Any?, row: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use {
            params.forEachIndexed { index, value -> it.setObject(index + 1, value) }
            it.executeQuery().use { rows -> buildList { while (rows.next()) add(row(rows)) } }
        }

    /** The host of the player's latest session; null for a player never seen or seen without one. */
    fun playerOriginEnricher(): PlayerOriginEnricher = PlayerOriginEnricher { playerUuid ->
        try {
            latestRawHost(playerUuid)
        } catch (ex: SQLException) {
            logger.debug(ex) { "Failed to look up the origin of $playerUuid" }
            null
        }
    }

    @Synchronized
    @Throws(SQLException::class)
    private fun latestRawHost(playerUuid: String): String? =
        connection.prepareStatement(
            "SELECT a.raw_host FROM player_session s JOIN login_attempt a ON a.id = s.login_attempt_id " +
                "WHERE s.player_uuid = ? ORDER BY s.joined_at DESC, s.id DESC LIMIT 1",
        ).use {
            it.setString(1, playerUuid)
            it.executeQuery().use { rows -> if (rows.next()) rows.getString(1) else null }
        }

    private fun insertLoginAttempt(
        playerUuid: String,
        playerName: String,
        occurredAtMillis: Long,
        rawHost: String?,
        protocolVersion: Int?,
        deniedReason: String?,
    ): Long =
        connection.prepareStatement(
            "INSERT INTO login_attempt (player_uuid, player_name, occurred_at, raw_host, protocol_version, allowed, " +
                "denied_reason) VALUES (?, ?, ?, ?, ?, ?, ?)",
            Statement.RETURN_GENERATED_KEYS,
        ).use {
            it.setString(1, playerUuid)
            it.setString(2, playerName)
            it.setLong(3, occurredAtMillis)
            it.setString(4, rawHost)
            it.setNullableInt(5, protocolVersion)
            it.setBoolean(6, deniedReason == null)
            it.setString(7, deniedReason)
            it.executeUpdate()
            it.generatedKeys.use { keys -> keys.next(); keys.getLong(1) }
        }

    /** The attempt and its session are written together or not at all. */
    private fun <T> transaction(block: () -> T): T {
        connection.autoCommit = false
        try {
            return block().also { connection.commit() }
        } catch (ex: Throwable) {
            connection.rollback()
            throw ex
        } finally {
            connection.autoCommit = true
        }
    }

    private fun debug(message: () -> String) {
        if (debugInformation) logger.info(message)
    }

    @Throws(SQLException::class)
    override fun close() {
        connection.close()
    }

    companion object {
        private val logger = KotlinLogging.logger {}

        // The name is the one of the player's latest session.
        private const val OBSERVED_SELECT =
            "SELECT s.player_uuid, (SELECT l.player_name FROM player_session l WHERE l.player_uuid = s.player_uuid " +
                "ORDER BY l.joined_at DESC, l.id DESC LIMIT 1), MIN(s.joined_at), " +
                "MAX(COALESCE(s.left_at, MAX(s.joined_at, ?))) FROM player_session s"

        @Throws(IOException::class, SQLException::class)
        fun open(dbPath: Path): AudienceAnalyticsStore =
            AudienceAnalyticsStore(dbPath, JdbcConnections.openMigratedSqlite(dbPath, AgentTelemetryStore.MIGRATIONS))

        private fun ResultSet.toObservedSnapshot() =
            PlayerObservedSnapshot(name = getString(2), firstSeenAt = getLong(3), lastSeenAt = getLong(4))

        private fun PreparedStatement.setNullableInt(index: Int, value: Int?) {
            if (value == null) setNull(index, Types.INTEGER) else setInt(index, value)
        }
    }
}
