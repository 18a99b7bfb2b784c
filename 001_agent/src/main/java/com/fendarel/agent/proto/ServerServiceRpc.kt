package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object ServerServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.ServerService"

  val METHOD_INFO: RpcMethodDescriptor<Empty, ServerInfo> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "Info",
      Empty.getDefaultInstance(),
      ServerInfo.getDefaultInstance(),
    )

  val METHOD_STATS_HISTORY: RpcMethodDescriptor<ServerStatsHistoryParams, ServerStatsHistoryResult> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "StatsHistory",
      ServerStatsHistoryParams.getDefaultInstance(),
      ServerStatsHistoryResult.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<ServerSubscribeParams, ServerInfoEvent> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "Subscribe",
      ServerSubscribeParams.getDefaultInstance(),
      ServerInfoEvent.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun info(context: RpcInvocationContext, request: Empty): ServerInfo
    suspend fun statsHistory(context: RpcInvocationContext, request: ServerStatsHistoryParams): ServerStatsHistoryResult
    fun subscribe(context: RpcInvocationContext, request: ServerSubscribeParams, stream: RpcServerStream<ServerInfoEvent>)
  }

  abstract class ServerServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_INFO, ::info)
        .addUnary(METHOD_STATS_HISTORY, ::statsHistory)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    override suspend fun info(context: RpcInvocationContext, request: Empty): ServerInfo {
      return RpcServerCalls.unimplementedUnary(METHOD_INFO)
    }

    override suspend fun statsHistory(context: RpcInvocationContext, request: ServerStatsHistoryParams): ServerStatsHistoryResult {
      return RpcServerCalls.unimplementedUnary(METHOD_STATS_HISTORY)
    }

    override fun subscribe(context: RpcInvocationContext, request: ServerSubscribeParams, stream: RpcServerStream<ServerInfoEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
