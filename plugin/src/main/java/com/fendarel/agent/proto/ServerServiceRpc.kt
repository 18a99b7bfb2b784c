/*
 * Describes the server service, the widest of these contracts: seven methods that report server
 * info, stats history, runtime details and JVM state, one of which streams info events. The object
 * builds each descriptor from the ServerService entry of the Server descriptor. AsyncService
 * declares one handler per method, and ServerServiceImplBase registers them under SERVICE_NAME, so
 * a subclass overrides only what it serves. Five of the seven methods take the shadowed protobuf
 * Empty, so those calls carry no parameters.
 */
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

  /**
   * Info takes Empty and answers with one ServerInfo. Subscribe, further down, streams
   * ServerInfoEvent items instead.
   */
  val METHOD_INFO: RpcMethodDescriptor<Empty, ServerInfo> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "Info",
      Empty.getDefaultInstance(),
      ServerInfo.getDefaultInstance(),
    )

  /**
   * The only unary method here with its own params message. Its result arrives as a single
   * ServerStatsHistoryResult.
   */
  val METHOD_STATS_HISTORY: RpcMethodDescriptor<ServerStatsHistoryParams, ServerStatsHistoryResult> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "StatsHistory",
      ServerStatsHistoryParams.getDefaultInstance(),
      ServerStatsHistoryResult.getDefaultInstance(),
    )

  /**
   * The only streaming method in this service. Its ServerSubscribeParams request is a different
   * type from the Empty that Info takes.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<ServerSubscribeParams, ServerInfoEvent> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "Subscribe",
      ServerSubscribeParams.getDefaultInstance(),
      ServerInfoEvent.getDefaultInstance(),
    )

  val METHOD_RUNTIME_DETAILS: RpcMethodDescriptor<Empty, RuntimeDetails> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "RuntimeDetails",
      Empty.getDefaultInstance(),
      RuntimeDetails.getDefaultInstance(),
    )

  /**
   * JvmSnapshot, JvmThreadDump and JvmDeadlocks all take Empty.
   */
  val METHOD_JVM_SNAPSHOT: RpcMethodDescriptor<Empty, JvmSnapshot> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "JvmSnapshot",
      Empty.getDefaultInstance(),
      JvmSnapshot.getDefaultInstance(),
    )

  /**
   * JvmThreadDump and JvmDeadlocks share the JvmThreadDump response type, so only the method name
   * tells the two apart in routing. A handler bound to the wrong one would still type-check.
   */
  val METHOD_JVM_THREAD_DUMP: RpcMethodDescriptor<Empty, JvmThreadDump> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "JvmThreadDump",
      Empty.getDefaultInstance(),
      JvmThreadDump.getDefaultInstance(),
    )

  val METHOD_JVM_DEADLOCKS: RpcMethodDescriptor<Empty, JvmThreadDump> =
    RpcMethodDescriptor.create(
      Server.getDescriptor().findServiceByName("ServerService"),
      "JvmDeadlocks",
      Empty.getDefaultInstance(),
      JvmThreadDump.getDefaultInstance(),
    )

  /**
   * Six handlers are suspend functions that return one message. subscribe is the exception: it
   * takes a stream and returns Unit.
   */
  interface AsyncService {
    suspend fun info(context: RpcInvocationContext, request: Empty): ServerInfo
    suspend fun statsHistory(context: RpcInvocationContext, request: ServerStatsHistoryParams): ServerStatsHistoryResult
    fun subscribe(context: RpcInvocationContext, request: ServerSubscribeParams, stream: RpcServerStream<ServerInfoEvent>)
    suspend fun runtimeDetails(context: RpcInvocationContext, request: Empty): RuntimeDetails
    suspend fun jvmSnapshot(context: RpcInvocationContext, request: Empty): JvmSnapshot
    suspend fun jvmThreadDump(context: RpcInvocationContext, request: Empty): JvmThreadDump
    suspend fun jvmDeadlocks(context: RpcInvocationContext, request: Empty): JvmThreadDump
  }

  abstract class ServerServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final. addServerStreaming is used only for METHOD_SUBSCRIBE, and the other six go through
     * addUnary. Each reference is bound to this instance, so subclass overrides receive the calls.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_INFO, ::info)
        .addUnary(METHOD_STATS_HISTORY, ::statsHistory)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_RUNTIME_DETAILS, ::runtimeDetails)
        .addUnary(METHOD_JVM_SNAPSHOT, ::jvmSnapshot)
        .addUnary(METHOD_JVM_THREAD_DUMP, ::jvmThreadDump)
        .addUnary(METHOD_JVM_DEADLOCKS, ::jvmDeadlocks)
        .build()
    }

    /**
     * Unary fallback: it returns whatever RpcServerCalls.unimplementedUnary yields for
     * METHOD_INFO. The unary fallbacks below follow the same pattern, each with its own
     * descriptor.
     */
    override suspend fun info(context: RpcInvocationContext, request: Empty): ServerInfo {
      return RpcServerCalls.unimplementedUnary(METHOD_INFO)
    }

    override suspend fun statsHistory(context: RpcInvocationContext, request: ServerStatsHistoryParams): ServerStatsHistoryResult {
      return RpcServerCalls.unimplementedUnary(METHOD_STATS_HISTORY)
    }

    /**
     * Streaming fallback: it ignores the request and stream and only passes METHOD_SUBSCRIBE on.
     */
    override fun subscribe(context: RpcInvocationContext, request: ServerSubscribeParams, stream: RpcServerStream<ServerInfoEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun runtimeDetails(context: RpcInvocationContext, request: Empty): RuntimeDetails {
      return RpcServerCalls.unimplementedUnary(METHOD_RUNTIME_DETAILS)
    }

    override suspend fun jvmSnapshot(context: RpcInvocationContext, request: Empty): JvmSnapshot {
      return RpcServerCalls.unimplementedUnary(METHOD_JVM_SNAPSHOT)
    }

    override suspend fun jvmThreadDump(context: RpcInvocationContext, request: Empty): JvmThreadDump {
      return RpcServerCalls.unimplementedUnary(METHOD_JVM_THREAD_DUMP)
    }

    /**
     * Passes METHOD_JVM_DEADLOCKS, not the thread-dump descriptor, even though both methods return
     * JvmThreadDump.
     */
    override suspend fun jvmDeadlocks(context: RpcInvocationContext, request: Empty): JvmThreadDump {
      return RpcServerCalls.unimplementedUnary(METHOD_JVM_DEADLOCKS)
    }
  }
}
