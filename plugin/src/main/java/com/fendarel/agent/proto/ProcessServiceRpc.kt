/*
 * Declares a process service with a streaming Subscribe that emits ProcessListEvent items and a
 * unary Signal that takes ProcessSignalParams and returns a ProcessSignalResult. Both descriptors
 * come from the ProcessService entry of the Process descriptor. ProcessServiceImplBase wires both
 * handlers into a service definition, so subclasses only supply the bodies.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object ProcessServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.ProcessService"

  /**
   * Process here resolves to the descriptor holder in this package, not java.lang.Process, because
   * same-package declarations take precedence over Kotlin's default imports.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<ProcessListParams, ProcessListEvent> =
    RpcMethodDescriptor.create(
      Process.getDescriptor().findServiceByName("ProcessService"),
      "Subscribe",
      ProcessListParams.getDefaultInstance(),
      ProcessListEvent.getDefaultInstance(),
    )

  /**
   * Signal is unary: one params message goes in and one result comes out.
   */
  val METHOD_SIGNAL: RpcMethodDescriptor<ProcessSignalParams, ProcessSignalResult> =
    RpcMethodDescriptor.create(
      Process.getDescriptor().findServiceByName("ProcessService"),
      "Signal",
      ProcessSignalParams.getDefaultInstance(),
      ProcessSignalResult.getDefaultInstance(),
    )

  interface AsyncService {
    fun subscribe(context: RpcInvocationContext, request: ProcessListParams, stream: RpcServerStream<ProcessListEvent>)
    suspend fun signal(context: RpcInvocationContext, request: ProcessSignalParams): ProcessSignalResult
  }

  abstract class ProcessServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so the two routes stay fixed. Overriding subscribe or signal changes behaviour
     * without touching registration.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_SIGNAL, ::signal)
        .build()
    }

    /**
     * Fallbacks: each passes only its own descriptor to the matching RpcServerCalls helper.
     */
    override fun subscribe(context: RpcInvocationContext, request: ProcessListParams, stream: RpcServerStream<ProcessListEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun signal(context: RpcInvocationContext, request: ProcessSignalParams): ProcessSignalResult {
      return RpcServerCalls.unimplementedUnary(METHOD_SIGNAL)
    }
  }
}
