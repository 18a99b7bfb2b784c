package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import org.bukkit.plugin.Plugin

/**
 * EssentialsX user info, warps and jails (ESSENTIALS_*). The schema names the actions but defines
 * no service or messages, so there is nothing to serve: register binds nothing and answers false,
 * and the plug-in never advertises CAPABILITY_ESSENTIALSX. The executor is the Bukkit scheduler
 * bridge.
 */
object EssentialsHandler {
    @Suppress("UNUSED_PARAMETER")
    fun register(dispatcher: RpcServiceDispatcher, plugin: Plugin, executor: Any): Boolean = false
}
