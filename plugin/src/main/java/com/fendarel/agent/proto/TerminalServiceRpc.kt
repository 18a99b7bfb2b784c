package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcDuplexStream
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object TerminalServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.TerminalService"

  val METHOD_SESSION: RpcMethodDescriptor<TerminalSessionRequest, TerminalSessionEvent> =
    RpcMethodDescriptor.create(
      Terminal.getDescriptor().findServiceByName("TerminalService"),
      "Session",
      TerminalSessionRequest.getDefaultInstance(),
      TerminalSessionEvent.getDefaultInstance(),
    )

  val METHOD_SUBSCRIBE: RpcMethodDescriptor<TerminalOpenParams, TerminalSessionEvent> =
    RpcMethodDescriptor.create(
      Terminal.getDescriptor().findServiceByName("TerminalService"),
      "Subscribe",
      TerminalOpenParams.getDefaultInstance(),
      TerminalSessionEvent.getDefaultInstance(),
    )

  val METHOD_INPUT: RpcMethodDescriptor<TerminalInputParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Terminal.getDescriptor().findServiceByName("TerminalService"),
      "Input",
      TerminalInputParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_RESIZE: RpcMethodDescriptor<TerminalResizeParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Terminal.getDescriptor().findServiceByName("TerminalService"),
      "Resize",
      TerminalResizeParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_CLOSE: RpcMethodDescriptor<TerminalCloseParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Terminal.getDescriptor().findServiceByName("TerminalService"),
      "Close",
      TerminalCloseParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun session(context: RpcInvocationContext, stream: RpcDuplexStream<TerminalSessionRequest, TerminalSessionEvent>)
    fun subscribe(context: RpcInvocationContext, request: TerminalOpenParams, stream: RpcServerStream<TerminalSessionEvent>)
    suspend fun input(context: RpcInvocationContext, request: TerminalInputParams): OperationOutcome
    suspend fun resize(context: RpcInvocationContext, request: TerminalResizeParams): OperationOutcome
    suspend fun close(context: RpcInvocationContext, request: TerminalCloseParams): OperationOutcome
  }

  abstract class TerminalServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addBidiStreaming(METHOD_SESSION, ::session)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .addUnary(METHOD_INPUT, ::input)
        .addUnary(METHOD_RESIZE, ::resize)
        .addUnary(METHOD_CLOSE, ::close)
        .build()
    }

    override suspend fun session(context: RpcInvocationContext, stream: RpcDuplexStream<TerminalSessionRequest, TerminalSessionEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SESSION)
    }

    override fun subscribe(context: RpcInvocationContext, request: TerminalOpenParams, stream: RpcServerStream<TerminalSessionEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }

    override suspend fun input(context: RpcInvocationContext, request: TerminalInputParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_INPUT)
    }

    override suspend fun resize(context: RpcInvocationContext, request: TerminalResizeParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_RESIZE)
    }

    override suspend fun close(context: RpcInvocationContext, request: TerminalCloseParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_CLOSE)
    }
  }
}
