/*
 * Answers verification history RPCs by fetching a clamped number of stored verification events and
 * returning hourly counts alongside the converted events in one snapshot. It matches the OAuth
 * handler except for the store query and the bucket builder, and it serves calls only after
 * register adds it to a dispatcher.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.OperationalHistoryListParams
import com.fendarel.agent.proto.VerificationHistoryServiceRpc
import com.fendarel.agent.proto.VerificationHistorySnapshot
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.store.AgentStateStore

/**
 * Serves persisted verification history events and deterministic hourly buckets.
 */
class VerificationHistoryHandler(
    private val stateStore: AgentStateStore,
) : VerificationHistoryServiceRpc.VerificationHistoryServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun list(
        context: RpcInvocationContext,
        request: OperationalHistoryListParams,
    ) = RpcServerCalls.unary {
        // The bucket counts reflect only these fetched events.
        val events = stateStore.listVerificationHistoryEvents(safeLimit(request))
        VerificationHistorySnapshot.newBuilder()
            .addAllBuckets(buildVerificationBuckets(events))
            .addAllEvents(events.map { it.toProtoEvent() })
            .build()
    }
}
