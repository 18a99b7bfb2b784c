package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import java.io.File

/**
 * The file-system service. The schema names its actions (FS_*) but defines no service or
 * messages, so it binds no method; the dispatcher then refuses it, and the platform starts
 * without it and advertises no file capability. The root `*` the platforms pass means no fixed
 * root; authorizationResolver is the per-session ACL lookup, unused while nothing is served.
 */
class FileHandler(
    @Suppress("unused") private val root: File,
    @Suppress("unused") private val authorizationResolver: Any,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /** Holds no watcher or stream while it serves nothing. */
    fun shutdown() = Unit

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.FileService"
    }
}
