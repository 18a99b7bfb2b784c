package com.fendarel.agent.shared.util

import com.fendarel.agent.shared.store.AgentStateStore
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection
import java.sql.SQLException
import javax.sql.DataSource
import org.flywaydb.core.Flyway
import org.sqlite.SQLiteDataSource

/**
 * Opens SQLite connections through the driver class itself rather than DriverManager, whose lookup
 * goes through the system class loader: a plug-in class loader cannot rely on it, and a server may
 * register its own older org.sqlite driver there first.
 */
object JdbcConnections {

    @Throws(SQLException::class)
    fun open(jdbcUrl: String): Connection = dataSource(jdbcUrl).connection

    /**
     * Each getConnection() opens a new connection, as Flyway opens and closes its own.
     */
    fun dataSource(jdbcUrl: String): DataSource = SQLiteDataSource().apply { url = jdbcUrl }

    /**
     * Brings the SQLite file at dbPath up to the migrations under classpath:[migrations], then opens
     * the store's own connection, set up as AgentStateStore sets up its own. Stores that share one
     * file share one migration set, so the second store's migrate finds nothing to do.
     */
    @Throws(IOException::class, SQLException::class)
    fun openMigratedSqlite(dbPath: Path, migrations: String): Connection {
        dbPath.parent?.let(Files::createDirectories)
        val jdbcUrl = "jdbc:sqlite:$dbPath"
        try {
            Flyway.configure(JdbcConnections::class.java.classLoader)
                .dataSource(dataSource(jdbcUrl))
                .locations("classpath:$migrations")
                .load()
                .migrate()
        } catch (ex: RuntimeException) {
            throw SQLException("Failed to migrate database at $dbPath", ex)
        }
        // Two stores hold connections to the telemetry file, so its busy timeout makes a writer wait for the other.
        return open(jdbcUrl).also(AgentStateStore::applyPragmas)
    }
}
