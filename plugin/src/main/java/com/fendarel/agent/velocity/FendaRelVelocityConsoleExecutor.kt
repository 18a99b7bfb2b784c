/*
 * Adapts a ConsoleHandler to the shared ConsoleCommandExecutor interface so console commands can
 * reach it.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.shared.console.ConsoleCommandExecutor
import com.fendarel.agent.velocity.handler.ConsoleHandler

internal class FendaRelVelocityConsoleExecutor(
        private val handler: ConsoleHandler
    ) : ConsoleCommandExecutor {
        /**
         * The command string goes to the handler unchanged, and the handler's ConsoleExecuteResult
         * comes back as is, with no added checks or wrapping.
         */
        override suspend fun execute(command: String): ConsoleExecuteResult {
            return handler.executeCommand(command)
        }
    }
