/*
 * Connects the console service to the shared rpc layer. It holds four descriptors from the Console
 * proto descriptor, the AsyncService handler signatures and ConsoleServiceImplBase, whose final
 * bindService registers the handlers under SERVICE_NAME. Execute and Complete are unary suspend
 * calls that return one result each. SubscribeHistory and Subscribe are server-streaming: they
 * take an RpcServerStream instead of returning a value. A server subclasses the base and overrides
 * the handlers it supports; the rest forward their descriptor to RpcServerCalls.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object ConsoleServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.ConsoleService"

  /**
   * History and live subscription are separate streaming methods, each with its own params and
   * event types, so changing one leaves the other's contract unchanged.
   */
  val METHOD_SUBSCRIBE_HISTORY: RpcMethodDescriptor<ConsoleHistoryParams, ConsoleHistorySubscribeEvent> =
    RpcMethodDescriptor.create(
      Console.getDescriptor().findServiceByName("ConsoleService"),
      "SubscribeHistory",
      ConsoleHistoryParams.getDefaultInstance(),
      ConsoleHistorySubscribeEvent.getDefaultInstance(),
    )

  val METHOD_EXECUTE: RpcMethodDescriptor<ConsoleExecuteParams, ConsoleExecuteResult> =
    RpcMethodDescriptor.create(
      Console.getDescriptor().findServiceByName("ConsoleService"),
      "Execute",
      ConsoleExecuteParams.getDefaultInstance(),
      ConsoleExecuteResult.getDefaultInstance(),
    )

  val METHOD_COMPLETE: RpcMethodDescriptor<ConsoleCompleteParams, ConsoleCompleteResult> =
    RpcMethodDescriptor.create(
      Console.getDescriptor().findServiceByName("ConsoleService"),
      "Complete",
      ConsoleCompleteParams.getDefaultInstance(),
      ConsoleCompleteResult.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<ConsoleSubscribeParams, ConsoleSubscribeEvent> =
    RpcMethodDescriptor.create(
      Console.getDescriptor().findServiceByName("ConsoleService"),
      "Subscribe",
      ConsoleSubscribeParams.getDefaultInstance(),
      ConsoleSubscribeEvent.getDefaultInstance(),
    )

  interface AsyncService {
    // Not suspend: a streaming handler emits ConsoleHistorySubscribeEvent messages through stream
    // rather than returning a value.
    fun subscribeHistory(context: RpcInvocationContext, request: ConsoleHistoryParams, stream: RpcServerStream<ConsoleHistorySubscribeEvent>)
    suspend fun execute(context: RpcInvocationContext, request: ConsoleExecuteParams): ConsoleExecuteResult
    suspend fun complete(context: RpcInvocationContext, request: ConsoleCompleteParams): ConsoleCompleteResult
    fun subscribe(context: RpcInvocationContext, request: ConsoleSubscribeParams, stream: RpcServerStream<ConsoleSubscribeEvent>)
  }

  abstract class ConsoleServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so subclasses cannot reroute methods. The two streaming entries go through
     * addServerStreaming and the unary ones through addUnary, matching the two handler shapes in
     * AsyncService.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addServerStreaming(METHOD_SUBSCRIBE_HISTORY, ::subscribeHistory)
        .addUnary(METHOD_EXECUTE, ::execute)
        .addUnary(METHOD_COMPLETE, ::complete)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    override fun subscribeHistory(context: RpcInvocationContext, request: ConsoleHistoryParams, stream: RpcServerStream<ConsoleHistorySubscribeEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE_HISTORY)
    }

    override suspend fun execute(context: RpcInvocationContext, request: ConsoleExecuteParams): ConsoleExecuteResult {
      return RpcServerCalls.unimplementedUnary(METHOD_EXECUTE)
    }

    override suspend fun complete(context: RpcInvocationContext, request: ConsoleCompleteParams): ConsoleCompleteResult {
      return RpcServerCalls.unimplementedUnary(METHOD_COMPLETE)
    }

    /**
     * Leaves stream untouched and defers to the unimplemented streaming helper.
     */
    override fun subscribe(context: RpcInvocationContext, request: ConsoleSubscribeParams, stream: RpcServerStream<ConsoleSubscribeEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
