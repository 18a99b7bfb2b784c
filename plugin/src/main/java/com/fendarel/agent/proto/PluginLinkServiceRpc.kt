/*
 * Sets up a plugin-link service that mixes one streaming call with two unary calls. Subscribe
 * streams PluginLinkListEvent items for a PluginLinkListParams request, Upsert returns a
 * PluginLinkUpsertResult, and Delete returns an OperationOutcome. The object builds the three
 * descriptors from the Plugins file descriptor, and AsyncService states the handler signatures.
 * PluginLinkServiceImplBase binds the handlers under SERVICE_NAME, so a subclass only overrides
 * handler bodies.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object PluginLinkServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.PluginLinkService"

  /**
   * All three descriptors look up PluginLinkService in the Plugins descriptor, which is not named
   * after the service. Each method string names one method of that service.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<PluginLinkListParams, PluginLinkListEvent> =
    RpcMethodDescriptor.create(
      Plugins.getDescriptor().findServiceByName("PluginLinkService"),
      "Subscribe",
      PluginLinkListParams.getDefaultInstance(),
      PluginLinkListEvent.getDefaultInstance(),
    )

  /**
   * Upsert has its own result type, unlike Delete below, which reuses the shared OperationOutcome.
   */
  val METHOD_UPSERT: RpcMethodDescriptor<PluginLinkUpsertParams, PluginLinkUpsertResult> =
    RpcMethodDescriptor.create(
      Plugins.getDescriptor().findServiceByName("PluginLinkService"),
      "Upsert",
      PluginLinkUpsertParams.getDefaultInstance(),
      PluginLinkUpsertResult.getDefaultInstance(),
    )

  val METHOD_DELETE: RpcMethodDescriptor<PluginLinkDeleteParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Plugins.getDescriptor().findServiceByName("PluginLinkService"),
      "Delete",
      PluginLinkDeleteParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  interface AsyncService {
    // The only streaming handler in this service, so it alone is non-suspend and takes a stream.
    fun subscribe(context: RpcInvocationContext, request: PluginLinkListParams, stream: RpcServerStream<PluginLinkListEvent>)
    suspend fun upsert(context: RpcInvocationContext, request: PluginLinkUpsertParams): PluginLinkUpsertResult
    suspend fun delete(context: RpcInvocationContext, request: PluginLinkDeleteParams): OperationOutcome
  }

  abstract class PluginLinkServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Routes are added in descriptor order. Each handler reference is bound to this instance, so
     * the subclass's overrides receive the calls.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_UPSERT, ::upsert)
        .addUnary(METHOD_DELETE, ::delete)
        .build()
    }

    /**
     * Fallbacks: each hands only its own descriptor to the RpcServerCalls helper for its call
     * shape.
     */
    override fun subscribe(context: RpcInvocationContext, request: PluginLinkListParams, stream: RpcServerStream<PluginLinkListEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun upsert(context: RpcInvocationContext, request: PluginLinkUpsertParams): PluginLinkUpsertResult {
      return RpcServerCalls.unimplementedUnary(METHOD_UPSERT)
    }

    override suspend fun delete(context: RpcInvocationContext, request: PluginLinkDeleteParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_DELETE)
    }
  }
}
