package com.fendarel.agent.shared.store

import com.fendarel.agent.proto.FoliaRegionsResult
import com.fendarel.agent.proto.FoliaStatsPoint
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerStatsPoint
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.util.JdbcConnections
import java.io.IOException
import java.nio.file.Path
import java.sql.Connection
import java.sql.SQLException

/**
 * The telemetry database (telemetry.sqlite3). AudienceAnalyticsStore keeps its own connection to
 * the same file, so both open it through the one migration set.
 */
class AgentTelemetryStore private constructor(
    val dbPath: Path?,
    val connection: Connection,
) : AutoCloseable {

    fun dbPath(): Path? = dbPath

    /** Samples older than keepSinceMillis go in the same write, so the history stays bounded. */
    @Synchronized
    @Throws(SQLException::class)
    fun recordServerStats(sampledAtMillis: Long, serverInfo: ServerInfo, keepSinceMillis: Long) {
        connection.prepareStatement("INSERT INTO server_stats (sampled_at, server_info) VALUES (?, ?)").use {
            it.setLong(1, sampledAtMillis)
            it.setBytes(2, serverInfo.toByteArray())
            it.executeUpdate()
        }
        connection.prepareStatement("DELETE FROM server_stats WHERE sampled_at < ?").use {
            it.setLong(1, keepSinceMillis)
            it.executeUpdate()
        }
    }

    /** Oldest first, both ends included. */
    @Synchronized
    @Throws(SQLException::class)
    fun serverStatsBetween(fromMillis: Long, toMillis: Long): List<ServerStatsPoint> =
        connection.prepareStatement(
            "SELECT sampled_at, server_info FROM server_stats WHERE sampled_at BETWEEN ? AND ? ORDER BY sampled_at, id",
        ).use {
            it.setLong(1, fromMillis)
            it.setLong(2, toMillis)
            it.executeQuery().use { rows ->
                buildList {
                    while (rows.next()) {
                        add(
                            ServerStatsPoint.newBuilder()
                                .setTimestamp(ProtoMetadata.timestamp(rows.getLong(1)))
                                .setServerInfo(ServerInfo.parseFrom(rows.getBytes(2)))
                                .build(),
                        )
                    }
                }
            }
        }

    /** As recordServerStats, for the Folia regions sampler. */
    @Synchronized
    @Throws(SQLException::class)
    fun recordFoliaRegionStats(sampledAtMillis: Long, regions: FoliaRegionsResult, keepSinceMillis: Long) {
        connection.prepareStatement("INSERT INTO folia_region_stats (sampled_at, regions) VALUES (?, ?)").use {
            it.setLong(1, sampledAtMillis)
            it.setBytes(2, regions.toByteArray())
            it.executeUpdate()
        }
        connection.prepareStatement("DELETE FROM folia_region_stats WHERE sampled_at < ?").use {
            it.setLong(1, keepSinceMillis)
            it.executeUpdate()
        }
    }

    /** Oldest first, both ends included. */
    @Synchronized
    @Throws(SQLException::class)
    fun foliaRegionStatsBetween(fromMillis: Long, toMillis: Long): List<FoliaStatsPoint> =
        connection.prepareStatement(
            "SELECT sampled_at, regions FROM folia_region_stats WHERE sampled_at BETWEEN ? AND ? ORDER BY sampled_at, id",
        ).use {
            it.setLong(1, fromMillis)
            it.setLong(2, toMillis)
            it.executeQuery().use { rows ->
                buildList {
                    while (rows.next()) {
                        add(
                            FoliaStatsPoint.newBuilder()
                                .setTimestamp(ProtoMetadata.timestamp(rows.getLong(1)))
                                .addAllRegions(FoliaRegionsResult.parseFrom(rows.getBytes(2)).regionsList)
                                .build(),
                        )
                    }
                }
            }
        }

    @Synchronized
    @Throws(SQLException::class)
    fun recordPublicIp(address: String, observedAtMillis: Long) {
        connection.prepareStatement("INSERT INTO public_ip (address, observed_at) VALUES (?, ?)").use {
            it.setString(1, address)
            it.setLong(2, observedAtMillis)
            it.executeUpdate()
        }
    }

    @Synchronized
    @Throws(SQLException::class)
    fun latestPublicIp(): String? =
        connection.prepareStatement("SELECT address FROM public_ip ORDER BY observed_at DESC, id DESC LIMIT 1").use {
            it.executeQuery().use { rows -> if (rows.next()) rows.getString(1) else null }
        }

    @Throws(SQLException::class)
    override fun close() {
        connection.close()
    }

    companion object {
        internal const val MIGRATIONS = "db/migration/telemetry"

        @Throws(IOException::class, SQLException::class)
        fun open(dbPath: Path): AgentTelemetryStore =
            AgentTelemetryStore(dbPath, JdbcConnections.openMigratedSqlite(dbPath, MIGRATIONS))
    }
}
