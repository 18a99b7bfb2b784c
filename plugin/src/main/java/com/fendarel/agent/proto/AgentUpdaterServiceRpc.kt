/*
 * Server-side binding for AgentUpdaterService, whose three unary methods, Trigger, History and
 * Restart, are described from the Updater file descriptor. A handler extends
 * AgentUpdaterServiceImplBase and overrides the methods it serves. bindService then maps each
 * descriptor to its matching method, so the binding stays fixed while the behavior comes from the
 * subclass.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object AgentUpdaterServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentUpdaterService"

  /**
   * The descriptor lookups use the Updater file, not Signaling as the agent client services do.
   */
  val METHOD_TRIGGER: RpcMethodDescriptor<UpdaterTriggerParams, UpdaterTriggerResult> =
    RpcMethodDescriptor.create(
      Updater.getDescriptor().findServiceByName("AgentUpdaterService"),
      "Trigger",
      UpdaterTriggerParams.getDefaultInstance(),
      UpdaterTriggerResult.getDefaultInstance(),
    )

  val METHOD_HISTORY: RpcMethodDescriptor<UpdaterHistoryParams, UpdaterHistoryResult> =
    RpcMethodDescriptor.create(
      Updater.getDescriptor().findServiceByName("AgentUpdaterService"),
      "History",
      UpdaterHistoryParams.getDefaultInstance(),
      UpdaterHistoryResult.getDefaultInstance(),
    )

  val METHOD_RESTART: RpcMethodDescriptor<UpdaterRestartParams, UpdaterRestartResult> =
    RpcMethodDescriptor.create(
      Updater.getDescriptor().findServiceByName("AgentUpdaterService"),
      "Restart",
      UpdaterRestartParams.getDefaultInstance(),
      UpdaterRestartResult.getDefaultInstance(),
    )

  /**
   * The contract a server implements; each method receives the invocation context alongside the
   * request.
   */
  interface AsyncService {
    suspend fun trigger(context: RpcInvocationContext, request: UpdaterTriggerParams): UpdaterTriggerResult
    suspend fun history(context: RpcInvocationContext, request: UpdaterHistoryParams): UpdaterHistoryResult
    suspend fun restart(context: RpcInvocationContext, request: UpdaterRestartParams): UpdaterRestartResult
  }

  abstract class AgentUpdaterServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so subclasses cannot change which descriptor reaches which method; the bound
     * references still call the subclass overrides.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_TRIGGER, ::trigger)
        .addUnary(METHOD_HISTORY, ::history)
        .addUnary(METHOD_RESTART, ::restart)
        .build()
    }

    /**
     * Each default answers through RpcServerCalls.unimplementedUnary with its own descriptor, so a
     * subclass overrides only what it supports.
     */
    override suspend fun trigger(context: RpcInvocationContext, request: UpdaterTriggerParams): UpdaterTriggerResult {
      return RpcServerCalls.unimplementedUnary(METHOD_TRIGGER)
    }

    override suspend fun history(context: RpcInvocationContext, request: UpdaterHistoryParams): UpdaterHistoryResult {
      return RpcServerCalls.unimplementedUnary(METHOD_HISTORY)
    }

    override suspend fun restart(context: RpcInvocationContext, request: UpdaterRestartParams): UpdaterRestartResult {
      return RpcServerCalls.unimplementedUnary(METHOD_RESTART)
    }
  }
}
