package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.connection.UnavailableLuckPermsResolver
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import net.luckperms.api.LuckPerms
import net.luckperms.api.LuckPermsProvider

/**
 * Every LuckPerms type stays behind this object and the handler it creates, so the agent loads
 * and runs on a server without LuckPerms: nothing here touches the API until it is called.
 */
object LuckPermsBridge {
    /** True when the LuckPerms API is on the class path and LuckPerms has loaded. */
    fun isAvailable(): Boolean = luckPermsOrNull() != null

    /** The handler over the loaded LuckPerms, or the unavailable resolver when LuckPerms is missing. */
    fun create(streams: RpcStreamManager): LuckPermsResolver =
        luckPermsOrNull()?.let { LuckPermsHandler(it, streams) } ?: UnavailableLuckPermsResolver()

    /** The unavailable resolver serves no LuckPerms service: its actions stay unknown to peers. */
    fun register(resolver: LuckPermsResolver, dispatcher: RpcServiceDispatcher) {
        if (resolver !is UnavailableLuckPermsResolver) dispatcher.registerService(resolver as LuckPermsHandler)
    }

    /** Ends the handler's subscriptions on LuckPerms' event bus. */
    fun shutdown(resolver: LuckPermsResolver) {
        if (resolver !is UnavailableLuckPermsResolver) (resolver as LuckPermsHandler).close()
    }

    private fun luckPermsOrNull(): LuckPerms? =
        try {
            LuckPermsProvider.get()
        } catch (ex: IllegalStateException) {
            null
        } catch (ex: LinkageError) {
            null
        }
}
