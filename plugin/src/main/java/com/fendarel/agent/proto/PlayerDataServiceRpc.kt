/*
 * Defines the contract and serving base for a player-data service whose two methods are both
 * server-streaming: one streams list events, the other streams profile events. Descriptors name
 * each method inside the PlayerDataService entry of the PlayerData descriptor. AsyncService lists
 * the handlers, and PlayerDataServiceImplBase routes calls to them through bindService. Subclasses
 * override the handlers to push events into the stream they are given.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object PlayerDataServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.PlayerDataService"

  /**
   * Both descriptors look up the same service. They differ only in method name and in their params
   * and event types.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<PlayerDataSubscribeParams, PlayerDataListEvent> =
    RpcMethodDescriptor.create(
      PlayerData.getDescriptor().findServiceByName("PlayerDataService"),
      "Subscribe",
      PlayerDataSubscribeParams.getDefaultInstance(),
      PlayerDataListEvent.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE_PROFILE: RpcMethodDescriptor<PlayerDataProfileSubscribeParams, PlayerDataProfileEvent> =
    RpcMethodDescriptor.create(
      PlayerData.getDescriptor().findServiceByName("PlayerDataService"),
      "SubscribeProfile",
      PlayerDataProfileSubscribeParams.getDefaultInstance(),
      PlayerDataProfileEvent.getDefaultInstance(),
    )

  /**
   * Neither handler is a suspend function: each receives an RpcServerStream and returns Unit.
   */
  interface AsyncService {
    fun subscribe(context: RpcInvocationContext, request: PlayerDataSubscribeParams, stream: RpcServerStream<PlayerDataListEvent>)
    fun subscribeProfile(context: RpcInvocationContext, request: PlayerDataProfileSubscribeParams, stream: RpcServerStream<PlayerDataProfileEvent>)
  }

  abstract class PlayerDataServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final routing table. Both entries use addServerStreaming, so this service has no unary path.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addServerStreaming(METHOD_SUBSCRIBE_PROFILE, ::subscribeProfile)
        .build()
    }

    /**
     * Fallbacks ignore both request and stream, and pass only their own descriptor to
     * unimplementedServerStreaming.
     */
    override fun subscribe(context: RpcInvocationContext, request: PlayerDataSubscribeParams, stream: RpcServerStream<PlayerDataListEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override fun subscribeProfile(context: RpcInvocationContext, request: PlayerDataProfileSubscribeParams, stream: RpcServerStream<PlayerDataProfileEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE_PROFILE)
    }
  }
}
