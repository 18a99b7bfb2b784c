/*
 * Declares the LuckPerms integration's RPC contract from the Luckperms schema: fourteen
 * descriptors, an AsyncService interface with one handler each, and a base class whose final
 * bindService routes twelve unary methods and two server streams. Query calls cover lookup, single
 * users, user search, groups and tracks; the node, group and track changes all answer with
 * OperationOutcome. Subscribe streams LuckPermsUserEvent for a LuckPermsUserParams request, and
 * EditorSubscribe streams LuckPermsEditorEvent for an Empty request.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object LuckPermsServiceRpc {
  /**
   * The short part of this name must match the LuckPermsService entry that every descriptor below
   * looks up in the Luckperms schema.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.LuckPermsService"

  /**
   * Lookup has its own params and result types, separate from User and UserSearch, so neither of
   * those handlers can stand in for it.
   */
  val METHOD_LOOKUP: RpcMethodDescriptor<LuckPermsLookupParams, LuckPermsLookupResult> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "Lookup",
      LuckPermsLookupParams.getDefaultInstance(),
      LuckPermsLookupResult.getDefaultInstance(),
    )

  /**
   * User and Subscribe share LuckPermsUserParams: User returns one LuckPermsUser, Subscribe
   * streams LuckPermsUserEvent messages for the same request.
   */
  val METHOD_USER: RpcMethodDescriptor<LuckPermsUserParams, LuckPermsUser> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "User",
      LuckPermsUserParams.getDefaultInstance(),
      LuckPermsUser.getDefaultInstance(),
    )

  /**
   * LuckPermsUserSearchParams and LuckPermsUserSearchResult are used by no other method here.
   */
  val METHOD_USER_SEARCH: RpcMethodDescriptor<LuckPermsUserSearchParams, LuckPermsUserSearchResult> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "UserSearch",
      LuckPermsUserSearchParams.getDefaultInstance(),
      LuckPermsUserSearchResult.getDefaultInstance(),
    )

  /**
   * Groups and Tracks take Empty, so each returns its whole list type with no filter in the
   * request.
   */
  val METHOD_GROUPS: RpcMethodDescriptor<Empty, LuckPermsGroupList> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "Groups",
      Empty.getDefaultInstance(),
      LuckPermsGroupList.getDefaultInstance(),
    )

  val METHOD_TRACKS: RpcMethodDescriptor<Empty, LuckPermsTrackList> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "Tracks",
      Empty.getDefaultInstance(),
      LuckPermsTrackList.getDefaultInstance(),
    )

  /**
   * NodeAdd and NodeRemove share LuckPermsNodeParams; only the descriptor decides whether the node
   * is added or removed.
   */
  val METHOD_NODE_ADD: RpcMethodDescriptor<LuckPermsNodeParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "NodeAdd",
      LuckPermsNodeParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_NODE_REMOVE: RpcMethodDescriptor<LuckPermsNodeParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "NodeRemove",
      LuckPermsNodeParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * GroupCreate, GroupDelete, TrackCreate and TrackDelete all take LuckPermsNameParams, so the
   * request has one shape for groups and tracks and the method alone picks the target kind and
   * action.
   */
  val METHOD_GROUP_CREATE: RpcMethodDescriptor<LuckPermsNameParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "GroupCreate",
      LuckPermsNameParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_GROUP_DELETE: RpcMethodDescriptor<LuckPermsNameParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "GroupDelete",
      LuckPermsNameParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_TRACK_CREATE: RpcMethodDescriptor<LuckPermsNameParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "TrackCreate",
      LuckPermsNameParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_TRACK_DELETE: RpcMethodDescriptor<LuckPermsNameParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "TrackDelete",
      LuckPermsNameParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * TrackUpdate is the only method that sends a whole LuckPermsTrack message rather than a params
   * type.
   */
  val METHOD_TRACK_UPDATE: RpcMethodDescriptor<LuckPermsTrack, OperationOutcome> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "TrackUpdate",
      LuckPermsTrack.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Declared after the unary descriptors and bound last in bindService together with
   * EditorSubscribe, matching the declaration order.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<LuckPermsUserParams, LuckPermsUserEvent> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "Subscribe",
      LuckPermsUserParams.getDefaultInstance(),
      LuckPermsUserEvent.getDefaultInstance(),
    )

  /**
   * Takes Empty, so the request carries no selection; the handler alone decides which
   * LuckPermsEditorEvent messages to emit.
   */
  val METHOD_EDITOR_SUBSCRIBE: RpcMethodDescriptor<Empty, LuckPermsEditorEvent> =
    RpcMethodDescriptor.create(
      Luckperms.getDescriptor().findServiceByName("LuckPermsService"),
      "EditorSubscribe",
      Empty.getDefaultInstance(),
      LuckPermsEditorEvent.getDefaultInstance(),
    )

  /**
   * Twelve suspend handlers return one response each; subscribe and editorSubscribe return Unit
   * and write to the stream they receive.
   */
  interface AsyncService {
    suspend fun lookup(context: RpcInvocationContext, request: LuckPermsLookupParams): LuckPermsLookupResult
    suspend fun user(context: RpcInvocationContext, request: LuckPermsUserParams): LuckPermsUser
    suspend fun userSearch(context: RpcInvocationContext, request: LuckPermsUserSearchParams): LuckPermsUserSearchResult
    suspend fun groups(context: RpcInvocationContext, request: Empty): LuckPermsGroupList
    suspend fun tracks(context: RpcInvocationContext, request: Empty): LuckPermsTrackList
    suspend fun nodeAdd(context: RpcInvocationContext, request: LuckPermsNodeParams): OperationOutcome
    suspend fun nodeRemove(context: RpcInvocationContext, request: LuckPermsNodeParams): OperationOutcome
    suspend fun groupCreate(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome
    suspend fun groupDelete(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome
    suspend fun trackCreate(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome
    suspend fun trackDelete(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome
    suspend fun trackUpdate(context: RpcInvocationContext, request: LuckPermsTrack): OperationOutcome
    fun subscribe(context: RpcInvocationContext, request: LuckPermsUserParams, stream: RpcServerStream<LuckPermsUserEvent>)
    fun editorSubscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<LuckPermsEditorEvent>)
  }

  /**
   * Extend this to serve LuckPerms calls; bindService is final, so the routing stays fixed and
   * only the handlers it references change.
   */
  abstract class LuckPermsServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      // Each addUnary or addServerStreaming pairs a descriptor with a method reference on this
      // instance, and each pair uses the same request and response types, so a subclass override
      // is what the definition calls.
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LOOKUP, ::lookup)
        .addUnary(METHOD_USER, ::user)
        .addUnary(METHOD_USER_SEARCH, ::userSearch)
        .addUnary(METHOD_GROUPS, ::groups)
        .addUnary(METHOD_TRACKS, ::tracks)
        .addUnary(METHOD_NODE_ADD, ::nodeAdd)
        .addUnary(METHOD_NODE_REMOVE, ::nodeRemove)
        .addUnary(METHOD_GROUP_CREATE, ::groupCreate)
        .addUnary(METHOD_GROUP_DELETE, ::groupDelete)
        .addUnary(METHOD_TRACK_CREATE, ::trackCreate)
        .addUnary(METHOD_TRACK_DELETE, ::trackDelete)
        .addUnary(METHOD_TRACK_UPDATE, ::trackUpdate)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addServerStreaming(METHOD_EDITOR_SUBSCRIBE, ::editorSubscribe)
        .build()
    }

    /**
     * Defaults: every handler below passes its own descriptor to RpcServerCalls and returns that
     * helper's result, so a subclass overrides only the calls it supports.
     */
    override suspend fun lookup(context: RpcInvocationContext, request: LuckPermsLookupParams): LuckPermsLookupResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LOOKUP)
    }

    override suspend fun user(context: RpcInvocationContext, request: LuckPermsUserParams): LuckPermsUser {
      return RpcServerCalls.unimplementedUnary(METHOD_USER)
    }

    override suspend fun userSearch(context: RpcInvocationContext, request: LuckPermsUserSearchParams): LuckPermsUserSearchResult {
      return RpcServerCalls.unimplementedUnary(METHOD_USER_SEARCH)
    }

    override suspend fun groups(context: RpcInvocationContext, request: Empty): LuckPermsGroupList {
      return RpcServerCalls.unimplementedUnary(METHOD_GROUPS)
    }

    override suspend fun tracks(context: RpcInvocationContext, request: Empty): LuckPermsTrackList {
      return RpcServerCalls.unimplementedUnary(METHOD_TRACKS)
    }

    /**
     * nodeAdd and nodeRemove are separate overrides even though their request type is identical.
     */
    override suspend fun nodeAdd(context: RpcInvocationContext, request: LuckPermsNodeParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_NODE_ADD)
    }

    override suspend fun nodeRemove(context: RpcInvocationContext, request: LuckPermsNodeParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_NODE_REMOVE)
    }

    /**
     * The four create and delete defaults differ only in the descriptor they pass.
     */
    override suspend fun groupCreate(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_GROUP_CREATE)
    }

    override suspend fun groupDelete(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_GROUP_DELETE)
    }

    override suspend fun trackCreate(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_TRACK_CREATE)
    }

    override suspend fun trackDelete(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_TRACK_DELETE)
    }

    /**
     * This default, like the others, never reads its request.
     */
    override suspend fun trackUpdate(context: RpcInvocationContext, request: LuckPermsTrack): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_TRACK_UPDATE)
    }

    /**
     * The streaming defaults return Unit without touching the stream argument.
     */
    override fun subscribe(context: RpcInvocationContext, request: LuckPermsUserParams, stream: RpcServerStream<LuckPermsUserEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override fun editorSubscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<LuckPermsEditorEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_EDITOR_SUBSCRIBE)
    }
  }
}
