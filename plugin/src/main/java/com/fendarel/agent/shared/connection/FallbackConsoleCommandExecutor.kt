package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.ConsoleCommandResult
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.shared.console.ConsoleCommandExecutor
import com.fendarel.agent.shared.proto.ProtoMetadata

/** Stands until the platform hands in its executor: nothing runs, the dashboard is told so. */
object FallbackConsoleCommandExecutor : ConsoleCommandExecutor {
    override suspend fun execute(command: String): ConsoleExecuteResult = ConsoleExecuteResult.newBuilder()
        .setResult(ProtoMetadata.operation(false, "Console executor unavailable"))
        .setCommandResult(ConsoleCommandResult.CONSOLE_COMMAND_RESULT_FAILED)
        .build()
}
