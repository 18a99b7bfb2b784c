package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.AgentUpdaterServiceRpc
import com.fendarel.agent.proto.UpdaterHistoryEntry
import com.fendarel.agent.proto.UpdaterHistoryParams
import com.fendarel.agent.proto.UpdaterHistoryResult
import com.fendarel.agent.proto.UpdaterRestartParams
import com.fendarel.agent.proto.UpdaterRestartResult
import com.fendarel.agent.proto.UpdaterState
import com.fendarel.agent.proto.UpdaterTriggerParams
import com.fendarel.agent.proto.UpdaterTriggerResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.update.UpdateChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The updater's service: check now, the download history and a host restart. The checker keeps
 * no store, so this handler also records its finished downloads in the state DB when there is one.
 */
class UpdaterHandler(
    private val checker: UpdateChecker,
    private val stateStore: AgentStateStore?,
) : AgentUpdaterServiceRpc.AgentUpdaterServiceImplBase() {

    init {
        stateStore?.let { store -> checker.addDownloadListener(store::appendUpdaterHistory) }
    }

    override suspend fun trigger(
        context: RpcInvocationContext,
        request: UpdaterTriggerParams,
    ) = RpcServerCalls.unary {
        val status = withContext(Dispatchers.IO) { checker.checkNow() }
        UpdaterTriggerResult.newBuilder()
            .setResult(ProtoMetadata.operation(status.state != UpdaterState.UPDATER_STATE_FAILED, status.lastError.ifEmpty { null }))
            .setStatus(status)
            .build()
    }

    /** Newest first; a page past the 200 rows the store returns comes back empty. */
    override suspend fun history(
        context: RpcInvocationContext,
        request: UpdaterHistoryParams,
    ) = RpcServerCalls.unary {
        val store = stateStore ?: throw IllegalStateException("Updater history is unavailable without the local state DB")
        val numbered = request.page.numbered
        val page = if (numbered.hasPage()) numbered.page.coerceAtLeast(0) else 0
        val pageSize = if (numbered.hasPageSize()) numbered.pageSize.coerceIn(1, MAX_PAGE_SIZE) else DEFAULT_PAGE_SIZE
        // One row more than the page shows whether another page follows. The offset is held in the
        // Int range, so a page far out is empty too.
        val offset = (page.toLong() * pageSize).coerceAtMost(Int.MAX_VALUE.toLong() - pageSize - 1).toInt()
        val rows = withContext(Dispatchers.IO) { store.listUpdaterHistory(offset + pageSize + 1) }
        val entries = rows.drop(offset).take(pageSize)
        UpdaterHistoryResult.newBuilder()
            .addAllEntries(entries.map { it.toProto() })
            .setPage(ProtoMetadata.page(page, pageSize, rows.size, rows.size > offset + pageSize))
            .build()
    }

    override suspend fun restart(
        context: RpcInvocationContext,
        request: UpdaterRestartParams,
    ) = RpcServerCalls.unary {
        val accepted = checker.requestRestart()
        UpdaterRestartResult.newBuilder()
            .setResult(ProtoMetadata.operation(accepted, if (accepted) null else "Restart is not supported on this platform"))
            .setAccepted(accepted)
            .build()
    }

    private fun AgentStateStore.StoredUpdaterHistoryEntry.toProto(): UpdaterHistoryEntry = UpdaterHistoryEntry.newBuilder()
        .setId(id ?: "")
        .setVersion(version ?: "")
        .setTerminalState(runCatching { UpdaterState.valueOf(terminalState ?: "") }.getOrDefault(UpdaterState.UPDATER_STATE_UNSPECIFIED))
        .setStartedAt(ProtoMetadata.timestamp(startedAt))
        .setEndedAt(ProtoMetadata.timestamp(endedAt))
        .also { proto ->
            // Named through proto: inside the builder these names would be the builder's own.
            bytesTotal?.let(proto::setBytesTotal)
            error?.let(proto::setError)
            sourceUrl?.let(proto::setSourceUrl)
            sha256?.let(proto::setSha256)
        }
        .build()

    private companion object {
        const val DEFAULT_PAGE_SIZE = 50
        const val MAX_PAGE_SIZE = 200
    }
}
