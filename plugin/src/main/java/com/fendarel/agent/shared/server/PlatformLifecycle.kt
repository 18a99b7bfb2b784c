package com.fendarel.agent.shared.server

import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the platform plug-in is enabled. Handlers that hand work to the platform check it first,
 * so a call arriving while the plug-in shuts down gets UNAVAILABLE instead of touching a stopped
 * server.
 */
class PlatformLifecycle(private val unavailableMessage: String) {
    private val running = AtomicBoolean(false)

    fun start() {
        running.set(true)
    }

    fun stop() {
        running.set(false)
    }

    fun requireAcceptingTasks() {
        if (!running.get()) {
            throw RpcServiceUnavailableException(unavailableMessage)
        }
    }
}
