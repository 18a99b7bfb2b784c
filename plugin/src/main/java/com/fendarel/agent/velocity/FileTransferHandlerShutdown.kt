/*
 * Adapts a FileTransferHandler to FendaRelShutdowns.ThrowingRunnable, so each run calls the
 * handler's shutdown and lets exceptions escape.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.handler.FileTransferHandler
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class FileTransferHandlerShutdown(
    private val target: FileTransferHandler,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
