/*
 * Describes a players service with a unary List call that returns a PlayerListResult and a
 * Subscribe call that streams PlayerListEvent items. An abstract base registers both methods with
 * the RPC layer. Both methods take the shadowed protobuf Empty, so their requests carry no fields.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object PlayersServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.PlayersService"

  /**
   * Empty.getDefaultInstance() fixes the request type. List answers with one whole
   * PlayerListResult, while Subscribe below sends PlayerListEvent items over a stream.
   */
  val METHOD_LIST: RpcMethodDescriptor<Empty, PlayerListResult> =
    RpcMethodDescriptor.create(
      Players.getDescriptor().findServiceByName("PlayersService"),
      "List",
      Empty.getDefaultInstance(),
      PlayerListResult.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<Empty, PlayerListEvent> =
    RpcMethodDescriptor.create(
      Players.getDescriptor().findServiceByName("PlayersService"),
      "Subscribe",
      Empty.getDefaultInstance(),
      PlayerListEvent.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun list(context: RpcInvocationContext, request: Empty): PlayerListResult
    fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<PlayerListEvent>)
  }

  abstract class PlayersServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so routing cannot drift from the descriptors: List goes through addUnary and
     * Subscribe through addServerStreaming.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LIST, ::list)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    /**
     * Fallbacks until overridden. Each passes only its own descriptor to the RpcServerCalls helper
     * that matches its call shape.
     */
    override suspend fun list(context: RpcInvocationContext, request: Empty): PlayerListResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }

    override fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<PlayerListEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
