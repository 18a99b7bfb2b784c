/*
 * Declares the Folia region RPC contract from the Folia schema: a Regions snapshot call, a
 * Subscribe stream of FoliaRegionsEvent and a StatsHistory query, plus the handler interface and
 * the base class that binds them. Regions and Subscribe both take Empty, so neither can be
 * narrowed by its request.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object FoliaServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.FoliaService"

  /**
   * Regions returns one FoliaRegionsResult, while Subscribe below keeps pushing FoliaRegionsEvent
   * messages for the same Empty request.
   */
  val METHOD_REGIONS: RpcMethodDescriptor<Empty, FoliaRegionsResult> =
    RpcMethodDescriptor.create(
      Folia.getDescriptor().findServiceByName("FoliaService"),
      "Regions",
      Empty.getDefaultInstance(),
      FoliaRegionsResult.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<Empty, FoliaRegionsEvent> =
    RpcMethodDescriptor.create(
      Folia.getDescriptor().findServiceByName("FoliaService"),
      "Subscribe",
      Empty.getDefaultInstance(),
      FoliaRegionsEvent.getDefaultInstance(),
    )

  /**
   * StatsHistory is the only method here whose request carries fields, through
   * FoliaStatsHistoryParams.
   */
  val METHOD_STATS_HISTORY: RpcMethodDescriptor<FoliaStatsHistoryParams, FoliaStatsHistoryResult> =
    RpcMethodDescriptor.create(
      Folia.getDescriptor().findServiceByName("FoliaService"),
      "StatsHistory",
      FoliaStatsHistoryParams.getDefaultInstance(),
      FoliaStatsHistoryResult.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun regions(context: RpcInvocationContext, request: Empty): FoliaRegionsResult
    fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<FoliaRegionsEvent>)
    suspend fun statsHistory(context: RpcInvocationContext, request: FoliaStatsHistoryParams): FoliaStatsHistoryResult
  }

  /**
   * bindService is final; two unary routes and one streaming route are bound to this instance's
   * handlers.
   */
  abstract class FoliaServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_REGIONS, ::regions)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_STATS_HISTORY, ::statsHistory)
        .build()
    }

    /**
     * Defaults hand each call to RpcServerCalls with the method's own descriptor; the streaming
     * one leaves its stream untouched.
     */
    override suspend fun regions(context: RpcInvocationContext, request: Empty): FoliaRegionsResult {
      return RpcServerCalls.unimplementedUnary(METHOD_REGIONS)
    }

    override fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<FoliaRegionsEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun statsHistory(context: RpcInvocationContext, request: FoliaStatsHistoryParams): FoliaStatsHistoryResult {
      return RpcServerCalls.unimplementedUnary(METHOD_STATS_HISTORY)
    }
  }
}
