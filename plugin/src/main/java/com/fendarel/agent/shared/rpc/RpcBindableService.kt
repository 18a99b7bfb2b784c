package com.fendarel.agent.shared.rpc

/**
 * A service the dispatcher can register: the generated-style `ImplBase`s bind their methods here.
 */
fun interface RpcBindableService {
    fun bindService(): RpcServiceDefinition
}
