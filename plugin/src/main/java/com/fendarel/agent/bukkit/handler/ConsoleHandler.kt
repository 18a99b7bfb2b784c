/*
 * Serves the console RPC service: command execution, tab completion and two log streams. Execution
 * and completion read Bukkit command state, so both run through callSync, which hands them to the
 * scheduler bridge's suspending call on the main thread. The history and live subscriptions each
 * register the stream id with the log collector and remove it when the stream is cancelled. Each
 * subscription then sends one snapshot event straight away.
 */
package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ConsoleCommandResult
import com.fendarel.agent.proto.ConsoleCompleteParams
import com.fendarel.agent.proto.ConsoleCompleteResult
import com.fendarel.agent.proto.ConsoleExecuteParams
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistorySubscribeEvent
import com.fendarel.agent.proto.ConsoleServiceRpc
import com.fendarel.agent.proto.ConsoleSubscribeData
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.ConsoleSubscribeParams
import com.fendarel.agent.proto.ConsoleSuggestion
import com.fendarel.agent.shared.log.LogCollector
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import org.bukkit.Bukkit

class ConsoleHandler(
    private val schedulerBridge: BukkitSchedulerBridge,
    private val logCollector: LogCollector.Handle,
    streamManager: RpcStreamManager,
) : ConsoleServiceRpc.ConsoleServiceImplBase() {
    companion object {
        /**
         * Turns Bukkit's dispatch boolean into matching operation metadata and a result enum, so a
         * false return is reported as a failed command rather than an error.
         */
        private fun consoleExecuteResult(success: Boolean): ConsoleExecuteResult {
            return ConsoleExecuteResult.newBuilder()
                .setResult(
                    ProtoMetadata.operation(
                        success = success,
                        message = if (success) "Command dispatched" else "Command failed",
                    ),
                )
                .setCommandResult(
                    if (success) {
                        ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS
                    } else {
                        ConsoleCommandResult.CONSOLE_COMMAND_RESULT_FAILED
                    },
                )
                .build()
        }
    }

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun execute(
        context: RpcInvocationContext,
        request: ConsoleExecuteParams,
    ): ConsoleExecuteResult {
        return executeCommand(request.command)
    }
    
    override suspend fun complete(
        context: RpcInvocationContext,
        request: ConsoleCompleteParams,
    ) = run {
        callSync {
            val command = request.command
            // Clamping keeps substring in bounds: a negative cursor becomes 0 and one past the end
            // becomes command.length, so completion only sees the text left of the cursor.
            val cursor = request.cursor.coerceIn(0, command.length)
            val commandAtCursor = command.substring(0, cursor)
            val completions = 
                Bukkit.getCommandMap().tabComplete(
                    Bukkit.getConsoleSender(),
                    commandAtCursor,
                ) ?: emptyList()
            // The replaced range starts just after the last space before the cursor. For "give
            // Ste" with cursor 8, lastIndexOf(' ', 7) is 4, so the range is 5 to 8, covering
            // "Ste". With no space, or with cursor 0 where the search starts at -1, lastIndexOf
            // gives -1, so the range starts at 0.
            val rangeStart = command.lastIndexOf(' ', cursor - 1) + 1
            
            ConsoleCompleteResult.newBuilder()
                .setRangeStart(rangeStart)
                .setRangeEnd(cursor)
                .apply {
                    completions.forEach { completion ->
                        addSuggestions(
                            ConsoleSuggestion.newBuilder()
                                .setText(completion)
                                .build(),
                        )
                    }
                }
                .build()
        }
    }

    override fun subscribeHistory(
        context: RpcInvocationContext,
        request: ConsoleHistoryParams,
        stream: RpcServerStream<ConsoleHistorySubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // The subscription is stored with the full request under the stream id, and the cancel
        // hook removes it under the same id.
        logCollector.addHistorySubscription(stream.id(), request)
        stream.onCancel {
            logCollector.removeHistorySubscription(stream.id())
        }

        // The first event is a history page built from the same request parameters.
        val event = ConsoleHistorySubscribeEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("console:history"))
            .setSnapshot(logCollector.getHistoryPage(request))
            .build()

        stream.send(event)
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: ConsoleSubscribeParams,
        stream: RpcServerStream<ConsoleSubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // The proto presence check makes an unset lines field request 100 lines from the
        // collector, while an explicit value, even 0, is passed through.
        val lines = if (request.hasLines()) request.lines else 100

        logCollector.addSubscription(stream.id())
        stream.onCancel {
            logCollector.removeSubscription(stream.id())
        }

        val event = ConsoleSubscribeEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("console:live"))
            .setSnapshot(ConsoleSubscribeData.newBuilder().addAllLines(logCollector.getHistory(lines)).build())
            .build()

        stream.send(event)
    }

    /**
     * Also callable directly. Exceptions thrown by dispatchCommand propagate out through
     * callSyncSuspending instead of being turned into a failed result.
     */
    suspend fun executeCommand(command: String): ConsoleExecuteResult {
        return callSync {
            val success = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
            consoleExecuteResult(success)
        }
    }

    /**
     * A disabled plugin, a task failure or the five-second timeout reaches the RPC layer as an
     * exception from this call, not as a result message.
     */
    private suspend fun <T> callSync(task: () -> T): T {
        return schedulerBridge.callSyncSuspending(task)
    }
}
