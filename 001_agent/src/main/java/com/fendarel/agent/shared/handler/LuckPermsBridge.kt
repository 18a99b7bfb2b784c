package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.LuckPermsLookupResult
import com.fendarel.agent.proto.LuckPermsResolvedUserResult
import com.fendarel.agent.shared.connection.UnavailableLuckPermsResolver
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.UUID
import kotlinx.coroutines.future.await
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider

/**
 * Every LuckPerms type stays behind this object and the resolver class it creates, so the agent
 * loads and runs on a server without LuckPerms: nothing here touches the API until it is called.
 */
object LuckPermsBridge {
    private val logger = KotlinLogging.logger {}

    /** True when the LuckPerms API is on the class path and LuckPerms has loaded. */
    fun isAvailable(): Boolean = luckPermsOrNull() != null

    /**
     * The resolver over the loaded LuckPerms, or the unavailable one when LuckPerms is missing.
     * The schema holds no LuckPerms stream, so the stream manager is not used yet.
     */
    @Suppress("UNUSED_PARAMETER")
    fun create(streams: RpcStreamManager): LuckPermsResolver =
        luckPermsOrNull()?.let(::LuckPermsApiResolver) ?: UnavailableLuckPermsResolver()

    /**
     * The schema holds no LuckPerms service, so nothing is bound; the dashboard's lookups reach
     * the resolver through the connection manager.
     */
    @Suppress("UNUSED_PARAMETER")
    fun register(resolver: LuckPermsResolver, dispatcher: RpcServiceDispatcher) {
        logger.debug { "LuckPerms resolver ready: ${resolver.javaClass.simpleName}" }
    }

    /** The resolver holds no listener or thread of its own, so there is nothing to unhook. */
    @Suppress("UNUSED_PARAMETER")
    fun shutdown(resolver: LuckPermsResolver) = Unit

    private fun luckPermsOrNull(): LuckPerms? =
        try {
            LuckPermsProvider.get()
        } catch (ex: IllegalStateException) {
            null
        } catch (ex: LinkageError) {
            null
        }

    /** Lookups through the LuckPerms user manager; a user LuckPerms never saw is not found. */
    private class LuckPermsApiResolver(private val luckPerms: LuckPerms) : LuckPermsResolver {
        override suspend fun lookupUser(username: String): LuckPermsLookupResult {
            val uuid = luckPerms.userManager.lookupUniqueId(username).await()
            return LuckPermsLookupResult.newBuilder()
                .setFound(uuid != null)
                .setUsername(username)
                .apply { uuid?.let { setUuid(ProtocolUuid.toMessage(it)) } }
                .build()
        }

        override suspend fun lookupResolvedUser(username: String): LuckPermsResolvedUserResult {
            val uuid = luckPerms.userManager.lookupUniqueId(username).await()
                ?: return LuckPermsResolvedUserResult.newBuilder().setFound(false).setUsername(username).build()
            return resolve(uuid, username)
        }

        override suspend fun lookupResolvedUser(uuid: UUID): LuckPermsResolvedUserResult {
            val username = luckPerms.userManager.lookupUsername(uuid).await()
                ?: return LuckPermsResolvedUserResult.newBuilder().setFound(false).setUuid(ProtocolUuid.toMessage(uuid)).build()
            return resolve(uuid, username)
        }

        private suspend fun resolve(uuid: UUID, username: String): LuckPermsResolvedUserResult {
            val user = luckPerms.userManager.loadUser(uuid).await()
            val groups = user.getInheritedGroups(user.queryOptions).map { it.name }.sorted()
            // Only granted permissions are listed; a false entry is a negation, not a grant.
            val permissions = user.cachedData.permissionData.permissionMap.filterValues { it }.keys.sorted()
            return LuckPermsResolvedUserResult.newBuilder()
                .setFound(true)
                .setUuid(ProtocolUuid.toMessage(uuid))
                .setUsername(user.username ?: username)
                .setPrimaryGroup(user.primaryGroup)
                .addAllGroups(groups)
                .addAllPermissions(permissions)
                .build()
        }
    }
}
