/*
 * Connects the Chunky service to the shared rpc layer. Six descriptors are taken from the
 * Integrations proto descriptor, AsyncService declares one handler per method, and
 * ChunkyServiceImplBase's final bindService maps each descriptor to its handler under
 * SERVICE_NAME. Status, Start, Pause, Continue and Cancel are unary suspend calls; Subscribe is
 * server-streaming and delivers ChunkyEvent messages. Any handler a subclass does not override
 * forwards its own descriptor to RpcServerCalls.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object ChunkyServiceRpc {
  /**
   * Its last segment must stay in step with the "ChunkyService" name that each descriptor passes
   * to findServiceByName.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.ChunkyService"

  /**
   * Status takes the shadowed protobuf Empty, so the call carries no parameters. The default
   * instances only fix the message types.
   */
  val METHOD_STATUS: RpcMethodDescriptor<Empty, ChunkyStatus> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("ChunkyService"),
      "Status",
      Empty.getDefaultInstance(),
      ChunkyStatus.getDefaultInstance(),
    )

  val METHOD_START: RpcMethodDescriptor<ChunkyStartParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("ChunkyService"),
      "Start",
      ChunkyStartParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Pause, Continue and Cancel all take ChunkyWorldParams and return OperationOutcome, so only the
   * method name string tells them apart. Start alone takes ChunkyStartParams.
   */
  val METHOD_PAUSE: RpcMethodDescriptor<ChunkyWorldParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("ChunkyService"),
      "Pause",
      ChunkyWorldParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_CONTINUE: RpcMethodDescriptor<ChunkyWorldParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("ChunkyService"),
      "Continue",
      ChunkyWorldParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_CANCEL: RpcMethodDescriptor<ChunkyWorldParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("ChunkyService"),
      "Cancel",
      ChunkyWorldParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Subscribe also takes Empty, so a subscriber cannot narrow the event stream through its
   * request.
   */
  val METHOD_SUBSCRIBE: RpcMethodDescriptor<Empty, ChunkyEvent> =
    RpcMethodDescriptor.create(
      Integrations.getDescriptor().findServiceByName("ChunkyService"),
      "Subscribe",
      Empty.getDefaultInstance(),
      ChunkyEvent.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun status(context: RpcInvocationContext, request: Empty): ChunkyStatus
    suspend fun start(context: RpcInvocationContext, request: ChunkyStartParams): OperationOutcome
    suspend fun pause(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome
    // Backticks are needed because continue is a Kotlin keyword. The same quoted name is used for
    // the override and for the ::`continue` reference in bindService.
    suspend fun `continue`(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome
    suspend fun cancel(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome
    fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<ChunkyEvent>)
  }

  abstract class ChunkyServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Registration order follows the order of the descriptor declarations. Bound references
     * dispatch to the subclass overrides.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_STATUS, ::status)
        .addUnary(METHOD_START, ::start)
        .addUnary(METHOD_PAUSE, ::pause)
        .addUnary(METHOD_CONTINUE, ::`continue`)
        .addUnary(METHOD_CANCEL, ::cancel)
        .addServerStreaming(METHOD_SUBSCRIBE, ::subscribe)
        .build()
    }

    override suspend fun status(context: RpcInvocationContext, request: Empty): ChunkyStatus {
      return RpcServerCalls.unimplementedUnary(METHOD_STATUS)
    }

    override suspend fun start(context: RpcInvocationContext, request: ChunkyStartParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_START)
    }

    override suspend fun pause(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_PAUSE)
    }

    override suspend fun `continue`(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_CONTINUE)
    }

    override suspend fun cancel(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_CANCEL)
    }

    /**
     * Leaves stream untouched and hands the call to the unimplemented streaming helper.
     */
    override fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<ChunkyEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_SUBSCRIBE)
    }
  }
}
