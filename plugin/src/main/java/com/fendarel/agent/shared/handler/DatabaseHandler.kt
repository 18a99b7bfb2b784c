/*
 * Serves the database RPCs. Data source records live in the state store with their SQLite config
 * kept as JSON. Every table call resolves a source id to a file under the server root, opens a
 * fresh JDBC connection for that one call on the IO dispatcher, and closes it after. Schema,
 * paging and writes each read the live schema first, so table and column names are checked again
 * on every call rather than cached. Insert, update and delete share one write path that quotes
 * names and binds values by position, while the expert query runs raw SQL. Both report SQL errors
 * in the outcome rather than failing the call.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.DataSource
import com.fendarel.agent.proto.DataSourceDeleteParams
import com.fendarel.agent.proto.DataSourceUpsertParams
import com.fendarel.agent.proto.DatabaseColumn
import com.fendarel.agent.proto.DatabaseDeleteParams
import com.fendarel.agent.proto.DatabaseExpertQueryParams
import com.fendarel.agent.proto.DatabaseExpertQueryResult
import com.fendarel.agent.proto.DatabaseInsertParams
import com.fendarel.agent.proto.DatabaseListParams
import com.fendarel.agent.proto.DatabaseListResult
import com.fendarel.agent.proto.DatabaseRow
import com.fendarel.agent.proto.DatabaseSchemaParams
import com.fendarel.agent.proto.DatabaseSchemaResult
import com.fendarel.agent.proto.DatabaseServiceRpc
import com.fendarel.agent.proto.DatabaseTable
import com.fendarel.agent.proto.DatabaseTablePageParams
import com.fendarel.agent.proto.DatabaseTablePageResult
import com.fendarel.agent.proto.DatabaseUpdateParams
import com.fendarel.agent.proto.DatabaseValue
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.SqliteDataSourceConfig
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shadow.protobuf.util.JsonFormat
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.util.JdbcConnections
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection
import java.sql.ResultSet
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SQLite data sources kept in the state DB, and browsing and editing their databases. Table and column
 * names are checked against the database's schema before they are quoted into SQL; values are parameters.
 */
class DatabaseHandler(
    private val stateStore: AgentStateStore,
    private val serverRoot: File,
) : DatabaseServiceRpc.DatabaseServiceImplBase() {

    /**
     * Adds this handler's service to the dispatcher so that its calls can be routed here.
     */
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun dataSourceUpsert(context: RpcInvocationContext, request: DataSourceUpsertParams): DataSource =
        RpcServerCalls.unary {
            // Called only to refuse a config whose path has no file before anything is stored; the
            // returned path is unused.
            sqliteFile(request.sqlite)
            // A given id is checked and normalized by sourceId. Without one, a new random id is
            // made.
            val id = if (request.hasId()) sourceId(request.id) else ProtocolUuid.randomString()
            // The same time is passed for both of the record's timestamp arguments.
            val now = System.currentTimeMillis()
            // The config holds only a path, no secret, so it is kept as plain JSON.
            val config = JsonFormat.printer().print(request.sqlite)
            stateStore.upsertDataSource(AgentStateStore.StoredDataSource(id, request.label, SQLITE, config, null, true, null, now, now))
            // The response is built from the request rather than read back from the store.
            DataSource.newBuilder().setId(ProtocolUuid.toMessage(id)).setLabel(request.label).setSqlite(request.sqlite).build()
        }

    override suspend fun dataSourceDelete(context: RpcInvocationContext, request: DataSourceDeleteParams): OperationOutcome =
        RpcServerCalls.unary {
            // source() looks the id up first, so an unknown id fails with NOT_FOUND rather than
            // deleting nothing.
            stateStore.deleteDataSource(source(request.id).id)
            ProtoMetadata.operation(true)
        }

    override suspend fun list(context: RpcInvocationContext, request: DatabaseListParams): DatabaseListResult =
        RpcServerCalls.unary {
            // Each record's stored JSON config is parsed again to build its proto.
            DatabaseListResult.newBuilder().addAllSources(stateStore.listDataSources().map { it.toProto() }).build()
        }

    override suspend fun schema(context: RpcInvocationContext, request: DatabaseSchemaParams): DatabaseSchemaResult =
        RpcServerCalls.unary {
            withDatabase(request.sourceId) { connection ->
                DatabaseSchemaResult.newBuilder().addAllTables(
                    schema(connection).map { (table, columns) ->
                        DatabaseTable.newBuilder().setName(table).addAllColumns(columns).build()
                    },
                ).build()
            }
        }

    /** Without a sort, rows come in the table's own order. */
    override suspend fun tablePage(context: RpcInvocationContext, request: DatabaseTablePageParams): DatabaseTablePageResult =
        RpcServerCalls.unary {
            val numbered = request.page.numbered
            // A negative page becomes 0. A page size is clamped to 1..MAX_PAGE_SIZE, so 1000
            // becomes 500, and with no size DEFAULT_PAGE_SIZE applies.
            val page = if (numbered.hasPage()) numbered.page.coerceAtLeast(0) else 0
            val pageSize = if (numbered.hasPageSize()) numbered.pageSize.coerceIn(1, MAX_PAGE_SIZE) else DEFAULT_PAGE_SIZE
            withDatabase(request.sourceId) { connection ->
                val table = quote(request.table)
                // columns throws NOT_FOUND for an unknown table before any SQL runs, which also
                // checks the name quoted just above.
                val columns = columns(connection, request.table)
                val order = if (!request.hasSort()) "" else {
                    // The sort field must be a real column before it is quoted into ORDER BY.
                    checkColumns(request.table, columns, setOf(request.sort.field))
                    " ORDER BY ${quote(request.sort.field)} ${if (request.sort.descending) "DESC" else "ASC"}"
                }
                // The total counts every row of the table, separately from the page query.
                val total = connection.createStatement().use { statement ->
                    statement.executeQuery("SELECT COUNT(*) FROM $table").use { it.next(); it.getInt(1) }
                }
                connection.prepareStatement("SELECT * FROM $table$order LIMIT ? OFFSET ?").use { statement ->
                    statement.setInt(1, pageSize)
                    // The offset is computed as a Long so that a large page number cannot overflow
                    // Int. For example, page 3 at size 50 skips 150 rows.
                    statement.setLong(2, page.toLong() * pageSize)
                    // A next page exists when rows remain past this one. For example, page 2 at
                    // size 50 with 150 rows gives 3 * 50 = 150, which is not below 150, so there
                    // is none.
                    statement.executeQuery().use { rows ->
                        DatabaseTablePageResult.newBuilder()
                            .addAllColumns(rows.columnNames())
                            .addAllRows(rows.rows())
                            .setPage(ProtoMetadata.page(page, pageSize, total, (page + 1L) * pageSize < total))
                            .build()
                    }
                }
            }
        }

    override suspend fun insert(context: RpcInvocationContext, request: DatabaseInsertParams): OperationOutcome =
        RpcServerCalls.unary {
            // Insert passes a null key, so the key list given to the builder is empty and ignored.
            write(request.sourceId, request.table, request.valuesMap, null) { table, set, _ ->
                "INSERT INTO $table (${set.joinToString()}) VALUES (${set.joinToString { "?" }})"
            }
        }

    override suspend fun update(context: RpcInvocationContext, request: DatabaseUpdateParams): OperationOutcome =
        RpcServerCalls.unary {
            // SET values come before the key columns, matching the order in which write binds the
            // parameters.
            write(request.sourceId, request.table, request.valuesMap, request.keyMap) { table, set, key ->
                "UPDATE $table SET ${set.joinToString { "$it = ?" }} WHERE ${key.joinToString(" AND ") { "$it = ?" }}"
            }
        }

    override suspend fun delete(context: RpcInvocationContext, request: DatabaseDeleteParams): OperationOutcome =
        RpcServerCalls.unary {
            // With no values, only the key's parameters are bound.
            write(request.sourceId, request.table, emptyMap(), request.keyMap) { table, _, key ->
                "DELETE FROM $table WHERE ${key.joinToString(" AND ") { "$it = ?" }}"
            }
        }

    /** The user's SQL runs as typed: that is what this action is for. */
    override suspend fun expertQuery(context: RpcInvocationContext, request: DatabaseExpertQueryParams): DatabaseExpertQueryResult =
        RpcServerCalls.unary {
            withDatabase(request.sourceId) { connection ->
                val result = DatabaseExpertQueryResult.newBuilder()
                try {
                    // execute returns true when the statement produced a result set, whose rows
                    // are then read; otherwise the update count is reported.
                    connection.createStatement().use { statement ->
                        if (statement.execute(request.sql)) {
                            statement.resultSet.use { result.addAllColumns(it.columnNames()).addAllRows(it.rows()) }
                        } else {
                            result.updateCount = statement.updateCount.toLong()
                        }
                    }
                    result.setResult(ProtoMetadata.operation(true)).build()
                } catch (ex: SQLException) {
                    // The driver's message becomes a failed outcome instead of an RPC error.
                    result.setResult(ProtoMetadata.operation(false, ex.message)).build()
                }
            }
        }

    /**
     * The statement's parameters are the values, then the key. A key (update, delete) must name the row by
     * all of the primary key columns and only them, so that one row at most changes.
     */
    private suspend fun write(
        sourceId: Uuid,
        tableName: String,
        values: Map<String, DatabaseValue>,
        key: Map<String, DatabaseValue>?,
        sql: (table: String, set: List<String>, key: List<String>) -> String,
    ): OperationOutcome = withDatabase(sourceId) { connection ->
        val columns = columns(connection, tableName)
        // Value and key names are checked together, so an unknown name in either fails with
        // INVALID_ARGUMENT.
        checkColumns(tableName, columns, values.keys + key.orEmpty().keys)
        // A column is part of the primary key when its pk position is above 0.
        val primaryKey = columns.filter { it.primaryKey }.map { it.name }.toSet()
        // Insert passes a null key and skips this check. Update and delete are refused on a table
        // without a primary key, and the key names must equal the key columns exactly: with a key
        // (a, b), {a} or {a, b, c} is refused.
        if (key != null && (primaryKey.isEmpty() || key.keys != primaryKey)) {
            throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "A row of $tableName is named by its primary key columns $primaryKey")
        }
        val changed = try {
            // The builder receives quoted names. The values map's key order fixes the SET or
            // column list, and its value order fixes the parameters, so the two stay aligned.
            connection.prepareStatement(sql(quote(tableName), values.keys.map(::quote), key.orEmpty().keys.map(::quote))).use { statement ->
                (values.values + key.orEmpty().values).forEachIndexed { index, value -> statement.setObject(index + 1, value.toSql()) }
                statement.executeUpdate()
            }
        } catch (ex: SQLException) {
            // SQL errors such as a constraint failure become a failed outcome rather than an
            // exception.
            return@withDatabase ProtoMetadata.operation(false, ex.message)
        }
        // An update or delete that changed no row found no row with that key.
        if (changed == 0) throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No row of $tableName has that key")
        ProtoMetadata.operation(true)
    }

    /**
     * Runs the blocking JDBC work on the IO dispatcher. use closes the connection even when block
     * throws.
     */
    private suspend fun <T> withDatabase(sourceId: Uuid, block: (Connection) -> T): T = withContext(Dispatchers.IO) {
        // The source and its file are checked again on each call, so a file removed since the
        // upsert fails with NOT_FOUND.
        val file = sqliteFile(source(sourceId).config())
        JdbcConnections.open("jdbc:sqlite:$file").use(block)
    }

    /** Opening a missing file would create an empty database, so a missing one is refused. */
    private fun sqliteFile(config: SqliteDataSourceConfig): Path {
        // The locator's path is used when the config has one, otherwise the plain path. The path
        // is resolved against serverRoot and normalized, so plugins/x/../db.sqlite becomes
        // plugins/db.sqlite.
        val file = serverRoot.toPath().resolve(if (config.hasLocator()) config.locator.path else config.path).normalize()
        // isRegularFile is false for a missing path and for a directory.
        if (!Files.isRegularFile(file)) throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No SQLite file at $file")
        return file
    }

    /**
     * Parses the id and gives its UUID string form, which is then compared with the stored ids.
     */
    private fun sourceId(id: Uuid): String = ProtocolUuid.parseArgument(id, "Data source id").toString()

    /**
     * Scans every stored source for an exact match of the normalized id.
     */
    private fun source(id: Uuid): AgentStateStore.StoredDataSource = sourceId(id).let { normalized ->
        stateStore.listDataSources().firstOrNull { it.id == normalized }
            ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown data source: $normalized")
    }

    /**
     * Parses the stored JSON back into a config; JsonFormat's parser throws on JSON it cannot
     * read.
     */
    private fun AgentStateStore.StoredDataSource.config(): SqliteDataSourceConfig =
        SqliteDataSourceConfig.newBuilder().also { JsonFormat.parser().merge(configJsonEncrypted, it) }.build()

    private fun AgentStateStore.StoredDataSource.toProto(): DataSource = DataSource.newBuilder()
        .setId(ProtocolUuid.toMessage(id ?: ""))
        .setLabel(label ?: "")
        .setSqlite(config())
        .build()

    /** Every table's columns in their declared order, tables by name. */
    private fun schema(connection: Connection): Map<String, List<DatabaseColumn>> = connection.createStatement().use { statement ->
        statement.executeQuery(
            "SELECT m.name, p.name, p.type, p.pk FROM sqlite_master m JOIN pragma_table_info(m.name) p " +
                "WHERE m.type = 'table' AND m.name NOT LIKE 'sqlite_%' ORDER BY m.name, p.cid",
        ).use { rows ->
            val tables = LinkedHashMap<String, MutableList<DatabaseColumn>>()
            // Rows arrive sorted by table and then by cid, so each table's list fills in declared
            // order. The LinkedHashMap keeps the tables in name order. Tables named with the
            // sqlite_ prefix are left out.
            while (rows.next()) {
                // p.pk is the column's 1-based position in the primary key, or 0 when the column
                // is not part of it.
                tables.getOrPut(rows.getString(1)) { mutableListOf() } +=
                    DatabaseColumn.newBuilder().setName(rows.getString(2)).setType(rows.getString(3)).setPrimaryKey(rows.getInt(4) > 0).build()
            }
            tables
        }
    }

    /**
     * Reads the whole schema to find one table. The name must match a sqlite_master name exactly,
     * since the map lookup is case-sensitive.
     */
    private fun columns(connection: Connection, table: String): List<DatabaseColumn> =
        schema(connection)[table] ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown table: $table")

    private fun checkColumns(table: String, columns: List<DatabaseColumn>, names: Set<String>) {
        // Reports only the first unknown name; an empty set passes.
        names.firstOrNull { name -> columns.none { it.name == name } }?.let {
            throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Unknown column $it in $table")
        }
    }

    /**
     * Doubles each embedded double quote and wraps the name in double quotes, which is SQLite's
     * identifier quoting: my"col becomes "my""col".
     */
    private fun quote(name: String) = "\"" + name.replace("\"", "\"\"") + "\""

    /**
     * Uses column labels, so an alias in an expert query shows as written.
     */
    private fun ResultSet.columnNames(): List<String> = (1..metaData.columnCount).map { metaData.getColumnLabel(it) }

    private fun ResultSet.rows(): List<DatabaseRow> = buildList {
        while (next()) {
            // Reads every remaining row into memory; the expert query has no row limit.
            add(DatabaseRow.newBuilder().addAllValues((1..metaData.columnCount).map { toValue(getObject(it)) }).build())
        }
    }

    /**
     * Int and Long must be matched before Number, or they would be sent as real. Byte arrays
     * become blob, null leaves no kind set, and anything else becomes its toString text.
     */
    private fun toValue(value: Any?): DatabaseValue = DatabaseValue.newBuilder().also { proto ->
        when (value) {
            is Int, is Long -> proto.integer = value.toLong()
            is Number -> proto.real = value.toDouble()
            is ByteArray -> proto.blob = ByteString.copyFrom(value)
            null -> Unit
            else -> proto.text = value.toString()
        }
    }.build()

    /**
     * The inverse of toValue: a value with no kind set binds as null.
     */
    private fun DatabaseValue.toSql(): Any? = when (kindCase) {
        DatabaseValue.KindCase.INTEGER -> integer
        DatabaseValue.KindCase.REAL -> real
        DatabaseValue.KindCase.TEXT -> text
        DatabaseValue.KindCase.BLOB -> blob.toByteArray()
        else -> null
    }

    private companion object {
        /**
         * The type tag stored with each data source record.
         */
        const val SQLITE = "sqlite"
        /**
         * Rows per page when the request gives no size.
         */
        const val DEFAULT_PAGE_SIZE = 50
        /**
         * The largest page size a request may ask for.
         */
        const val MAX_PAGE_SIZE = 500
    }
}
