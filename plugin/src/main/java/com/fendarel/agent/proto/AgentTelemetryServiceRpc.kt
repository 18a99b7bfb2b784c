/*
 * Client binding for AgentTelemetryService with one unary call, PublishServerTelemetry, which
 * sends a ServerTelemetryMetrics message and returns a PublishServerTelemetryResult.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

object AgentTelemetryServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentTelemetryService"

  /**
   * Looked up in the Signaling descriptor by the service and method names given here, so both must
   * match the schema exactly.
   */
  val METHOD_PUBLISH_SERVER_TELEMETRY: RpcMethodDescriptor<ServerTelemetryMetrics, PublishServerTelemetryResult> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentTelemetryService"),
      "PublishServerTelemetry",
      ServerTelemetryMetrics.getDefaultInstance(),
      PublishServerTelemetryResult.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentTelemetryServiceStub {
    return AgentTelemetryServiceStub(transport)
  }

  class AgentTelemetryServiceStub(private val transport: RpcClientTransport) {
    /**
     * Suspends the calling coroutine until RpcClientCalls returns the result or throws.
     */
    suspend fun publishServerTelemetry(request: ServerTelemetryMetrics, options: RpcCallOptions): PublishServerTelemetryResult {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_PUBLISH_SERVER_TELEMETRY, request, options)
    }
  }
}
