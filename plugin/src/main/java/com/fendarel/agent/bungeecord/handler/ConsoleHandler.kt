/*
 * Serves the console RPC service on a BungeeCord proxy by dispatching commands as the proxy
 * console, suggesting top-level command names for the token under the cursor, and streaming
 * console log lines. Both streaming calls register the stream id with the log handle, drop it when
 * the stream is cancelled, and then send one snapshot event. Execution and completion first call
 * requireAcceptingTasks. Nothing is served until register adds this instance to a dispatcher.
 */
package com.fendarel.agent.bungeecord.handler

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
import com.fendarel.agent.shared.log.ConsoleLogHandle
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.PlatformLifecycle

import net.md_5.bungee.api.ProxyServer

/**
 * Console RPC handler for BungeeCord.
 *
 * Provides command execution, completion and log streaming.
 */
class ConsoleHandler(
    private val proxy: ProxyServer,
    private val logCollector: ConsoleLogHandle,
    streamManager: RpcStreamManager,
    private val platformLifecycle: PlatformLifecycle
) : ConsoleServiceRpc.ConsoleServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override fun subscribeHistory(
        context: RpcInvocationContext,
        request: ConsoleHistoryParams,
        stream: RpcServerStream<ConsoleHistorySubscribeEvent>
    ) = RpcServerCalls.streaming {
        // The subscription is keyed by stream id, so the cancel hook removes only this stream's
        // entry.
        logCollector.addHistorySubscription(stream.id(), request)
        stream.onCancel { logCollector.removeHistorySubscription(stream.id()) }
        // The first event is a snapshot holding the history page selected by the same request.
        stream.send(ConsoleHistorySubscribeEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("console:history"))
            .setSnapshot(logCollector.getHistoryPage(request))
            .build())
    }

    override suspend fun execute(context: RpcInvocationContext, request: ConsoleExecuteParams): ConsoleExecuteResult {
        return executeCommand(request.command)
    }

    override suspend fun complete(context: RpcInvocationContext, request: ConsoleCompleteParams): ConsoleCompleteResult {
        platformLifecycle.requireAcceptingTasks()

        // Find the current token being typed (words separated by spaces)
        val command = request.command
        // Clamping keeps substring in bounds for a negative or too-large cursor; with cursor 0,
        // lastIndexOf starts at -1 and returns -1, giving rangeStart 0.
        val cursor = request.cursor.coerceIn(0, command.length)
        val lastSpace = command.lastIndexOf(' ', cursor - 1)
        val rangeStart = lastSpace + 1
        // Example: "glist ser" with cursor 9 gives lastSpace 5, rangeStart 6 and prefix "ser";
        // "GL" with cursor 2 gives rangeStart 0 and prefix "gl".
        val prefix = command.substring(rangeStart, cursor).lowercase()

        val result = ConsoleCompleteResult.newBuilder()
            .setRangeStart(rangeStart)
            .setRangeEnd(cursor)
        // Only a token starting at index 0 counts as a command name, so argument tokens and text
        // after a leading space get no suggestions.
        for (candidate in completeCommand(prefix, rangeStart == 0)) {
            result.addSuggestions(ConsoleSuggestion.newBuilder().setText(candidate).build())
        }
        return result.build()
    }

    override fun subscribe(context: RpcInvocationContext, request: ConsoleSubscribeParams, stream: RpcServerStream<ConsoleSubscribeEvent>) = RpcServerCalls.streaming {
        // An unset lines field falls back to 100 history lines, while an explicit 0 is passed on
        // as 0.
        val lines = if (request.hasLines()) request.lines else 100
        logCollector.addSubscription(stream.id())
        stream.onCancel { logCollector.removeSubscription(stream.id()) }
        stream.send(ConsoleSubscribeEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("console:live"))
            .setSnapshot(ConsoleSubscribeData.newBuilder()
                .addAllLines(logCollector.getHistory(lines))
                .build())
            .build())
    }

    private fun completeCommand(prefix: String, isCommandName: Boolean): List<String> {
        if (!isCommandName) return emptyList()
        // Compares each registered command name, lowercased, against the already lowercased
        // prefix; an empty prefix returns every name.
        return proxy.pluginManager.commands.map { it.key }
            .filter { it.lowercase().startsWith(prefix) }
    }

    /**
     * Used by the execute RPC and public for other callers; the lifecycle check runs before the
     * command reaches the proxy's plugin manager.
     */
    suspend fun executeCommand(command: String): ConsoleExecuteResult {
        platformLifecycle.requireAcceptingTasks()
        // The boolean from dispatchCommand alone decides the reported result.
        val result = proxy.pluginManager.dispatchCommand(proxy.console, command)
        return consoleExecuteResult(result)
    }

    private fun consoleExecuteResult(success: Boolean): ConsoleExecuteResult {
        return ConsoleExecuteResult.newBuilder()
            .setResult(ProtoMetadata.operation(success, if (success) "Command dispatched" else "Command failed"))
            .setCommandResult(if (success) ConsoleCommandResult.CONSOLE_COMMAND_RESULT_SUCCESS else ConsoleCommandResult.CONSOLE_COMMAND_RESULT_FAILED)
            .build()
    }
}
