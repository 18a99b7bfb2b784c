package com.fendarel.agent.shared.store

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
