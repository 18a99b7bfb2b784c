/*
 * Answers the LuckPerms RPC service and the resolver lookups by reading and editing users, groups
 * and tracks through the LuckPerms API, awaiting each of its futures. Bus subscriptions are taken
 * as soon as an instance is built. Recalculation and change events become fresh snapshots, sent to
 * the stream ids held in userStreams and editorStreams. subscribe and editorSubscribe fill those
 * tables, and stream cancellation empties them. Unknown users, groups and tracks surface as
 * NOT_FOUND, and blank names as INVALID_ARGUMENT, while close ends the bus subscriptions and
 * forgets every stream.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.LuckPermsEditorEvent
import com.fendarel.agent.proto.LuckPermsEditorSnapshot
import com.fendarel.agent.proto.LuckPermsGroup
import com.fendarel.agent.proto.LuckPermsGroupList
import com.fendarel.agent.proto.LuckPermsLookupParams
import com.fendarel.agent.proto.LuckPermsLookupResult
import com.fendarel.agent.proto.LuckPermsNameParams
import com.fendarel.agent.proto.LuckPermsNode
import com.fendarel.agent.proto.LuckPermsNodeParams
import com.fendarel.agent.proto.LuckPermsResolvedUserResult
import com.fendarel.agent.proto.LuckPermsServiceRpc
import com.fendarel.agent.proto.LuckPermsTrack
import com.fendarel.agent.proto.LuckPermsTrackList
import com.fendarel.agent.proto.LuckPermsUser
import com.fendarel.agent.proto.LuckPermsUserEvent
import com.fendarel.agent.proto.LuckPermsUserParams
import com.fendarel.agent.proto.LuckPermsUserSearchParams
import com.fendarel.agent.proto.LuckPermsUserSearchResult
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.rpc.RpcStreamManager
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking
import net.luckperms.api.LuckPerms
import net.luckperms.api.event.LuckPermsEvent
import net.luckperms.api.event.group.GroupCreateEvent
import net.luckperms.api.event.group.GroupDeleteEvent
import net.luckperms.api.event.node.NodeMutateEvent
import net.luckperms.api.event.track.TrackCreateEvent
import net.luckperms.api.event.track.TrackDeleteEvent
import net.luckperms.api.event.track.mutate.TrackMutateEvent
import net.luckperms.api.event.user.UserDataRecalculateEvent
import net.luckperms.api.model.PermissionHolder
import net.luckperms.api.model.data.DataMutateResult
import net.luckperms.api.model.group.Group
import net.luckperms.api.model.user.User
import net.luckperms.api.node.Node
import net.luckperms.api.track.Track

/**
 * The LuckPerms service and the dashboard's lookups over a loaded LuckPerms. Only LuckPermsBridge
 * creates it, once LuckPerms is known to be there. The two streams are pushed from LuckPerms'
 * event bus, whose subscriptions [close] ends.
 */
internal class LuckPermsHandler(
    private val luckPerms: LuckPerms,
    private val streams: RpcStreamManager,
) : LuckPermsServiceRpc.LuckPermsServiceImplBase(), LuckPermsResolver {
    /**
     * Maps a stream id to the UUID of the user it follows; several streams may follow one user.
     */
    private val userStreams = ConcurrentHashMap<String, UUID>()
    /**
     * Ids of streams receiving editor snapshots. It is a concurrent set, because the bus handlers
     * read it while streams join and leave.
     */
    private val editorStreams: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Evaluated in the constructor, so events arrive from the moment the handler exists; the list
     * is kept only so close can end each subscription.
     */
    private val subscriptions = luckPerms.eventBus.let { bus ->
        val editorChanged = { _: LuckPermsEvent -> pushEditor() }
        listOf(
            bus.subscribe(UserDataRecalculateEvent::class.java) { pushUser(it.user) },
            // A user's nodes are not part of the editor's view.
            bus.subscribe(NodeMutateEvent::class.java) { if (it.isGroup) pushEditor() },
            bus.subscribe(GroupCreateEvent::class.java, editorChanged),
            bus.subscribe(GroupDeleteEvent::class.java, editorChanged),
            bus.subscribe(TrackCreateEvent::class.java, editorChanged),
            bus.subscribe(TrackDeleteEvent::class.java, editorChanged),
            bus.subscribe(TrackMutateEvent::class.java, editorChanged),
        )
    }

    fun close() {
        // Once the subscriptions are closed and both tables are cleared, no later event is pushed
        // to any stream.
        subscriptions.forEach { it.close() }
        userStreams.clear()
        editorStreams.clear()
    }

    override suspend fun lookupUser(username: String): LuckPermsLookupResult {
        // A null UUID means LuckPerms knows no such name; the result then carries found = false
        // and only the username.
        val uuid = luckPerms.userManager.lookupUniqueId(username).await()
        return LuckPermsLookupResult.newBuilder()
            .setFound(uuid != null)
            .setUsername(username)
            .apply { uuid?.let { setUuid(ProtocolUuid.toMessage(it)) } }
            .build()
    }

    override suspend fun lookupResolvedUser(username: String): LuckPermsResolvedUserResult {
        // An unknown name returns found = false before any user is loaded.
        val uuid = luckPerms.userManager.lookupUniqueId(username).await()
            ?: return LuckPermsResolvedUserResult.newBuilder().setFound(false).setUsername(username).build()
        return resolve(uuid, username)
    }

    override suspend fun lookupResolvedUser(uuid: UUID): LuckPermsResolvedUserResult {
        // Checking for a known name first keeps a never-seen UUID from being loaded, which would
        // only produce a default user.
        val username = luckPerms.userManager.lookupUsername(uuid).await()
            ?: return LuckPermsResolvedUserResult.newBuilder().setFound(false).setUuid(ProtocolUuid.toMessage(uuid)).build()
        return resolve(uuid, username)
    }

    private suspend fun resolve(uuid: UUID, username: String): LuckPermsResolvedUserResult {
        val user = luckPerms.userManager.loadUser(uuid).await()
        // Only granted permissions are listed; a false entry is a negation, not a grant.
        val permissions = user.cachedData.permissionData.permissionMap.filterValues { it }.keys.sorted()
        // When LuckPerms has stored a name for the user, that name takes precedence over the one
        // used for the lookup.
        return LuckPermsResolvedUserResult.newBuilder()
            .setFound(true)
            .setUuid(ProtocolUuid.toMessage(uuid))
            .setUsername(user.username ?: username)
            .setPrimaryGroup(user.primaryGroup)
            .addAllGroups(inheritedGroups(user))
            .addAllPermissions(permissions)
            .build()
    }

    override suspend fun lookup(context: RpcInvocationContext, request: LuckPermsLookupParams): LuckPermsLookupResult =
        RpcServerCalls.unary { lookupUser(request.username) }

    override suspend fun user(context: RpcInvocationContext, request: LuckPermsUserParams): LuckPermsUser =
        RpcServerCalls.unary { toUser(loadUser(request)) }

    /** LuckPerms has no search by name, so every known user's name is read and matched. */
    override suspend fun userSearch(context: RpcInvocationContext, request: LuckPermsUserSearchParams): LuckPermsUserSearchResult =
        RpcServerCalls.unary {
            // Each known UUID costs one awaited name lookup, run one after another, so the time
            // grows with the number of users; UUIDs with no name are skipped.
            val users = luckPerms.userManager.uniqueUsers.await().mapNotNull { uuid ->
                val name = luckPerms.userManager.lookupUsername(uuid).await() ?: return@mapNotNull null
                // Case-insensitive substring match, so an empty query matches every user that has
                // a name.
                if (!name.contains(request.query, ignoreCase = true)) return@mapNotNull null
                LuckPermsLookupResult.newBuilder().setFound(true).setUuid(ProtocolUuid.toMessage(uuid)).setUsername(name).build()
            }
            // Sorting on the lowercased name puts "alex" before "Bob".
            LuckPermsUserSearchResult.newBuilder().addAllUsers(users.sortedBy { it.username.lowercase() }).build()
        }

    override suspend fun groups(context: RpcInvocationContext, request: Empty): LuckPermsGroupList =
        RpcServerCalls.unary { LuckPermsGroupList.newBuilder().addAllGroups(groups()).build() }

    override suspend fun tracks(context: RpcInvocationContext, request: Empty): LuckPermsTrackList =
        RpcServerCalls.unary { LuckPermsTrackList.newBuilder().addAllTracks(tracks()).build() }

    override suspend fun nodeAdd(context: RpcInvocationContext, request: LuckPermsNodeParams): OperationOutcome =
        RpcServerCalls.unary { mutateNode(request) { data().add(it) } }

    override suspend fun nodeRemove(context: RpcInvocationContext, request: LuckPermsNodeParams): OperationOutcome =
        RpcServerCalls.unary { mutateNode(request) { data().remove(it) } }

    override suspend fun groupCreate(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome =
        RpcServerCalls.unary {
            // requireName rejects a blank name before LuckPerms is asked.
            luckPerms.groupManager.createAndLoadGroup(requireName(request.name)).await()
            ProtoMetadata.operation(true)
        }

    override suspend fun groupDelete(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome =
        RpcServerCalls.unary {
            // group throws NOT_FOUND for an unknown name, so deleteGroup only ever receives a
            // loaded group.
            luckPerms.groupManager.deleteGroup(group(request.name)).await()
            ProtoMetadata.operation(true)
        }

    override suspend fun trackCreate(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome =
        RpcServerCalls.unary {
            luckPerms.trackManager.createAndLoadTrack(requireName(request.name)).await()
            ProtoMetadata.operation(true)
        }

    override suspend fun trackDelete(context: RpcInvocationContext, request: LuckPermsNameParams): OperationOutcome =
        RpcServerCalls.unary {
            luckPerms.trackManager.deleteTrack(track(request.name)).await()
            ProtoMetadata.operation(true)
        }

    /** The track's groups become the request's, in its order. */
    override suspend fun trackUpdate(context: RpcInvocationContext, request: LuckPermsTrack): OperationOutcome =
        RpcServerCalls.unary {
            val track = track(request.name)
            // Every group is found before the track is cleared, so a bad request leaves it as it was.
            val groups = request.groupsList.map(::group)
            track.clearGroups()
            groups.forEach(track::appendGroup)
            // The track is saved only after its new group list is fully in place.
            luckPerms.trackManager.saveTrack(track).await()
            ProtoMetadata.operation(true)
        }

    /** The user now, then again each time LuckPerms recalculates its data. */
    override fun subscribe(context: RpcInvocationContext, request: LuckPermsUserParams, stream: RpcServerStream<LuckPermsUserEvent>) =
        RpcServerCalls.streaming {
            // runBlocking waits for the suspending load on the current thread. An unknown user
            // throws NOT_FOUND before the stream is registered.
            val user = runBlocking { loadUser(request) }
            // The stream is registered before the first snapshot is sent, so every recalculation
            // from here on also reaches it. The UUID comes from the loaded user, whether the
            // request named the user by UUID or by name.
            userStreams[stream.id()] = user.uniqueId
            stream.onCancel { userStreams.remove(stream.id()) }
            stream.send(userEvent(user))
        }

    /** Groups and tracks now, then again after each change to them. */
    override fun editorSubscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<LuckPermsEditorEvent>) =
        RpcServerCalls.streaming {
            // Joins before the first snapshot is sent, so a change made after this point is pushed
            // as well.
            editorStreams += stream.id()
            stream.onCancel { editorStreams.remove(stream.id()) }
            stream.send(editorEvent())
        }

    private fun pushUser(user: User) {
        // Finds the streams that follow this user by scanning every entry.
        val ids = userStreams.filterValues { it == user.uniqueId }.keys
        if (ids.isEmpty()) return
        // The snapshot is built once and shared by every matching stream, and nothing is built
        // when no stream follows the user.
        val event = userEvent(user)
        ids.forEach { streams.sendMessage(it, event) }
    }

    private fun pushEditor() {
        // groups() and tracks() walk every loaded group and track, so this work is skipped when no
        // stream is listening.
        if (editorStreams.isEmpty()) return
        val event = editorEvent()
        editorStreams.forEach { streams.sendMessage(it, event) }
    }

    /** A user LuckPerms never saw is not found: loading it would only make a default one. */
    private suspend fun loadUser(request: LuckPermsUserParams): User {
        val userManager = luckPerms.userManager
        val uuid = if (request.hasUuid()) {
            // With a UUID, an unparsable value, or one LuckPerms has no name for, falls through to
            // NOT_FOUND; with a name, an unknown name does the same.
            ProtocolUuid.parseOrNull(request.uuid)?.takeIf { userManager.lookupUsername(it).await() != null }
        } else {
            userManager.lookupUniqueId(request.username).await()
        } ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown LuckPerms user")
        return userManager.loadUser(uuid).await()
    }

    private suspend fun mutateNode(request: LuckPermsNodeParams, change: PermissionHolder.(Node) -> DataMutateResult): OperationOutcome {
        // A false value stores a negated node. requireName rejects only blank keys, so a key such
        // as " a.b " keeps its spaces.
        val node = Node.builder(requireName(request.node.key)).value(request.node.value).build()
        // A request with a user edits that user, otherwise the named group. An unknown user or
        // group throws NOT_FOUND before anything is changed.
        val result = if (request.hasUser()) {
            val user = loadUser(LuckPermsUserParams.newBuilder().setUuid(request.user).build())
            // The holder is saved after the change has run, whatever its result.
            user.change(node).also { luckPerms.userManager.saveUser(user).await() }
        } else {
            val group = group(request.group)
            group.change(node).also { luckPerms.groupManager.saveGroup(group).await() }
        }
        // On failure the message is the name of the result's enum constant; on success no message
        // is given.
        return ProtoMetadata.operation(result.wasSuccessful(), result.name.takeUnless { result.wasSuccessful() })
    }

    private fun group(name: String): Group = luckPerms.groupManager.getGroup(name)
        ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown LuckPerms group: $name")

    private fun track(name: String): Track = luckPerms.trackManager.getTrack(name)
        ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Unknown LuckPerms track: $name")

    /**
     * ifBlank throws for "" or "   "; any other name comes back unchanged and untrimmed.
     */
    private fun requireName(name: String): String =
        name.ifBlank { throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "A name is required") }

    /**
     * Names of every group the user inherits under its own query options, sorted alphabetically.
     */
    private fun inheritedGroups(user: User) = user.getInheritedGroups(user.queryOptions).map { it.name }.sorted()

    /**
     * Only key and value are copied, so a node's contexts and expiry are not part of the snapshot.
     * Sorting by key gives a stable order.
     */
    private fun nodes(holder: PermissionHolder) = holder.data().toCollection()
        .map { LuckPermsNode.newBuilder().setKey(it.key).setValue(it.value).build() }
        .sortedBy { it.key }

    private fun toUser(user: User): LuckPermsUser = LuckPermsUser.newBuilder()
        .setUuid(ProtocolUuid.toMessage(user.uniqueId))
        .setUsername(user.username.orEmpty())
        .setPrimaryGroup(user.primaryGroup)
        .addAllGroups(inheritedGroups(user))
        .addAllNodes(nodes(user))
        .build()

    /**
     * A group's weight is set only when it has one, so an unweighted group leaves the field unset.
     */
    private fun groups() = luckPerms.groupManager.loadedGroups.sortedBy { it.name }.map { group ->
        LuckPermsGroup.newBuilder().setName(group.name).addAllNodes(nodes(group))
            .apply { group.weight.ifPresent(::setWeight) }
            .build()
    }

    /**
     * The tracks are sorted by name, but each track's groups keep their own order, which is the
     * track's promotion order.
     */
    private fun tracks() = luckPerms.trackManager.loadedTracks.sortedBy { it.name }
        .map { LuckPermsTrack.newBuilder().setName(it.name).addAllGroups(it.groups).build() }

    /**
     * Each event carries the user's full current snapshot rather than a change.
     */
    private fun userEvent(user: User) = LuckPermsUserEvent.newBuilder()
        .setMeta(ProtoMetadata.snapshot("luckperms-user"))
        .setSnapshot(toUser(user))
        .build()

    /**
     * One event holds every loaded group and track, so each push resends the whole editor state.
     */
    private fun editorEvent() = LuckPermsEditorEvent.newBuilder()
        .setMeta(ProtoMetadata.snapshot("luckperms-editor"))
        .setSnapshot(LuckPermsEditorSnapshot.newBuilder().addAllGroups(groups()).addAllTracks(tracks()))
        .build()
}
