/*
 * Drives PluginLinkHandler directly against an AgentStateStore: a subscription, two upserts for
 * the same plugin id, then a delete. Subscriber records every event it is sent as the list of
 * plugin ids in its snapshot, so the final assertion sees the whole sequence. That sequence is the
 * initial snapshot plus one snapshot after each change. peerSession and authorizer throw
 * UnsupportedOperationException, so any use of them by the handler would fail the test.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.PluginLinkDeleteParams
import com.fendarel.agent.proto.PluginLinkListEvent
import com.fendarel.agent.proto.PluginLinkListParams
import com.fendarel.agent.proto.PluginLinkUpsertParams
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentStateStore
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PluginLinkHandlerTest {

    @TempDir
    lateinit var dir: Path

    /** The subscriber's view: every event it was sent, as plugin ids of the snapshot. */
    private class Subscriber : RpcServerStream<PluginLinkListEvent> {
        /**
         * One entry per send, in arrival order; an empty list records a snapshot with no links.
         */
        val snapshots = mutableListOf<List<String>>()
        /**
         * Fixed ids, since the test uses a single subscriber.
         */
        override fun id() = "stream-1"
        override fun sessionId() = "session-1"
        override fun peerSession(): PeerSession = throw UnsupportedOperationException()
        override fun authorizer(): AuthorizationEvaluator = throw UnsupportedOperationException()
        override fun send(message: PluginLinkListEvent) {
            snapshots += message.snapshot.linksList.map { it.pluginId }
        }
        override fun close() = Unit
        override fun fail(code: ErrorCode?, message: String?) = Unit
        override fun onCancel(callback: Runnable?) = Unit
        /**
         * Polling is ignored: the supplier is never invoked, so only events passed to send reach
         * snapshots.
         */
        override fun startPolling(intervalMs: Long, supplier: RpcServerStream.ThrowingSupplier<PluginLinkListEvent>) = Unit
    }

    @Test
    fun `a link upserted is listed to the subscriber, updated in place and deleted`() = runBlocking {
        AgentStateStore.open(dir.resolve("state.sqlite3")).use { store ->
            val handler = PluginLinkHandler(store)
            val streams = RpcStreamManager()
            val dispatcher = RpcServiceDispatcher(streams)
            // Same session wiring as the history test: the suppliers return this dispatcher and
            // stream manager, and the callbacks do nothing.
            val context = RpcInvocationContext(
                PeerSession(
                    UUID.randomUUID(),
                    AuthorizationEvaluator(AuthorizationBundle.getDefaultInstance(), AuthorizationEvaluator.GrantReservationState()),
                    { dispatcher }, { streams }, {}, {},
                ),
                UUID.randomUUID(),
            )
            val subscriber = Subscriber()
            // The store is empty at this point, so the first recorded snapshot is an empty list.
            handler.subscribe(context, PluginLinkListParams.getDefaultInstance(), subscriber)

            val upsert = PluginLinkUpsertParams.newBuilder()
                .setPluginId("essentials").setProvider("modrinth").setProviderProjectId("p1").setProjectTitle("Essentials")
                .build()
            // The first upsert creates the link, and its id is the one both the update and the
            // delete refer to.
            val created = handler.upsert(context, upsert).link
            // The same plugin id updates the link and keeps its id.
            val updated = handler.upsert(context, upsert.toBuilder().setProjectSummary("Basics").build()).link
            assertEquals(created.id, updated.id)
            // Two upserts leave a single stored row, holding the summary from the second.
            assertEquals("Basics", store.listPluginCatalogLinks().single().projectSummary)

            // Deleting by the created id removes the only link, so the subscriber's last snapshot
            // is empty again.
            handler.delete(context, PluginLinkDeleteParams.newBuilder().setId(created.id).build())

            // Four events in order: empty at subscribe, then essentials after the create,
            // essentials again after the update, and empty after the delete.
            assertEquals(listOf(emptyList(), listOf("essentials"), listOf("essentials"), emptyList()), subscriber.snapshots)
            // Shut down inside use, so it happens before the store is closed.
            dispatcher.shutdown()
        }
    }
}
