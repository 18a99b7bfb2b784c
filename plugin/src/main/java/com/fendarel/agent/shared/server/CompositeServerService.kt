/*
 * Pure delegation with no state of its own. The three server info methods pass context and request
 * through unchanged, because AbstractServerInfoHandler already wraps its own bodies in
 * RpcServerCalls.unary or RpcServerCalls.streaming. The four host methods ignore both arguments
 * and wrap the host handler call here instead. Sampling only starts when the handler's
 * startStatsSampler is called, never through this class.
 */
package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.JvmSnapshot
import com.fendarel.agent.proto.JvmThreadDump
import com.fendarel.agent.proto.RuntimeDetails
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerInfoEvent
import com.fendarel.agent.proto.ServerServiceRpc
import com.fendarel.agent.proto.ServerStatsHistoryParams
import com.fendarel.agent.proto.ServerStatsHistoryResult
import com.fendarel.agent.proto.ServerSubscribeParams
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream

/**
 * ServerService as the platforms register it: the server info methods are the platform handler's,
 * the runtime details and JVM diagnostics the host handlers'.
 */
class CompositeServerService(
    private val serverInfoHandler: AbstractServerInfoHandler,
    private val hostRuntimeDetailsHandler: HostRuntimeDetailsHandler,
    private val jvmDiagnosticsHandler: HostJvmDiagnosticsHandler,
) : ServerServiceRpc.ServerServiceImplBase() {
    /**
     * No RpcServerCalls wrapper here, because the handler's info already has one and throws when
     * the platform builds no snapshot.
     */
    override suspend fun info(context: RpcInvocationContext, request: Empty): ServerInfo = serverInfoHandler.info(context, request)

    override suspend fun statsHistory(context: RpcInvocationContext, request: ServerStatsHistoryParams): ServerStatsHistoryResult =
        serverInfoHandler.statsHistory(context, request)

    /**
     * The handler adds the stream and its field mask to its subscriptions, and removes them in its
     * own cancel callback.
     */
    override fun subscribe(context: RpcInvocationContext, request: ServerSubscribeParams, stream: RpcServerStream<ServerInfoEvent>) =
        serverInfoHandler.subscribe(context, request, stream)

    /**
     * The Empty request and the context go unused, here and in the three JVM methods below.
     */
    override suspend fun runtimeDetails(context: RpcInvocationContext, request: Empty): RuntimeDetails =
        RpcServerCalls.unary { hostRuntimeDetailsHandler.runtimeDetails() }

    override suspend fun jvmSnapshot(context: RpcInvocationContext, request: Empty): JvmSnapshot =
        RpcServerCalls.unary { jvmDiagnosticsHandler.snapshot() }

    override suspend fun jvmThreadDump(context: RpcInvocationContext, request: Empty): JvmThreadDump =
        RpcServerCalls.unary { jvmDiagnosticsHandler.threadDump() }

    override suspend fun jvmDeadlocks(context: RpcInvocationContext, request: Empty): JvmThreadDump =
        RpcServerCalls.unary { jvmDiagnosticsHandler.deadlocks() }
}
