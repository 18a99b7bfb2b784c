package com.fendarel.agent.shared.rpc

/**
 * Receives the responses of a streaming call the agent opened.
 */
interface RpcResponseObserver<T> {
    fun onNext(value: T)

    fun onCompleted()

    fun onError(error: Throwable)
}
