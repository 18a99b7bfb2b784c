/*
 * Declares the host user RPC contract from the Users schema: List returns a UserListResult for an
 * Empty request and Action applies UserActionParams with an OperationOutcome reply, both unary. A
 * base class binds them in a final bindService, and subclasses override the two handlers.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object HostUserServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.HostUserService"

  /**
   * No streaming route exists here, so a client sees user changes only by calling List again.
   */
  val METHOD_LIST: RpcMethodDescriptor<Empty, UserListResult> =
    RpcMethodDescriptor.create(
      Users.getDescriptor().findServiceByName("HostUserService"),
      "List",
      Empty.getDefaultInstance(),
      UserListResult.getDefaultInstance(),
    )

  val METHOD_ACTION: RpcMethodDescriptor<UserActionParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Users.getDescriptor().findServiceByName("HostUserService"),
      "Action",
      UserActionParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  interface AsyncService {
    suspend fun list(context: RpcInvocationContext, request: Empty): UserListResult
    suspend fun action(context: RpcInvocationContext, request: UserActionParams): OperationOutcome
  }

  /**
   * Both routes are added with addUnary and bound by method reference, so overriding list or
   * action changes what the definition calls.
   */
  abstract class HostUserServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LIST, ::list)
        .addUnary(METHOD_ACTION, ::action)
        .build()
    }

    /**
     * Falls back to RpcServerCalls with METHOD_LIST unless overridden; action below does the same
     * with METHOD_ACTION.
     */
    override suspend fun list(context: RpcInvocationContext, request: Empty): UserListResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }

    override suspend fun action(context: RpcInvocationContext, request: UserActionParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_ACTION)
    }
  }
}
