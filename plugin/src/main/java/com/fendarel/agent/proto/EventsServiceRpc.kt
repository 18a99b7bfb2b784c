/*
 * Declares the single server-streaming Subscribe method of the events service, resolved from the
 * Events schema, together with its handler interface and a base class that binds it.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object EventsServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.EventsService"

  /**
   * Resolved from the EventsService entry of the Events schema; a mismatched name there makes
   * findServiceByName return null.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<EventsSubscribeParams, EventsSubscribeEvent> =
    RpcMethodDescriptor.create(
      Events.getDescriptor().findServiceByName("EventsService"),
      "Subscribe",
      EventsSubscribeParams.getDefaultInstance(),
      EventsSubscribeEvent.getDefaultInstance(),
    )

  interface AsyncService {
    fun subscribe(context: RpcInvocationContext, request: EventsSubscribeParams, stream: RpcServerStream<EventsSubscribeEvent>)
  }

  /**
   * bindService is final and registers only the streaming route; subclasses override subscribe,
   * which otherwise hands the call to RpcServerCalls without touching the stream.
   */
  abstract class EventsServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    override fun subscribe(context: RpcInvocationContext, request: EventsSubscribeParams, stream: RpcServerStream<EventsSubscribeEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
