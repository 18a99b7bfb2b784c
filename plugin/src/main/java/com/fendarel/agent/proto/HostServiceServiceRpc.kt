/*
 * Declares the RPC contract for host services from the Services schema: a Subscribe stream of
 * ServiceListEvent driven by ServiceListParams and a unary Action returning OperationOutcome. A
 * handler interface and a base class with a final bindService route both methods.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object HostServiceServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.HostServiceService"

  /**
   * This service has no unary list call, so listing happens only through this stream.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<ServiceListParams, ServiceListEvent> =
    RpcMethodDescriptor.create(
      Services.getDescriptor().findServiceByName("HostServiceService"),
      "Subscribe",
      ServiceListParams.getDefaultInstance(),
      ServiceListEvent.getDefaultInstance(),
    )

  /**
   * Action takes ServiceActionParams and reports through the shared OperationOutcome message.
   */
  val METHOD_ACTION: RpcMethodDescriptor<ServiceActionParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Services.getDescriptor().findServiceByName("HostServiceService"),
      "Action",
      ServiceActionParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  interface AsyncService {
    fun subscribe(context: RpcInvocationContext, request: ServiceListParams, stream: RpcServerStream<ServiceListEvent>)
    suspend fun action(context: RpcInvocationContext, request: ServiceActionParams): OperationOutcome
  }

  abstract class HostServiceServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_ACTION, ::action)
        .build()
    }

    /**
     * Defaults forward to RpcServerCalls with their own descriptor; subscribe ignores its stream.
     */
    override fun subscribe(context: RpcInvocationContext, request: ServiceListParams, stream: RpcServerStream<ServiceListEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun action(context: RpcInvocationContext, request: ServiceActionParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_ACTION)
    }
  }
}
