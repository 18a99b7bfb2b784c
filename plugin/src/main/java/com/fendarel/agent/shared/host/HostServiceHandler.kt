package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.HostServiceServiceRpc
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.ServiceAction
import com.fendarel.agent.proto.ServiceActionParams
import com.fendarel.agent.proto.ServiceInfo
import com.fendarel.agent.proto.ServiceListEvent
import com.fendarel.agent.proto.ServiceListParams
import com.fendarel.agent.proto.ServiceListResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * The host's systemd services through systemctl. A host without systemctl, or where systemd is not
 * running (most containers), lists none.
 */
class HostServiceHandler : HostServiceServiceRpc.HostServiceServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /** A snapshot now, then a fresh one periodically until the peer cancels. */
    override fun subscribe(
        context: RpcInvocationContext,
        request: ServiceListParams,
        stream: RpcServerStream<ServiceListEvent>,
    ) = RpcServerCalls.streaming {
        stream.send(snapshot(request))
        stream.startPolling(POLL_INTERVAL_MS) { snapshot(request) }
    }

    override suspend fun action(context: RpcInvocationContext, request: ServiceActionParams): OperationOutcome =
        RpcServerCalls.unary {
            val verb = VERBS[request.action]
                ?: return ProtoMetadata.operation(false, "Unsupported service action ${request.action}")
            // A name that starts with '-' would reach systemctl as an option.
            if (!UNIT_NAME.matches(request.name)) {
                return ProtoMetadata.operation(false, "Invalid service name: ${request.name}")
            }
            val systemctl = HostCommands.find("systemctl") ?: throw RpcServiceUnavailableException("systemctl is not available on this host")
            val result = HostCommands.run(systemctl, verb, request.name)
            ProtoMetadata.operation(result.exitCode == 0, result.output.trim().ifEmpty { null })
        }

    private fun snapshot(request: ServiceListParams): ServiceListEvent {
        val query = request.query.takeIf { request.hasQuery() && it.isNotBlank() }?.lowercase()
        val services = listServices().filter {
            query == null || it.name.lowercase().contains(query) || it.displayName.lowercase().contains(query)
        }
        return ServiceListEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("services"))
            .setSnapshot(ServiceListResult.newBuilder().addAllServices(services))
            .build()
    }

    /** The lines read "UNIT LOAD ACTIVE SUB DESCRIPTION…"; a failing systemctl lists nothing. */
    private fun listServices(): List<ServiceInfo> {
        val systemctl = HostCommands.find("systemctl") ?: return emptyList()
        val result = HostCommands.run(systemctl, "list-units", "--type=service", "--all", "--no-pager", "--plain", "--no-legend")
        if (result.exitCode != 0) {
            logger.debug { "systemctl list-units failed (${result.exitCode}): ${result.output.trim()}" }
            return emptyList()
        }
        return result.output.lineSequence().mapNotNull { line ->
            val columns = line.trim().split(WHITESPACE, limit = 5)
            if (columns.size < 4 || !columns[0].endsWith(".service")) {
                return@mapNotNull null
            }
            ServiceInfo.newBuilder()
                .setName(columns[0])
                .setDisplayName(columns.getOrNull(4) ?: columns[0])
                .setStatus("${columns[2]}/${columns[3]}")
                .setRunning(columns[3] == "running")
                .build()
        }.toList()
    }

    private companion object {
        val logger: KLogger = KotlinLogging.logger {}
        const val POLL_INTERVAL_MS = 10_000L
        val WHITESPACE = Regex("\\s+")
        val UNIT_NAME = Regex("[A-Za-z0-9:_.@\\\\][A-Za-z0-9:_.@\\\\-]*")
        val VERBS = mapOf(
            ServiceAction.SERVICE_ACTION_START to "start",
            ServiceAction.SERVICE_ACTION_STOP to "stop",
            ServiceAction.SERVICE_ACTION_RESTART to "restart",
            ServiceAction.SERVICE_ACTION_ENABLE to "enable",
            ServiceAction.SERVICE_ACTION_DISABLE to "disable",
        )
    }
}
