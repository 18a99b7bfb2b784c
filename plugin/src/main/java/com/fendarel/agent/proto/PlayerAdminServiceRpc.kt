/*
 * Declares the contract and a server-side base for an RPC service that inspects and acts on a
 * single player. The object holds one method descriptor per call. AsyncService lists one handler
 * per descriptor. PlayerAdminServiceImplBase implements those handlers with fallbacks, and its
 * bindService turns them into a service definition that routes each incoming call by method to the
 * matching handler. That handler either returns one reply message or, for ProfileSubscribe, sends
 * events through a stream. Subclasses extend the base and override only the handlers they serve.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * Singleton holding the descriptors. Kotlin initialises its properties once, in declaration order,
 * the first time the object is accessed, so every caller shares the same descriptor instances.
 */
object PlayerAdminServiceRpc {
  /**
   * Name under which bindService registers the service: the fendarel.protocol prefix around the
   * same short name that the descriptors below pass to findServiceByName.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.PlayerAdminService"

  /**
   * Each descriptor pairs the PlayerAdminService entry of the PlayerAdmin file descriptor with a
   * method name and two default instances. Their types fix the request and response generics of
   * the descriptor. findServiceByName matches the service only by its exact short name, and the
   * method string is passed on as written.
   */
  val METHOD_PROFILE: RpcMethodDescriptor<PlayerAdminTarget, PlayerAdminProfile> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Profile",
      PlayerAdminTarget.getDefaultInstance(),
      PlayerAdminProfile.getDefaultInstance(),
    )

  /**
   * Streaming counterpart of Profile: it takes the same PlayerAdminTarget request, but its
   * response type is PlayerAdminProfileEvent, delivered as a sequence rather than as a single
   * reply.
   */
  val METHOD_PROFILE_SUBSCRIBE: RpcMethodDescriptor<PlayerAdminTarget, PlayerAdminProfileEvent> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "ProfileSubscribe",
      PlayerAdminTarget.getDefaultInstance(),
      PlayerAdminProfileEvent.getDefaultInstance(),
    )

  /**
   * Kick, Ban, Pardon and Teleport each take their own params message. All four reply with
   * OperationOutcome, as do the inventory and health methods below.
   */
  val METHOD_KICK: RpcMethodDescriptor<PlayerKickParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Kick",
      PlayerKickParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_BAN: RpcMethodDescriptor<PlayerBanParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Ban",
      PlayerBanParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_PARDON: RpcMethodDescriptor<PlayerPardonParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Pardon",
      PlayerPardonParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_TELEPORT: RpcMethodDescriptor<PlayerTeleportParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Teleport",
      PlayerTeleportParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * ClearInventory, Heal and Feed need nothing beyond the target, so they reuse PlayerAdminTarget
   * as their request type. SetInventorySlot needs its own params message.
   */
  val METHOD_CLEAR_INVENTORY: RpcMethodDescriptor<PlayerAdminTarget, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "ClearInventory",
      PlayerAdminTarget.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_SET_INVENTORY_SLOT: RpcMethodDescriptor<PlayerSetInventorySlotParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "SetInventorySlot",
      PlayerSetInventorySlotParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_HEAL: RpcMethodDescriptor<PlayerAdminTarget, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Heal",
      PlayerAdminTarget.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_FEED: RpcMethodDescriptor<PlayerAdminTarget, OperationOutcome> =
    RpcMethodDescriptor.create(
      PlayerAdmin.getDescriptor().findServiceByName("PlayerAdminService"),
      "Feed",
      PlayerAdminTarget.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Handler contract with one function per descriptor. Unary methods are suspend functions that
   * return the single reply. The streaming method is a plain function that receives an
   * RpcServerStream to send events into, and it returns Unit.
   */
  interface AsyncService {
    suspend fun profile(context: RpcInvocationContext, request: PlayerAdminTarget): PlayerAdminProfile
    fun profileSubscribe(context: RpcInvocationContext, request: PlayerAdminTarget, stream: RpcServerStream<PlayerAdminProfileEvent>)
    suspend fun kick(context: RpcInvocationContext, request: PlayerKickParams): OperationOutcome
    suspend fun ban(context: RpcInvocationContext, request: PlayerBanParams): OperationOutcome
    suspend fun pardon(context: RpcInvocationContext, request: PlayerPardonParams): OperationOutcome
    suspend fun teleport(context: RpcInvocationContext, request: PlayerTeleportParams): OperationOutcome
    suspend fun clearInventory(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome
    suspend fun setInventorySlot(context: RpcInvocationContext, request: PlayerSetInventorySlotParams): OperationOutcome
    suspend fun heal(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome
    suspend fun feed(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome
  }

  /**
   * Base class to extend when serving the service. Every AsyncService handler already has a
   * fallback body here, so a subclass compiles while overriding only some of them.
   */
  abstract class PlayerAdminServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so every subclass registers the same ten routes. The method references are bound to
     * this instance, so calls reach whichever override the subclass provides. Each descriptor is
     * paired with the add call that fits its shape: addServerStreaming only for ProfileSubscribe,
     * addUnary for the other nine.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_PROFILE, ::profile)
        .addServerStreaming(METHOD_PROFILE_SUBSCRIBE, ::profileSubscribe)
        .addUnary(METHOD_KICK, ::kick)
        .addUnary(METHOD_BAN, ::ban)
        .addUnary(METHOD_PARDON, ::pardon)
        .addUnary(METHOD_TELEPORT, ::teleport)
        .addUnary(METHOD_CLEAR_INVENTORY, ::clearInventory)
        .addUnary(METHOD_SET_INVENTORY_SLOT, ::setInventorySlot)
        .addUnary(METHOD_HEAL, ::heal)
        .addUnary(METHOD_FEED, ::feed)
        .build()
    }

    /**
     * Fallback for a unary handler that is not overridden: it returns whatever
     * RpcServerCalls.unimplementedUnary yields for this method's descriptor. Each unary fallback
     * below follows the same pattern with its own descriptor.
     */
    override suspend fun profile(context: RpcInvocationContext, request: PlayerAdminTarget): PlayerAdminProfile {
      return RpcServerCalls.unimplementedUnary(METHOD_PROFILE)
    }

    /**
     * Streaming fallback: it passes only the descriptor to unimplementedServerStreaming and never
     * writes to stream.
     */
    override fun profileSubscribe(context: RpcInvocationContext, request: PlayerAdminTarget, stream: RpcServerStream<PlayerAdminProfileEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_PROFILE_SUBSCRIBE)
    }

    override suspend fun kick(context: RpcInvocationContext, request: PlayerKickParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_KICK)
    }

    override suspend fun ban(context: RpcInvocationContext, request: PlayerBanParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_BAN)
    }

    override suspend fun pardon(context: RpcInvocationContext, request: PlayerPardonParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_PARDON)
    }

    override suspend fun teleport(context: RpcInvocationContext, request: PlayerTeleportParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_TELEPORT)
    }

    override suspend fun clearInventory(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_CLEAR_INVENTORY)
    }

    override suspend fun setInventorySlot(context: RpcInvocationContext, request: PlayerSetInventorySlotParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_SET_INVENTORY_SLOT)
    }

    override suspend fun heal(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_HEAL)
    }

    override suspend fun feed(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_FEED)
    }
  }
}
