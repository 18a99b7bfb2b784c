package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object VaultServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.VaultService"

  val METHOD_LOOKUP: RpcMethodDescriptor<IntegrationPlayerParams, VaultBalance> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("VaultService"),
      "Lookup",
      IntegrationPlayerParams.getDefaultInstance(),
      VaultBalance.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<IntegrationPlayerParams, VaultBalanceEvent> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("VaultService"),
      "Subscribe",
      IntegrationPlayerParams.getDefaultInstance(),
      VaultBalanceEvent.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun lookup(context: RpcInvocationContext, request: IntegrationPlayerParams): VaultBalance
    fun subscribe(context: RpcInvocationContext, request: IntegrationPlayerParams, stream: RpcServerStream<VaultBalanceEvent>)
  }

  abstract class VaultServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LOOKUP, ::lookup)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    override suspend fun lookup(context: RpcInvocationContext, request: IntegrationPlayerParams): VaultBalance {
      return RpcServerCalls.unimplementedUnary(METHOD_LOOKUP)
    }

    override fun subscribe(context: RpcInvocationContext, request: IntegrationPlayerParams, stream: RpcServerStream<VaultBalanceEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
