/*
 * Describes the OAuthHistoryService RPC, which has a single unary List method that takes
 * OperationalHistoryListParams and returns an OAuthHistorySnapshot. Servers extend
 * OAuthHistoryServiceImplBase and override list, and bindService registers that override under
 * SERVICE_NAME with METHOD_LIST. Clients call newStub with a transport, and the stub sends each
 * request through RpcClientCalls with the same descriptor, so both sides agree on the method.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientCalls
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object OAuthHistoryServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.OAuthHistoryService"

  /**
   * Looks up the service by name in the OperationalHistory schema; the two default instances fix
   * the request and response types.
   */
  val METHOD_LIST: RpcMethodDescriptor<OperationalHistoryListParams, OAuthHistorySnapshot> =
    RpcMethodDescriptor.create(
      OperationalHistory.getDescriptor().findServiceByName("OAuthHistoryService"),
      "List",
      OperationalHistoryListParams.getDefaultInstance(),
      OAuthHistorySnapshot.getDefaultInstance(),
    )

  fun newStub(transport: RpcClientTransport): OAuthHistoryServiceStub {
    return OAuthHistoryServiceStub(transport)
  }

  interface AsyncService {
    suspend fun list(context: RpcInvocationContext, request: OperationalHistoryListParams): OAuthHistorySnapshot
  }

  abstract class OAuthHistoryServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final so every subclass binds the same descriptor; the method reference dispatches to the
     * subclass's list override.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(
          METHOD_LIST,
          ::list,
        )
        .build()
    }

    override suspend fun list(context: RpcInvocationContext, request: OperationalHistoryListParams): OAuthHistorySnapshot {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }
  }

  class OAuthHistoryServiceStub(private val transport: RpcClientTransport) {
    suspend fun list(request: OperationalHistoryListParams): OAuthHistorySnapshot {
      return list(request, RpcCallOptions.DEFAULT)
    }

    suspend fun list(request: OperationalHistoryListParams, options: RpcCallOptions): OAuthHistorySnapshot {
      return RpcClientCalls.asyncUnaryCall(transport, METHOD_LIST, request, options)
    }
  }
}
