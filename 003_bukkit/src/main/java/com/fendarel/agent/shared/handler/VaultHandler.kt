package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcServiceDispatcher

/**
 * Vault economy lookups (VAULT_*). The schema names the actions but defines no service or messages, so there is nothing
 * to serve: register binds nothing and answers false, and the plug-in never advertises
 * CAPABILITY_VAULT_ECONOMY. The executor is the Bukkit scheduler bridge.
 */
object VaultHandler {
    @Suppress("UNUSED_PARAMETER")
    fun register(dispatcher: RpcServiceDispatcher, executor: Any): Boolean = false
}
