package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher

/**
 * Chunky pre-generation tasks (CHUNKY_*). The schema names the actions but defines no service or messages, so there is nothing
 * to serve: register binds nothing and answers false, and the plug-in never advertises
 * CAPABILITY_CHUNKY_TASKS. The executor is the Bukkit scheduler bridge.
 */
object ChunkyHandler {
    @Suppress("UNUSED_PARAMETER")
    fun register(dispatcher: RpcServiceDispatcher, executor: Any): Boolean = false
}
