package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher

/**
 * Player administration (PLAYERADMIN_*, PLAYER_KICK, PLAYER_BAN, …). The schema names the actions
 * but defines no service or messages, so it binds no method; the dispatcher then refuses it, and
 * the plug-in starts without it and advertises no player admin capability. It owns no listener or
 * thread, which suits the plug-in keeping no reference to it.
 */
class PlayerAdminHandler(
    @Suppress("unused") private val schedulerBridge: BukkitSchedulerBridge,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.PlayerAdminService"
    }
}
