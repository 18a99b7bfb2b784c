/*
 * Creates a SQLite file shop.db in the temporary folder with table item holding ids 1 to 3 and
 * names a to c. The state store is opened and DatabaseHandler is built with the folder. Tests call
 * the handler's suspend methods directly with one fixed RpcInvocationContext, bypassing dispatcher
 * and browser, so refusals arrive as RpcStatusException with a code. source() registers shop.db as
 * a data source, and every other call refers to it by the returned id.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.DataSourceUpsertParams
import com.fendarel.agent.proto.DatabaseExpertQueryParams
import com.fendarel.agent.proto.DatabaseInsertParams
import com.fendarel.agent.proto.DatabaseTablePageParams
import com.fendarel.agent.proto.DatabaseUpdateParams
import com.fendarel.agent.proto.DatabaseValue
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.NumberedPageRequest
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.PageRequest
import com.fendarel.agent.proto.Sort
import com.fendarel.agent.proto.SqliteDataSourceConfig
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.util.JdbcConnections
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class DatabaseHandlerTest {

    @TempDir
    lateinit var dir: Path
    private lateinit var store: AgentStateStore
    private lateinit var handler: DatabaseHandler
    private val streams = RpcStreamManager()
    /**
     * One context is used for every call. Its peer session uses a default AuthorizationBundle and
     * suppliers that reuse streams. The two empty lambdas do nothing.
     */
    private val context = RpcInvocationContext(
        PeerSession(
            UUID.randomUUID(),
            AuthorizationEvaluator(AuthorizationBundle.getDefaultInstance(), AuthorizationEvaluator.GrantReservationState()),
            { RpcServiceDispatcher(streams) }, { streams }, {}, {},
        ),
        UUID.randomUUID(),
    )

    @BeforeEach
    fun open() {
        // use closes the connection, so the table and rows are committed to the file before the
        // handler opens it.
        JdbcConnections.open("jdbc:sqlite:${dir.resolve("shop.db")}").use {
            it.createStatement().execute("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)")
            it.createStatement().execute("INSERT INTO item VALUES (1, 'a'), (2, 'b'), (3, 'c')")
        }
        store = AgentStateStore.open(dir.resolve("state.sqlite3"))
        handler = DatabaseHandler(store, dir.toFile())
    }

    @AfterEach
    fun close() = store.close()

    /**
     * dataSourceUpsert is suspend, hence runBlocking. It names the file only as "shop.db", the
     * file created in the folder the handler was given.
     */
    private fun source() = runBlocking {
        handler.dataSourceUpsert(
            context,
            DataSourceUpsertParams.newBuilder().setLabel("shop").setSqlite(SqliteDataSourceConfig.newBuilder().setPath("shop.db")).build(),
        ).id
    }

    private fun text(value: String) = DatabaseValue.newBuilder().setText(value).build()

    /**
     * Runs the block, requires an RpcStatusException and returns its code. Success or any other
     * exception fails the test.
     */
    private fun code(block: suspend () -> Unit) = assertFailsWith<RpcStatusException> { runBlocking { block() } }.code

    @Test
    fun `an unknown table, column or key is refused before it reaches SQL`() {
        val id = source()
        // The builder is reused and mutated by each set call, so later requests carry the settings
        // from earlier ones.
        val page = DatabaseTablePageParams.newBuilder().setSourceId(id)

        // A table name with SQL in it matches no table and is NOT_FOUND rather than an SQL error.
        assertEquals(ErrorCode.ERROR_CODE_NOT_FOUND, code { handler.tablePage(context, page.setTable("item\"; DROP TABLE item; --").build()) })
        // A sort field that is no column is refused as INVALID_ARGUMENT.
        assertEquals(
            ErrorCode.ERROR_CODE_INVALID_ARGUMENT,
            code { handler.tablePage(context, page.setTable("item").setSort(Sort.newBuilder().setField("id; DROP TABLE item")).build()) },
        )
        // Inserting into the unknown column "nope" is refused the same way.
        assertEquals(
            ErrorCode.ERROR_CODE_INVALID_ARGUMENT,
            code { handler.insert(context, DatabaseInsertParams.newBuilder().setSourceId(id).setTable("item").putValues("nope", text("x")).build()) },
        )
        // A key that is not the whole primary key could change several rows.
        assertEquals(
            ErrorCode.ERROR_CODE_INVALID_ARGUMENT,
            code {
                // The key is name, but the primary key is id, so this key could match several
                // rows.
                handler.update(
                    context,
                    DatabaseUpdateParams.newBuilder().setSourceId(id).setTable("item").putKey("name", text("a")).putValues("name", text("z")).build(),
                )
            },
        )
        // The table still holds all three rows after the refused calls. clearSort drops the bad
        // sort the builder still carries.
        assertEquals(3, runBlocking { handler.tablePage(context, page.clearSort().build()) }.rowsCount)
    }

    @Test
    fun `the last page ends the table, in the order asked`() = runBlocking {
        val request = DatabaseTablePageParams.newBuilder().setSourceId(source()).setTable("item")
            .setSort(Sort.newBuilder().setField("id").setDescending(true))
        // Page size 2, with pages numbered from 0.
        fun page(number: Int) = PageRequest.newBuilder().setNumbered(NumberedPageRequest.newBuilder().setPage(number).setPageSize(2)).build()

        val first = handler.tablePage(context, request.setPage(page(0)).build())
        val last = handler.tablePage(context, request.setPage(page(1)).build())

        // Trace: ids descending are 3, 2, 1. Page 0 holds 3 and 2, has more, and the total is 3.
        // Page 1 holds only 1 and has no more.
        assertEquals(listOf(3L, 2L), first.rowsList.map { it.getValues(0).integer })
        assertEquals(true to 3L, first.page.hasMore to first.page.totalElements)
        assertEquals(listOf(1L), last.rowsList.map { it.getValues(0).integer })
        assertEquals(false, last.page.hasMore)
    }

    @Test
    fun `an expert query answers its rows, its update count or its SQL error`() = runBlocking {
        val id = source()
        fun query(sql: String) = runBlocking { handler.expertQuery(context, DatabaseExpertQueryParams.newBuilder().setSourceId(id).setSql(sql).build()) }

        // Ids 2 and 3 match id > 1, so the update count is 2.
        assertEquals(2L, query("UPDATE item SET name = 'x' WHERE id > 1").updateCount)
        // The SELECT sees the earlier UPDATE: a is unchanged, the other two are x.
        assertEquals(listOf("a", "x", "x"), query("SELECT name FROM item ORDER BY id").rowsList.map { it.getValues(0).text })
        // A failing statement is reported in the result's status instead of being thrown.
        assertEquals(OperationStatus.OPERATION_STATUS_FAILED, query("SELECT * FROM nope").result.status)
    }
}
