/*
 * Connects the container service to the shared rpc layer. Fourteen descriptors, all taken from the
 * ContainerService entry of the Container proto descriptor, pair each method name with its request
 * and response types. AsyncService gives one handler per method, and ContainerServiceImplBase
 * registers them under SERVICE_NAME in its final bindService. Eleven methods are unary suspend
 * calls; LogsSubscribe, StatsSubscribe and ExecSubscribe are server-streaming and write into an
 * RpcServerStream. A server extends the base class and overrides what it supports, and any handler
 * left as it is passes its descriptor to the unimplemented helpers in RpcServerCalls.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object ContainerServiceRpc {
  /**
   * Must keep the same final segment as the "ContainerService" lookup in every descriptor below.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.ContainerService"

  /**
   * List is the only method that takes ContainerScope. The descriptor's default instances serve
   * only to fix the message types for the rpc layer.
   */
  val METHOD_LIST: RpcMethodDescriptor<ContainerScope, ContainerListResult> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "List",
      ContainerScope.getDefaultInstance(),
      ContainerListResult.getDefaultInstance(),
    )

  /**
   * Inspect, Stats and StatsSubscribe all take ContainerRef, so one reference type addresses a
   * container across these three calls.
   */
  val METHOD_INSPECT: RpcMethodDescriptor<ContainerRef, ContainerInspectResult> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "Inspect",
      ContainerRef.getDefaultInstance(),
      ContainerInspectResult.getDefaultInstance(),
    )

  /**
   * Action reports through OperationOutcome rather than a dedicated result type. Create,
   * ExecInput, ExecResize and ExecClose do the same.
   */
  val METHOD_ACTION: RpcMethodDescriptor<ContainerActionParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "Action",
      ContainerActionParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Logs and LogsSubscribe take the same ContainerLogsParams. The first returns one
   * ContainerLogsResult; the second streams ContainerLogsEvent messages.
   */
  val METHOD_LOGS: RpcMethodDescriptor<ContainerLogsParams, ContainerLogsResult> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "Logs",
      ContainerLogsParams.getDefaultInstance(),
      ContainerLogsResult.getDefaultInstance(),
    )

  val METHOD_LOGS_SUBSCRIBE: RpcMethodDescriptor<ContainerLogsParams, ContainerLogsEvent> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "LogsSubscribe",
      ContainerLogsParams.getDefaultInstance(),
      ContainerLogsEvent.getDefaultInstance(),
    )

  /**
   * Stats returns a single ContainerStats reply, while StatsSubscribe, with the same ContainerRef
   * request, streams ContainerStatsEvent messages.
   */
  val METHOD_STATS: RpcMethodDescriptor<ContainerRef, ContainerStats> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "Stats",
      ContainerRef.getDefaultInstance(),
      ContainerStats.getDefaultInstance(),
    )

  val METHOD_STATS_SUBSCRIBE: RpcMethodDescriptor<ContainerRef, ContainerStatsEvent> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "StatsSubscribe",
      ContainerRef.getDefaultInstance(),
      ContainerStatsEvent.getDefaultInstance(),
    )

  /**
   * Create replies only with an OperationOutcome, so its reply type has no container-specific
   * fields.
   */
  val METHOD_CREATE: RpcMethodDescriptor<ContainerCreateParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "Create",
      ContainerCreateParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * ExecOpen returns a TerminalSessionInfo. Input, resize and close each take their own Terminal
   * request type rather than ContainerExecOpenParams.
   */
  val METHOD_EXEC_OPEN: RpcMethodDescriptor<ContainerExecOpenParams, TerminalSessionInfo> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "ExecOpen",
      ContainerExecOpenParams.getDefaultInstance(),
      TerminalSessionInfo.getDefaultInstance(),
    )

  val METHOD_EXEC_INPUT: RpcMethodDescriptor<TerminalInputParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "ExecInput",
      TerminalInputParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_EXEC_RESIZE: RpcMethodDescriptor<TerminalResizeParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "ExecResize",
      TerminalResizeParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_EXEC_CLOSE: RpcMethodDescriptor<TerminalCloseParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "ExecClose",
      TerminalCloseParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * ExecSubscribe reuses ContainerExecOpenParams, the same request type as ExecOpen, and streams
   * TerminalSessionEvent messages.
   */
  val METHOD_EXEC_SUBSCRIBE: RpcMethodDescriptor<ContainerExecOpenParams, TerminalSessionEvent> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "ExecSubscribe",
      ContainerExecOpenParams.getDefaultInstance(),
      TerminalSessionEvent.getDefaultInstance(),
    )

  /**
   * ProviderStatus takes the shadowed protobuf Empty, so it carries no parameters.
   */
  val METHOD_PROVIDER_STATUS: RpcMethodDescriptor<Empty, ContainerProviderStatusResult> =
    RpcMethodDescriptor.create(
      Container.getDescriptor().findServiceByName("ContainerService"),
      "ProviderStatus",
      Empty.getDefaultInstance(),
      ContainerProviderStatusResult.getDefaultInstance(),
    )

  /**
   * Unary handlers are suspend functions that return their one response. The three streaming
   * handlers are plain functions that get an RpcServerStream and return nothing.
   */
  interface AsyncService {
    suspend fun list(context: RpcInvocationContext, request: ContainerScope): ContainerListResult
    suspend fun inspect(context: RpcInvocationContext, request: ContainerRef): ContainerInspectResult
    suspend fun action(context: RpcInvocationContext, request: ContainerActionParams): OperationOutcome
    suspend fun logs(context: RpcInvocationContext, request: ContainerLogsParams): ContainerLogsResult
    fun logsSubscribe(context: RpcInvocationContext, request: ContainerLogsParams, stream: RpcServerStream<ContainerLogsEvent>)
    suspend fun stats(context: RpcInvocationContext, request: ContainerRef): ContainerStats
    fun statsSubscribe(context: RpcInvocationContext, request: ContainerRef, stream: RpcServerStream<ContainerStatsEvent>)
    suspend fun create(context: RpcInvocationContext, request: ContainerCreateParams): OperationOutcome
    suspend fun execOpen(context: RpcInvocationContext, request: ContainerExecOpenParams): TerminalSessionInfo
    suspend fun execInput(context: RpcInvocationContext, request: TerminalInputParams): OperationOutcome
    suspend fun execResize(context: RpcInvocationContext, request: TerminalResizeParams): OperationOutcome
    suspend fun execClose(context: RpcInvocationContext, request: TerminalCloseParams): OperationOutcome
    fun execSubscribe(context: RpcInvocationContext, request: ContainerExecOpenParams, stream: RpcServerStream<TerminalSessionEvent>)
    // providerStatus has no request fields to read, but it still receives context like every other
    // handler.
    suspend fun providerStatus(context: RpcInvocationContext, request: Empty): ContainerProviderStatusResult
  }

  abstract class ContainerServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Streaming descriptors go through addServerStreaming and the rest through addUnary, matching
     * the two handler shapes in AsyncService. Bound references such as ::list dispatch virtually,
     * so subclass overrides are what get served.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LIST, ::list)
        .addUnary(METHOD_INSPECT, ::inspect)
        .addUnary(METHOD_ACTION, ::action)
        .addUnary(METHOD_LOGS, ::logs)
        .addServerStreaming(METHOD_LOGS_SUBSCRIBE, ::logsSubscribe)
        .addUnary(METHOD_STATS, ::stats)
        .addServerStreaming(METHOD_STATS_SUBSCRIBE, ::statsSubscribe)
        .addUnary(METHOD_CREATE, ::create)
        .addUnary(METHOD_EXEC_OPEN, ::execOpen)
        .addUnary(METHOD_EXEC_INPUT, ::execInput)
        .addUnary(METHOD_EXEC_RESIZE, ::execResize)
        .addUnary(METHOD_EXEC_CLOSE, ::execClose)
        .addServerStreaming(METHOD_EXEC_SUBSCRIBE, ::execSubscribe)
        .addUnary(METHOD_PROVIDER_STATUS, ::providerStatus)
        .build()
    }

    /**
     * Default for a subclass that does not serve List: it forwards METHOD_LIST to the
     * unimplemented unary helper, and the helper's result becomes the return value.
     */
    override suspend fun list(context: RpcInvocationContext, request: ContainerScope): ContainerListResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }

    override suspend fun inspect(context: RpcInvocationContext, request: ContainerRef): ContainerInspectResult {
      return RpcServerCalls.unimplementedUnary(METHOD_INSPECT)
    }

    override suspend fun action(context: RpcInvocationContext, request: ContainerActionParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_ACTION)
    }

    override suspend fun logs(context: RpcInvocationContext, request: ContainerLogsParams): ContainerLogsResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LOGS)
    }

    /**
     * Leaves stream untouched and hands METHOD_LOGS_SUBSCRIBE to the unimplemented streaming
     * helper. statsSubscribe and execSubscribe below do the same with their own descriptors.
     */
    override fun logsSubscribe(context: RpcInvocationContext, request: ContainerLogsParams, stream: RpcServerStream<ContainerLogsEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_LOGS_SUBSCRIBE)
    }

    override suspend fun stats(context: RpcInvocationContext, request: ContainerRef): ContainerStats {
      return RpcServerCalls.unimplementedUnary(METHOD_STATS)
    }

    override fun statsSubscribe(context: RpcInvocationContext, request: ContainerRef, stream: RpcServerStream<ContainerStatsEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_STATS_SUBSCRIBE)
    }

    override suspend fun create(context: RpcInvocationContext, request: ContainerCreateParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_CREATE)
    }

    override suspend fun execOpen(context: RpcInvocationContext, request: ContainerExecOpenParams): TerminalSessionInfo {
      return RpcServerCalls.unimplementedUnary(METHOD_EXEC_OPEN)
    }

    override suspend fun execInput(context: RpcInvocationContext, request: TerminalInputParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_EXEC_INPUT)
    }

    override suspend fun execResize(context: RpcInvocationContext, request: TerminalResizeParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_EXEC_RESIZE)
    }

    override suspend fun execClose(context: RpcInvocationContext, request: TerminalCloseParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_EXEC_CLOSE)
    }

    override fun execSubscribe(context: RpcInvocationContext, request: ContainerExecOpenParams, stream: RpcServerStream<TerminalSessionEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_EXEC_SUBSCRIBE)
    }

    /**
     * Adding a method takes four parts: a descriptor, an AsyncService member, a bindService entry
     * and a default like this one. Without the bindService entry, an override is never reached
     * through the service definition.
     */
    override suspend fun providerStatus(context: RpcInvocationContext, request: Empty): ContainerProviderStatusResult {
      return RpcServerCalls.unimplementedUnary(METHOD_PROVIDER_STATUS)
    }
  }
}
