package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentTelemetryStore

/**
 * Folia region metrics (FOLIA_*). The schema names the actions but defines no service or
 * messages, so it binds no method; the dispatcher then refuses it, and the plug-in starts without
 * it and advertises no Folia capability. No sampler runs, so shutdown has nothing to stop.
 */
class FoliaHandler(
    @Suppress("unused") private val streamManager: RpcStreamManager,
    @Suppress("unused") private val telemetryStore: AgentTelemetryStore,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    fun shutdown() = Unit

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.FoliaService"
    }
}
