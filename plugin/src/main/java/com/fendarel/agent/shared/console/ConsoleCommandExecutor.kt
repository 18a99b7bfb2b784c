package com.fendarel.agent.shared.console

import com.fendarel.agent.proto.ConsoleExecuteResult

/** Runs a console command the dashboard sent; each platform hands in its own. */
fun interface ConsoleCommandExecutor {
    suspend fun execute(command: String): ConsoleExecuteResult
}
