/*
 * Answers OAuth history RPCs by reading a clamped number of stored OAuth events and returning
 * hourly counts alongside the converted events in one snapshot. It serves calls only after
 * register adds it to a dispatcher, and it uses the shared helpers in this package for the limit,
 * the buckets and the event conversion.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.OAuthHistoryServiceRpc
import com.fendarel.agent.proto.OAuthHistorySnapshot
import com.fendarel.agent.proto.OperationalHistoryListParams
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.store.AgentStateStore

/**
 * Serves persisted OAuth history events and deterministic hourly buckets.
 */
class OAuthHistoryHandler(
    private val stateStore: AgentStateStore,
) : OAuthHistoryServiceRpc.OAuthHistoryServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun list(
        context: RpcInvocationContext,
        request: OperationalHistoryListParams,
    ) = RpcServerCalls.unary {
        // Buckets are built from this same limited list, so the hourly counts cover only the
        // fetched events, not all stored history.
        val events = stateStore.listOAuthHistoryEvents(safeLimit(request))
        OAuthHistorySnapshot.newBuilder()
            .addAllBuckets(buildOAuthBuckets(events))
            .addAllEvents(events.map { it.toProtoEvent() })
            .build()
    }
}
