/*
 * Client binding for AgentIpGeoLookupService's one unary Lookup call. newStub wraps a transport,
 * and lookup sends an IpGeoLookupRequest through RpcClientCalls and returns the
 * IpGeoLookupResponse.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor

object AgentIpGeoLookupServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AgentIpGeoLookupService"

  /**
   * Built once, on first use of the object, from the Signaling descriptor's service entry.
   */
  val METHOD_LOOKUP: RpcMethodDescriptor<IpGeoLookupRequest, IpGeoLookupResponse> =
    RpcMethodDescriptor.create(
      Signaling.getDescriptor().findServiceByName("AgentIpGeoLookupService"),
      "Lookup",
      IpGeoLookupRequest.getDefaultInstance(),
      IpGeoLookupResponse.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): AgentIpGeoLookupServiceStub {
    return AgentIpGeoLookupServiceStub(transport)
  }

  /**
   * Holds only the transport, so one stub can serve many calls, each with its own options.
   */
  class AgentIpGeoLookupServiceStub(private val transport: RpcClientTransport) {
    suspend fun lookup(request: IpGeoLookupRequest, options: RpcCallOptions): IpGeoLookupResponse {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_LOOKUP, request, options)
    }
  }
}
