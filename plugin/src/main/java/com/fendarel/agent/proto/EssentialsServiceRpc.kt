/*
 * Declares the RPC contract for the Essentials integration from the Integrations schema: four
 * method descriptors, an AsyncService interface with one handler each, and a base class whose
 * bindService routes each descriptor to its handler. Lookup, Warps and Jails are suspend unary
 * calls, while Subscribe pushes EssentialsUserEvent messages through a server stream.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object EssentialsServiceRpc {
  /**
   * Registered name made of the schema package plus the short name passed to findServiceByName
   * below, so the two must change together.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.EssentialsService"

  /**
   * Each descriptor pairs a schema method name with default instances that fix its request and
   * response types; protobuf's findServiceByName returns null for a name the schema lacks, so the
   * literal must match it.
   */
  val METHOD_LOOKUP: RpcMethodDescriptor<IntegrationPlayerParams, EssentialsUser> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("EssentialsService"),
      "Lookup",
      IntegrationPlayerParams.getDefaultInstance(),
      EssentialsUser.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<IntegrationPlayerParams, EssentialsUserEvent> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("EssentialsService"),
      "Subscribe",
      IntegrationPlayerParams.getDefaultInstance(),
      EssentialsUserEvent.getDefaultInstance(),
    )

  /**
   * Warps and Jails share the Empty request and EssentialsNames response, so only the method name
   * tells them apart.
   */
  val METHOD_WARPS: RpcMethodDescriptor<Empty, EssentialsNames> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("EssentialsService"),
      "Warps",
      Empty.getDefaultInstance(),
      EssentialsNames.getDefaultInstance(),
    )

  val METHOD_JAILS: RpcMethodDescriptor<Empty, EssentialsNames> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("EssentialsService"),
      "Jails",
      Empty.getDefaultInstance(),
      EssentialsNames.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun lookup(context: RpcInvocationContext, request: IntegrationPlayerParams): EssentialsUser
    fun subscribe(context: RpcInvocationContext, request: IntegrationPlayerParams, stream: RpcServerStream<EssentialsUserEvent>)
    suspend fun warps(context: RpcInvocationContext, request: Empty): EssentialsNames
    suspend fun jails(context: RpcInvocationContext, request: Empty): EssentialsNames
  }

  /**
   * Subclasses override the handlers; bindService is final, so the routing table stays tied to the
   * descriptors above.
   */
  abstract class EssentialsServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LOOKUP, ::lookup)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_WARPS, ::warps)
        .addUnary(METHOD_JAILS, ::jails)
        .build()
    }

    /**
     * Each default here hands the call to RpcServerCalls with its own method's descriptor, so a
     * subclass overrides only what it serves.
     */
    override suspend fun lookup(context: RpcInvocationContext, request: IntegrationPlayerParams): EssentialsUser {
      return RpcServerCalls.unimplementedUnary(METHOD_LOOKUP)
    }

    override fun subscribe(context: RpcInvocationContext, request: IntegrationPlayerParams, stream: RpcServerStream<EssentialsUserEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun warps(context: RpcInvocationContext, request: Empty): EssentialsNames {
      return RpcServerCalls.unimplementedUnary(METHOD_WARPS)
    }

    override suspend fun jails(context: RpcInvocationContext, request: Empty): EssentialsNames {
      return RpcServerCalls.unimplementedUnary(METHOD_JAILS)
    }
  }
}
