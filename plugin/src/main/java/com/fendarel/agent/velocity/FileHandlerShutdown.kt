/*
 * Lets a FileHandler serve as a FendaRelShutdowns.ThrowingRunnable, where running it shuts down
 * the handler.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.handler.FileHandler
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class FileHandlerShutdown(
    private val target: FileHandler,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
