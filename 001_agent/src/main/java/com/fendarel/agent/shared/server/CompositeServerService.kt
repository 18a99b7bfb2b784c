package com.fendarel.agent.shared.server

import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

/**
 * ServerService as the platforms register it. Runtime details and JVM diagnostics have their
 * actions (RUNTIME_DETAILS, JVM_*) but no methods in the schema, so what the dashboard gets of them
 * comes inside ServerInfo: the JVM's memory pressure through the handler's supplier, the host
 * runtime through the platform's snapshot. The methods bound are the server info handler's.
 */
class CompositeServerService(
    private val serverInfoHandler: AbstractServerInfoHandler,
    @Suppress("unused") private val hostRuntimeDetailsHandler: HostRuntimeDetailsHandler,
    @Suppress("unused") private val jvmDiagnosticsHandler: HostJvmDiagnosticsHandler,
) : RpcBindableService {
    override fun bindService(): RpcServiceDefinition = serverInfoHandler.bindService()
}
