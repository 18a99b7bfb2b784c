/*
 * Defines the Factions integration's RPC surface over the Integrations schema: six descriptors, a
 * handler interface and a base class that binds them in bindService. Requests come in three
 * shapes: IntegrationPlayerParams for player queries, FactionsFactionParams for faction queries
 * and FactionsLandParams for land, while List takes Empty. Player and Faction each have a one-shot
 * unary form and a Subscribe form that streams events for the same request type.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object FactionsServiceRpc {
  /**
   * The short part of this name must equal the name every descriptor below passes to
   * findServiceByName.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.FactionsService"

  /**
   * IntegrationPlayerParams is also the request type of the Essentials service, so both
   * integrations are keyed by the same player message.
   */
  val METHOD_PLAYER: RpcMethodDescriptor<IntegrationPlayerParams, FactionsPlayer> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("FactionsService"),
      "Player",
      IntegrationPlayerParams.getDefaultInstance(),
      FactionsPlayer.getDefaultInstance(),
    )

  /**
   * Streaming twin of Player: same request, but responses are FactionsPlayerEvent messages pushed
   * over time instead of one FactionsPlayer.
   */
  val METHOD_PLAYER_SUBSCRIBE: RpcMethodDescriptor<IntegrationPlayerParams, FactionsPlayerEvent> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("FactionsService"),
      "PlayerSubscribe",
      IntegrationPlayerParams.getDefaultInstance(),
      FactionsPlayerEvent.getDefaultInstance(),
    )

  val METHOD_FACTION: RpcMethodDescriptor<FactionsFactionParams, FactionsFaction> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("FactionsService"),
      "Faction",
      FactionsFactionParams.getDefaultInstance(),
      FactionsFaction.getDefaultInstance(),
    )

  /**
   * Streaming twin of Faction, taking the same FactionsFactionParams request.
   */
  val METHOD_FACTION_SUBSCRIBE: RpcMethodDescriptor<FactionsFactionParams, FactionsFactionEvent> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("FactionsService"),
      "FactionSubscribe",
      FactionsFactionParams.getDefaultInstance(),
      FactionsFactionEvent.getDefaultInstance(),
    )

  val METHOD_LAND: RpcMethodDescriptor<FactionsLandParams, FactionsLand> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("FactionsService"),
      "Land",
      FactionsLandParams.getDefaultInstance(),
      FactionsLand.getDefaultInstance(),
    )

  /**
   * Takes Empty, so the request carries no filter or paging fields at all.
   */
  val METHOD_LIST: RpcMethodDescriptor<Empty, FactionsList> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("FactionsService"),
      "List",
      Empty.getDefaultInstance(),
      FactionsList.getDefaultInstance(),
    )

  /**
   * Suspend handlers return one response; the two subscribe handlers return Unit and write to the
   * stream they are given.
   */
  interface AsyncService {
    suspend fun player(context: RpcInvocationContext, request: IntegrationPlayerParams): FactionsPlayer
    fun playerSubscribe(context: RpcInvocationContext, request: IntegrationPlayerParams, stream: RpcServerStream<FactionsPlayerEvent>)
    suspend fun faction(context: RpcInvocationContext, request: FactionsFactionParams): FactionsFaction
    fun factionSubscribe(context: RpcInvocationContext, request: FactionsFactionParams, stream: RpcServerStream<FactionsFactionEvent>)
    suspend fun land(context: RpcInvocationContext, request: FactionsLandParams): FactionsLand
    suspend fun list(context: RpcInvocationContext, request: Empty): FactionsList
  }

  /**
   * Extend this and override handlers; the final bindService registers four unary and two
   * streaming routes by method reference on this instance.
   */
  abstract class FactionsServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_PLAYER, ::player)
        .addServerStreaming(METHOD_PLAYER_SUBSCRIBE, ::playerSubscribe)
        .addUnary(METHOD_FACTION, ::faction)
        .addServerStreaming(METHOD_FACTION_SUBSCRIBE, ::factionSubscribe)
        .addUnary(METHOD_LAND, ::land)
        .addUnary(METHOD_LIST, ::list)
        .build()
    }

    /**
     * Each default below delegates to RpcServerCalls with its own method's descriptor; the unary
     * ones return that helper's result as their response type.
     */
    override suspend fun player(context: RpcInvocationContext, request: IntegrationPlayerParams): FactionsPlayer {
      return RpcServerCalls.unimplementedUnary(METHOD_PLAYER)
    }

    /**
     * Streaming defaults return nothing and never touch the stream argument.
     */
    override fun playerSubscribe(context: RpcInvocationContext, request: IntegrationPlayerParams, stream: RpcServerStream<FactionsPlayerEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_PLAYER_SUBSCRIBE)
    }

    override suspend fun faction(context: RpcInvocationContext, request: FactionsFactionParams): FactionsFaction {
      return RpcServerCalls.unimplementedUnary(METHOD_FACTION)
    }

    override fun factionSubscribe(context: RpcInvocationContext, request: FactionsFactionParams, stream: RpcServerStream<FactionsFactionEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_FACTION_SUBSCRIBE)
    }

    override suspend fun land(context: RpcInvocationContext, request: FactionsLandParams): FactionsLand {
      return RpcServerCalls.unimplementedUnary(METHOD_LAND)
    }

    override suspend fun list(context: RpcInvocationContext, request: Empty): FactionsList {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }
  }
}
