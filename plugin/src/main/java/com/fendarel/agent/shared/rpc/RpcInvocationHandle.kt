package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shadow.protobuf.Message

/**
 * The dispatcher's side of one invocation, reached from a protobuf RpcController through
 * RpcControllers.
 */
interface RpcInvocationHandle {
    fun context(): RpcInvocationContext

    fun denialCode(): ErrorCode?

    fun dispatchAsync(task: Runnable?)

    fun <T : Message> serverStream(): RpcServerStream<T>?

    fun <T : Message> clientStreamInput(): RpcClientStreamInput<T>?

    fun <I : Message, O : Message> duplexStream(): RpcDuplexStream<I, O>?

    fun fail(code: ErrorCode?, message: String?)

    fun onCancel(callback: Runnable?)
}
