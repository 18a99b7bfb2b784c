package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.automation.AutomationService
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.store.AgentStateStore

/**
 * Automation editing and run-now. The schema names the actions (AUTOMATION_*) but defines no
 * service, so it binds no method and the dispatcher refuses it (see FileHandler); the service
 * still runs the stored automations on their schedules.
 */
class AutomationHandler(
    @Suppress("unused") private val store: AgentStateStore,
    @Suppress("unused") private val service: AutomationService,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.AutomationService"
    }
}
