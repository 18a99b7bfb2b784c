/*
 * Connects the automation service to the shared rpc layer. Five method descriptors tie method
 * names in the Automations proto descriptor to their request and response message types.
 * AsyncService states the handler signatures, and AutomationServiceImplBase registers those
 * handlers under SERVICE_NAME in bindService. A server extends the base class, overrides the
 * handlers it supports and registers the definition that bindService returns; any handler it
 * leaves alone passes its descriptor to the unimplemented helpers in RpcServerCalls. Create,
 * Update, Delete and RunNow are unary calls, while Subscribe is server-streaming.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object AutomationServiceRpc {
  /**
   * Key the service is registered under. Its last segment matches the "AutomationService" name
   * that every descriptor below looks up, so the two have to change together.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.AutomationService"

  /**
   * Built once, on first access to the object, from the proto method name and from default
   * instances that fix the request and response types. The name string must match a method of the
   * proto service.
   */
  val METHOD_CREATE: RpcMethodDescriptor<AutomationDefinition, Automation> =
    RpcMethodDescriptor.create(
      Automations.getDescriptor().findServiceByName("AutomationService"),
      "Create",
      AutomationDefinition.getDefaultInstance(),
      Automation.getDefaultInstance(),
    )

  val METHOD_UPDATE: RpcMethodDescriptor<AutomationUpdateParams, Automation> =
    RpcMethodDescriptor.create(
      Automations.getDescriptor().findServiceByName("AutomationService"),
      "Update",
      AutomationUpdateParams.getDefaultInstance(),
      Automation.getDefaultInstance(),
    )

  val METHOD_DELETE: RpcMethodDescriptor<AutomationRef, OperationOutcome> =
    RpcMethodDescriptor.create(
      Automations.getDescriptor().findServiceByName("AutomationService"),
      "Delete",
      AutomationRef.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_RUN_NOW: RpcMethodDescriptor<AutomationRef, OperationOutcome> =
    RpcMethodDescriptor.create(
      Automations.getDescriptor().findServiceByName("AutomationService"),
      "RunNow",
      AutomationRef.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<AutomationSubscribeParams, AutomationEvent> =
    RpcMethodDescriptor.create(
      Automations.getDescriptor().findServiceByName("AutomationService"),
      "Subscribe",
      AutomationSubscribeParams.getDefaultInstance(),
      AutomationEvent.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun create(context: RpcInvocationContext, request: AutomationDefinition): Automation
    suspend fun update(context: RpcInvocationContext, request: AutomationUpdateParams): Automation
    suspend fun delete(context: RpcInvocationContext, request: AutomationRef): OperationOutcome
    suspend fun runNow(context: RpcInvocationContext, request: AutomationRef): OperationOutcome
    // Streaming handler: it is not suspend and returns nothing, and its AutomationEvent messages
    // go out through stream.
    fun subscribe(context: RpcInvocationContext, request: AutomationSubscribeParams, stream: RpcServerStream<AutomationEvent>)
  }

  abstract class AutomationServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so subclasses change behaviour only by overriding handlers. Bound references such as
     * ::create dispatch virtually, so the server reaches those overrides.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_CREATE, ::create)
        .addUnary(METHOD_UPDATE, ::update)
        .addUnary(METHOD_DELETE, ::delete)
        .addUnary(METHOD_RUN_NOW, ::runNow)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    override suspend fun create(context: RpcInvocationContext, request: AutomationDefinition): Automation {
      return RpcServerCalls.unimplementedUnary(METHOD_CREATE)
    }

    override suspend fun update(context: RpcInvocationContext, request: AutomationUpdateParams): Automation {
      return RpcServerCalls.unimplementedUnary(METHOD_UPDATE)
    }

    override suspend fun delete(context: RpcInvocationContext, request: AutomationRef): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_DELETE)
    }

    override suspend fun runNow(context: RpcInvocationContext, request: AutomationRef): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_RUN_NOW)
    }

    override fun subscribe(context: RpcInvocationContext, request: AutomationSubscribeParams, stream: RpcServerStream<AutomationEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
