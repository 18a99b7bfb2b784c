/*
 * Exposes the Velocity proxy console over RPC. Command execution and tab completion go through the
 * proxy's command manager, acting as the console command source, and each is refused up front
 * unless the platform lifecycle is accepting tasks. Both log streams work the same way: they
 * register the stream id with the LogCollector handle, arrange for that id to be removed when the
 * stream is cancelled, and then send one snapshot event.
 */
package com.fendarel.agent.velocity.handler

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
import com.fendarel.agent.shared.server.PlatformLifecycle
import com.velocitypowered.api.proxy.ProxyServer
import kotlinx.coroutines.future.await

class ConsoleHandler(
    private val server: ProxyServer,
    private val logCollector: LogCollector.Handle,
    streamManager: RpcStreamManager,
    private val platformLifecycle: PlatformLifecycle,
) : ConsoleServiceRpc.ConsoleServiceImplBase() {

    /**
     * Hands this handler to the dispatcher so that its service methods can be reached.
     */
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribeHistory(
        context: RpcInvocationContext,
        request: ConsoleHistoryParams,
        stream: RpcServerStream<ConsoleHistorySubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // The subscription is registered before the snapshot is read, and its removal is tied to
        // cancellation so the collector does not keep ids for clients that have gone.
        logCollector.addHistorySubscription(stream.id(), request)
        stream.onCancel { logCollector.removeHistorySubscription(stream.id()) }
        // The first event is a history page built from the same request parameters that were
        // passed to the subscription.
        stream.send(
            ConsoleHistorySubscribeEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("console:history"))
                .setSnapshot(logCollector.getHistoryPage(request))
                .build()
        )
    }

    override suspend fun execute(
        context: RpcInvocationContext,
        request: ConsoleExecuteParams,
    ): ConsoleExecuteResult = executeCommand(request.command)

    override suspend fun complete(
        context: RpcInvocationContext,
        request: ConsoleCompleteParams,
    ): ConsoleCompleteResult {
        // Throws before any command-manager work if the platform is not accepting tasks.
        platformLifecycle.requireAcceptingTasks()
        val command = request.command
        // Suggestions are computed for the text left of the cursor only
        val cursor = request.cursor.coerceIn(0, command.length)
        // Because the cursor is clamped, a cursor of 50 on a 10-character command gives the whole
        // command, and -3 gives an empty string, so substring cannot go out of bounds.
        val suggestions = server.commandManager
            .offerBrigadierSuggestions(server.consoleCommandSource, command.substring(0, cursor))
            .await()
        // The range start and end come from Brigadier and index into the truncated text, not the
        // full command.
        val builder = ConsoleCompleteResult.newBuilder()
            .setRangeStart(suggestions.range.start)
            .setRangeEnd(suggestions.range.end)
        suggestions.list.forEach { suggestion ->
            val s = ConsoleSuggestion.newBuilder().setText(suggestion.text)
            // Tooltips are optional and only set when present; the message is flattened to its
            // plain string.
            suggestion.tooltip?.let { s.tooltip = it.string }
            builder.addSuggestions(s.build())
        }
        return builder.build()
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: ConsoleSubscribeParams,
        stream: RpcServerStream<ConsoleSubscribeEvent>,
    ) = RpcServerCalls.streaming {
        // hasLines tells an unset field from an explicit 0, so only an unset field falls back to
        // 100 history lines.
        val lines = if (request.hasLines()) request.lines else 100
        logCollector.addSubscription(stream.id())
        stream.onCancel { logCollector.removeSubscription(stream.id()) }
        stream.send(
            ConsoleSubscribeEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("console:live"))
                .setSnapshot(
                    ConsoleSubscribeData.newBuilder()
                        .addAllLines(logCollector.getHistory(lines))
                        .build()
                )
                .build()
        )
    }

    /**
     * Shared by execute; it waits for the asynchronous dispatch and reports its Boolean outcome.
     */
    suspend fun executeCommand(command: String): ConsoleExecuteResult {
        platformLifecycle.requireAcceptingTasks()
        val success = server.commandManager.executeAsync(server.consoleCommandSource, command).await()
        return consoleExecuteResult(success)
    }

    /**
     * A single Boolean drives both the generic operation result and the console-specific enum, so
     * the two always agree.
     */
    private fun consoleExecuteResult(success: Boolean): ConsoleExecuteResult = ConsoleExecuteResult.newBuilder()
        .setResult(ProtoMetadata.operation(success, if (success) "Command dispatched" else "Command failed"))
        .setCommandResult(
            if (success) ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS else ConsoleCommandResult.CONSOLE_COMMAND_RESULT_FAILED
        )
        .build()

}
