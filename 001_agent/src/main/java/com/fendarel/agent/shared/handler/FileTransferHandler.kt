package com.fendarel.agent.shared.handler

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcServiceDefinition
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import java.io.File

/**
 * Chunked uploads and downloads. The schema names their actions (FS_UPLOAD_*, FS_DOWNLOAD_*) but
 * defines no service, so it binds no method and the dispatcher refuses it (see FileHandler).
 */
class FileTransferHandler(
    @Suppress("unused") private val root: File,
    @Suppress("unused") private val authorizationResolver: Any,
) : RpcBindableService {

    override fun bindService(): RpcServiceDefinition = RpcServiceDefinition.builder(SERVICE_NAME).build()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /** No transfer can be open, so a leaving peer leaves nothing behind. */
    @Suppress("UNUSED_PARAMETER")
    fun onPeerDisconnect(sessionId: String?) = Unit

    fun shutdown() = Unit

    private companion object {
        const val SERVICE_NAME = "fendarel.protocol.FileTransferService"
    }
}
