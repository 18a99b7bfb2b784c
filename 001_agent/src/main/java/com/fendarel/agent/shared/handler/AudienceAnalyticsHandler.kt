package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.store.AudienceAnalyticsStore

/**
 * Audience analytics queries. The schema names the actions (AUDIENCE_*) but defines no service,
 * so it binds no method and the dispatcher refuses it (see FileHandler); the collectors still
 * record into the store.
 */
class AudienceAnalyticsHandler(
    @Suppress("unused") private val store: AudienceAnalyticsStore,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.AudienceAnalyticsService"
    }
}
