/*
 * Keeps timestamped protobuf samples and public IP observations in SQLite. Each sample is
 * serialized with toByteArray into a table of sampled_at plus one blob column, then read back with
 * parseFrom. recordSample and samplesBetween hold the SQL for both sample kinds and are given the
 * table and column by the public methods. Every method that runs a statement holds the instance
 * lock, because one connection serves both the sampler thread and RPC handler threads. Instances
 * come only from open, which migrates the file first.
 */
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

    /**
     * Returns the same value as the property; open always passes a non-null path.
     */
    fun dbPath(): Path? = dbPath

    /** Samples older than keepSinceMillis go in the same write, so the history stays bounded. */
    @Throws(SQLException::class)
    fun recordServerStats(sampledAtMillis: Long, serverInfo: ServerInfo, keepSinceMillis: Long) =
        recordSample("server_stats", "server_info", sampledAtMillis, serverInfo.toByteArray(), keepSinceMillis)

    /** Oldest first, both ends included. */
    @Throws(SQLException::class)
    fun serverStatsBetween(fromMillis: Long, toMillis: Long): List<ServerStatsPoint> =
        samplesBetween("server_stats", "server_info", fromMillis, toMillis) { sampledAt, bytes ->
            ServerStatsPoint.newBuilder()
                .setTimestamp(ProtoMetadata.timestamp(sampledAt))
                .setServerInfo(ServerInfo.parseFrom(bytes))
                .build()
        }

    /** As recordServerStats, for the Folia regions sampler. */
    @Throws(SQLException::class)
    fun recordFoliaRegionStats(sampledAtMillis: Long, regions: FoliaRegionsResult, keepSinceMillis: Long) =
        recordSample("folia_region_stats", "regions", sampledAtMillis, regions.toByteArray(), keepSinceMillis)

    /** Oldest first, both ends included. */
    @Throws(SQLException::class)
    fun foliaRegionStatsBetween(fromMillis: Long, toMillis: Long): List<FoliaStatsPoint> =
        samplesBetween("folia_region_stats", "regions", fromMillis, toMillis) { sampledAt, bytes ->
            FoliaStatsPoint.newBuilder()
                .setTimestamp(ProtoMetadata.timestamp(sampledAt))
                .addAllRegions(FoliaRegionsResult.parseFrom(bytes).regionsList)
                .build()
        }

    // The table and column names are this class's constants; the values are parameters.
    @Synchronized
    private fun recordSample(table: String, column: String, sampledAtMillis: Long, sample: ByteArray, keepSinceMillis: Long) {
        // Insert and prune run under the one lock that samplesBetween also takes, so a read never
        // falls between them.
        connection.prepareStatement("INSERT INTO $table (sampled_at, $column) VALUES (?, ?)").use {
            it.setLong(1, sampledAtMillis)
            it.setBytes(2, sample)
            it.executeUpdate()
        }
        // Only strictly older samples go: with keepSinceMillis 13,600,000, a sample at 13,599,999
        // is deleted and one at 13,600,000 stays.
        connection.prepareStatement("DELETE FROM $table WHERE sampled_at < ?").use {
            it.setLong(1, keepSinceMillis)
            it.executeUpdate()
        }
    }

    /**
     * When fromMillis is after toMillis, BETWEEN matches nothing and the list is empty. Ties on
     * sampled_at are ordered by id.
     */
    @Synchronized
    private fun <T> samplesBetween(table: String, column: String, fromMillis: Long, toMillis: Long, point: (Long, ByteArray) -> T): List<T> =
        connection.prepareStatement("SELECT sampled_at, $column FROM $table WHERE sampled_at BETWEEN ? AND ? ORDER BY sampled_at, id").use {
            it.setLong(1, fromMillis)
            it.setLong(2, toMillis)
            // The point mapper runs while the rows are still open. A blob that fails to parse
            // throws out of here, and use still closes both rows and statement.
            it.executeQuery().use { rows -> buildList { while (rows.next()) add(point(rows.getLong(1), rows.getBytes(2))) } }
        }

    @Synchronized
    @Throws(SQLException::class)
    fun recordPublicIp(address: String, observedAtMillis: Long) {
        // Each observation adds a new row, even when it repeats the previous address.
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
            // Returns null when no IP was ever recorded; two observations in the same millisecond
            // resolve to the higher id.
            it.executeQuery().use { rows -> if (rows.next()) rows.getString(1) else null }
        }

    @Throws(SQLException::class)
    override fun close() {
        // Closes only this connection; AudienceAnalyticsStore's own connection to the file stays
        // open.
        connection.close()
    }

    companion object {
        /**
         * Internal, so AudienceAnalyticsStore.open in this module migrates with the same set.
         */
        internal const val MIGRATIONS = "db/migration/telemetry"

        @Throws(IOException::class, SQLException::class)
        fun open(dbPath: Path): AgentTelemetryStore =
            AgentTelemetryStore(dbPath, JdbcConnections.openMigratedSqlite(dbPath, MIGRATIONS))
    }
}
