/*
 * Keeps the dashboard's list of plugin-to-catalog links in step with the state store. Upsert and
 * delete each change the store first and then call publish, which reads the whole list back,
 * builds one snapshot event and pushes it to every open subscribe stream. The subscribers set is
 * the only state the calls share: subscribe adds a stream, that stream's cancel callback removes
 * it, and publish reads it from whichever write made the change.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.PluginCatalogLink
import com.fendarel.agent.proto.PluginLinkDeleteParams
import com.fendarel.agent.proto.PluginLinkListEvent
import com.fendarel.agent.proto.PluginLinkListParams
import com.fendarel.agent.proto.PluginLinkListResult
import com.fendarel.agent.proto.PluginLinkServiceRpc
import com.fendarel.agent.proto.PluginLinkUpsertParams
import com.fendarel.agent.proto.PluginLinkUpsertResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.store.AgentStateStore
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Serves the plugin-to-catalog links kept in the state DB. A subscriber gets the full list at once
 * and again after every change, so the dashboard never has to merge deltas.
 */
class PluginLinkHandler(
    private val stateStore: AgentStateStore,
) : PluginLinkServiceRpc.PluginLinkServiceImplBase() {

    /**
     * Copy-on-write, so publish can iterate while a subscribe or cancel on another thread changes
     * the set; a stream added twice is held once.
     */
    private val subscribers = CopyOnWriteArraySet<RpcServerStream<PluginLinkListEvent>>()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: PluginLinkListParams,
        stream: RpcServerStream<PluginLinkListEvent>,
    ) = RpcServerCalls.streaming {
        // The stream joins before its first snapshot is read, so a write landing between the two
        // still reaches it; at worst it gets the same full list twice, which is harmless.
        subscribers += stream
        stream.onCancel { subscribers -= stream }
        stream.send(snapshot())
    }

    override suspend fun upsert(
        context: RpcInvocationContext,
        request: PluginLinkUpsertParams,
    ) = RpcServerCalls.unary {
        // Optional fields the request leaves unset are stored as null rather than as the empty
        // strings their getters would return.
        val stored = stateStore.upsertPluginCatalogLink(
            AgentStateStore.StoredPluginCatalogLinkDraft(
                pluginId = request.pluginId,
                provider = request.provider,
                providerProjectId = request.providerProjectId,
                projectTitle = request.projectTitle,
                projectSummary = if (request.hasProjectSummary()) request.projectSummary else null,
                projectAuthor = if (request.hasProjectAuthor()) request.projectAuthor else null,
                iconUrl = if (request.hasIconUrl()) request.iconUrl else null,
                websiteUrl = if (request.hasWebsiteUrl()) request.websiteUrl else null,
            ),
        )
        // Runs only after the store call returns, so subscribers see the written row; if the store
        // throws, nothing is published.
        publish()
        PluginLinkUpsertResult.newBuilder()
            .setResult(ProtoMetadata.operation(true))
            .setLink(stored.toProto())
            .build()
    }

    override suspend fun delete(
        context: RpcInvocationContext,
        request: PluginLinkDeleteParams,
    ): OperationOutcome = RpcServerCalls.unary {
        // The store gets the string value inside the id message; the outcome reports success
        // whenever the store call returns.
        stateStore.deletePluginCatalogLink(request.id.value)
        publish()
        ProtoMetadata.operation(true)
    }

    private fun snapshot(): PluginLinkListEvent = PluginLinkListEvent.newBuilder()
        .setMeta(ProtoMetadata.snapshot(ProtocolUuid.randomString()))
        .setSnapshot(PluginLinkListResult.newBuilder().addAllLinks(stateStore.listPluginCatalogLinks().map { it.toProto() }))
        .build()

    /** One failing subscriber must not keep the change from the others or fail the write. */
    private fun publish() {
        if (subscribers.isEmpty()) return
        // Built once and shared by all subscribers, so the store is read a single time per change.
        val event = snapshot()
        subscribers.forEach { stream ->
            runCatching { stream.send(event) }.onFailure { logger.debug(it) { "Dropped plugin link update for ${stream.id()}" } }
        }
    }

    /**
     * Null required fields become empty strings, since proto setters reject null; optional ones
     * are set only when present, so an absent value stays unset rather than empty.
     */
    private fun AgentStateStore.StoredPluginCatalogLink.toProto(): PluginCatalogLink = PluginCatalogLink.newBuilder()
        .setId(ProtocolUuid.toMessage(id ?: ""))
        .setPluginId(pluginId ?: "")
        .setProvider(provider ?: "")
        .setProviderProjectId(providerProjectId ?: "")
        .setProjectTitle(projectTitle ?: "")
        .setCreatedAt(ProtoMetadata.timestamp(createdAt))
        .setUpdatedAt(ProtoMetadata.timestamp(updatedAt))
        .also { proto ->
            // Named through proto: inside the builder these names would be the builder's own.
            projectSummary?.let(proto::setProjectSummary)
            projectAuthor?.let(proto::setProjectAuthor)
            iconUrl?.let(proto::setIconUrl)
            websiteUrl?.let(proto::setWebsiteUrl)
        }
        .build()

    private companion object {
        val logger = KotlinLogging.logger {}
    }
}
