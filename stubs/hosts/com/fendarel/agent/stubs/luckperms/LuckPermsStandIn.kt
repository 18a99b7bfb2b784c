// Stand-in for the LuckPerms plug-in: users, groups, tracks and nodes in memory behind the members of the served LuckPerms API (net.luckperms:api) that the agent calls, registered as the API's provider while a host stand-in has a plug-in named LuckPerms enabled.
package com.fendarel.agent.stubs.luckperms

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.util.OptionalInt
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider
import net.luckperms.api.cacheddata.CachedDataManager
import net.luckperms.api.cacheddata.CachedPermissionData
import net.luckperms.api.event.EventBus
import net.luckperms.api.event.EventSubscription
import net.luckperms.api.event.LuckPermsEvent
import net.luckperms.api.event.group.GroupCreateEvent
import net.luckperms.api.event.group.GroupDeleteEvent
import net.luckperms.api.event.node.NodeAddEvent
import net.luckperms.api.event.node.NodeRemoveEvent
import net.luckperms.api.event.track.TrackCreateEvent
import net.luckperms.api.event.track.TrackDeleteEvent
import net.luckperms.api.event.track.mutate.TrackAddGroupEvent
import net.luckperms.api.event.track.mutate.TrackClearEvent
import net.luckperms.api.event.user.UserDataRecalculateEvent
import net.luckperms.api.model.PermissionHolder
import net.luckperms.api.model.data.DataMutateResult
import net.luckperms.api.model.data.NodeMap
import net.luckperms.api.model.group.Group
import net.luckperms.api.model.group.GroupManager
import net.luckperms.api.model.user.User
import net.luckperms.api.model.user.UserManager
import net.luckperms.api.node.Node
import net.luckperms.api.node.NodeBuilder
import net.luckperms.api.node.NodeBuilderRegistry
import net.luckperms.api.node.ScopedNode
import net.luckperms.api.track.Track
import net.luckperms.api.track.TrackManager

/**
 * One LuckPerms per JVM, as the API's provider is. [register] starts it with two groups (`default`; `admin`, weight
 * 100, inheriting default and granting `fendarel.admin`), the users Steve (in default, with `essentials.home`) and
 * Alex (in admin), under the UUIDs the host stand-ins give players of those names, and no track. Events are fired
 * on the thread that made the change.
 */
object LuckPermsStandIn {
    private val users = ConcurrentHashMap<UUID, User>()
    private val groups = ConcurrentHashMap<String, Group>()
    private val tracks = ConcurrentHashMap<String, Track>()
    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    private class Subscription(val type: Class<*>, val handler: Consumer<Any>)

    fun register() {
        users.clear()
        groups.clear()
        tracks.clear()
        subscriptions.clear()
        group("default", null)
        group("admin", 100).data().apply { add(node("group.default", true)); add(node("fendarel.admin", true)) }
        user("Steve", "default").data().apply { add(node("group.default", true)); add(node("essentials.home", true)) }
        user("Alex", "admin").data().add(node("group.admin", true))
        provider("register", LuckPerms::class.java).invoke(null, api)
    }

    fun unregister() {
        provider("unregister").invoke(null)
    }

    // The API's register and unregister are package-private, so a provider outside its package reaches them by reflection.
    private fun provider(name: String, vararg types: Class<*>) =
        LuckPermsProvider::class.java.getDeclaredMethod(name, *types).apply { isAccessible = true }

    /**
     * The save methods here only hand back a completed future and store nothing, unlike LuckPerms,
     * which writes the holder or track to its storage.
     */
    private val api: LuckPerms = proxy(
        "getUserManager" to { proxy<UserManager>(
            "lookupUniqueId" to { args -> done(users.values.firstOrNull { it.username.equals(args[0] as String, true) }?.uniqueId) },
            "lookupUsername" to { args -> done(users[args[0]]?.username) },
            "getUniqueUsers" to { done(users.keys.toSet()) },
            // A user never seen is made on load, in the default group, as LuckPerms does.
            "loadUser" to { args -> done(users[args[0]] ?: user(args[1] as String?, "default", args[0] as UUID)) },
            "saveUser" to { done(null) },
        ) },
        "getGroupManager" to { proxy<GroupManager>(
            "getGroup" to { args -> groups[(args[0] as String).lowercase()] },
            "getLoadedGroups" to { groups.values.toSet() },
            "createAndLoadGroup" to { args -> done(groups[(args[0] as String).lowercase()] ?: group(args[0] as String, null).also { fire(GroupCreateEvent::class.java) }) },
            "deleteGroup" to { args -> groups.remove((args[0] as Group).name); fire(GroupDeleteEvent::class.java); done(null) },
            "saveGroup" to { done(null) },
        ) },
        "getTrackManager" to { proxy<TrackManager>(
            "getTrack" to { args -> tracks[(args[0] as String).lowercase()] },
            "getLoadedTracks" to { tracks.values.toSet() },
            "createAndLoadTrack" to { args -> done(tracks[(args[0] as String).lowercase()] ?: track(args[0] as String).also { fire(TrackCreateEvent::class.java) }) },
            "deleteTrack" to { args -> tracks.remove((args[0] as Track).name); fire(TrackDeleteEvent::class.java); done(null) },
            "saveTrack" to { done(null) },
        ) },
        "getEventBus" to { proxy<EventBus>("subscribe" to { args ->
            val subscription = Subscription(args[0] as Class<*>, @Suppress("UNCHECKED_CAST") (args[1] as Consumer<Any>))
            subscriptions += subscription
            proxy<EventSubscription<*>>("close" to { subscriptions.remove(subscription) })
        }) },
        "getNodeBuilderRegistry" to { proxy<NodeBuilderRegistry>("forKey" to { args -> builder(args[0] as String) }) },
    )

    /**
     * Only value and build are stood in for, so any context or expiry call on this builder throws,
     * where LuckPerms' builders accept them; forKey also gives this plain builder for every key.
     */
    private fun builder(key: String): NodeBuilder<*, *> {
        var value = true
        lateinit var self: NodeBuilder<*, *>
        self = proxy("value" to { args -> value = args[0] as Boolean; self }, "build" to { node(key, value) })
        return self
    }

    /** Equal to any node of the same key and value, as LuckPerms' own nodes without contexts or expiry are. */
    private fun node(key: String, value: Boolean): Node = proxy<ScopedNode<*, *>>(
        "getKey" to { key },
        "getValue" to { value },
        "equals" to { args -> (args[0] as? Node)?.let { it.key == key && it.value == value } ?: false },
        "hashCode" to { key.hashCode() * 31 + value.hashCode() },
    )

    /**
     * The weight is fixed when the group is made, where LuckPerms reads a group's weight from its
     * weight nodes.
     */
    private fun group(name: String, weight: Int?): Group {
        lateinit var group: Group
        val data = nodeMap { group }
        group = proxy(
            "getName" to { name.lowercase() },
            "getWeight" to { weight?.let { OptionalInt.of(it) } ?: OptionalInt.empty() },
            "data" to { data },
        )
        return group.also { groups[it.name] = it }
    }

    private fun user(name: String?, primaryGroup: String, uuid: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())): User {
        lateinit var user: User
        val data = nodeMap { user }
        // getPermissionData answers with the same map whatever query options are passed, where
        // LuckPerms resolves permissions per context.
        val cachedData = proxy<CachedDataManager>("getPermissionData" to {
            proxy<CachedPermissionData>("getPermissionMap" to { permissions(user) })
        })
        // The primary group is fixed when the user is made, and getQueryOptions gives null, where
        // LuckPerms always gives query options.
        user = proxy(
            "getUniqueId" to { uuid },
            "getUsername" to { name },
            "getPrimaryGroup" to { primaryGroup },
            "getQueryOptions" to { null },
            "getInheritedGroups" to { inherited(user) },
            "getCachedData" to { cachedData },
            "data" to { data },
        )
        return user.also { users[uuid] = it }
    }

    /** A holder's own nodes; each change fires the node event and, for a user, the recalculation LuckPerms does. */
    private fun nodeMap(holder: () -> PermissionHolder): NodeMap {
        val nodes = CopyOnWriteArrayList<Node>()
        fun changed(type: Class<out LuckPermsEvent>) {
            fire(type, "getTarget" to { holder() })
            (holder() as? User)?.let { user -> fire(UserDataRecalculateEvent::class.java, "getUser" to { user }) }
        }
        return proxy(
            "toCollection" to { nodes.toList() },
            "add" to { args ->
                val node = args[0] as Node
                if (nodes.any { it.key == node.key }) DataMutateResult.FAIL_ALREADY_HAS
                else DataMutateResult.SUCCESS.also { nodes += node; changed(NodeAddEvent::class.java) }
            },
            "remove" to { args ->
                if (!nodes.removeIf { it.key == (args[0] as Node).key }) DataMutateResult.FAIL_LACKS
                else DataMutateResult.SUCCESS.also { changed(NodeRemoveEvent::class.java) }
            },
        )
    }

    private fun track(name: String): Track {
        val members = CopyOnWriteArrayList<String>()
        lateinit var track: Track
        track = proxy(
            "getName" to { name.lowercase() },
            "getGroups" to { members.toList() },
            "clearGroups" to { members.clear(); fire(TrackClearEvent::class.java, "getTrack" to { track }) },
            "appendGroup" to { args ->
                members += (args[0] as Group).name
                // appendGroup succeeds even when the group is already on the track, and then lists
                // it twice, where LuckPerms reports FAIL_ALREADY_HAS.
                fire(TrackAddGroupEvent::class.java, "getTrack" to { track })
                DataMutateResult.SUCCESS
            },
        )
        return track.also { tracks[it.name] = it }
    }

    /** The groups a holder's true `group.<name>` nodes reach, through the groups' own parents. */
    private fun inherited(holder: PermissionHolder, seen: MutableSet<Group> = LinkedHashSet()): Set<Group> {
        holder.data().toCollection().filter { it.value && it.key.startsWith("group.") }
            .mapNotNull { groups[it.key.removePrefix("group.")] }
            .forEach { if (seen.add(it)) inherited(it, seen) }
        return seen
    }

    /** The user's own nodes win over its groups'. */
    private fun permissions(user: User): Map<String, Boolean> =
        (inherited(user).toList().reversed() + user).flatMap { it.data().toCollection() }
            .filterNot { it.key.startsWith("group.") }
            .associate { it.key to it.value }

    private fun fire(type: Class<out LuckPermsEvent>, vararg answers: Pair<String, (Array<Any?>) -> Any?>) {
        val event = proxy(type, *answers)
        subscriptions.filter { it.type.isAssignableFrom(type) }.forEach { it.handler.accept(event) }
    }

    private fun <T> done(value: T): CompletableFuture<T> = CompletableFuture.completedFuture(value)

    private inline fun <reified T> proxy(vararg answers: Pair<String, (Array<Any?>) -> Any?>): T = proxy(T::class.java, *answers)

    /** An API object answering [answers] by method name; its own default methods run as written; anything else is not stood in for. */
    private fun <T> proxy(type: Class<T>, vararg answers: Pair<String, (Array<Any?>) -> Any?>): T {
        val byName = answers.toMap()
        val handler = InvocationHandler { self, method, args ->
            val arguments = args ?: emptyArray()
            byName[method.name]?.invoke(arguments) ?: when {
                method.name in byName -> null
                method.name == "equals" -> self === arguments[0]
                method.name == "hashCode" -> System.identityHashCode(self)
                method.name == "toString" -> "${type.simpleName} stand-in"
                method.isDefault -> InvocationHandler.invokeDefault(self, method, *arguments)
                else -> throw UnsupportedOperationException("The LuckPerms stand-in has no ${type.simpleName}.${method.name}")
            }
        }
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), handler))
    }
}
