package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.store.AgentStateStore
import java.io.File

/**
 * Data sources and database browsing. The schema names the actions (DATABASE_*, DATA_SOURCE_*)
 * but defines no service, so it binds no method and the dispatcher refuses it (see FileHandler).
 */
class DatabaseHandler(
    @Suppress("unused") private val stateStore: AgentStateStore,
    @Suppress("unused") private val serverRoot: File,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.DatabaseService"
    }
}
