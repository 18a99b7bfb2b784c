package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.StreamControl
import com.fendarel.agent.proto.TerminalCloseParams
import com.fendarel.agent.proto.TerminalInputParams
import com.fendarel.agent.proto.TerminalOpenParams
import com.fendarel.agent.proto.TerminalResizeParams
import com.fendarel.agent.proto.TerminalServiceRpc
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.proto.TerminalSessionRequest
import com.fendarel.agent.shared.rpc.RpcDuplexStream
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import java.io.File

/**
 * Host terminals: a shell process per session on plain pipes (there is no pty, so a resize is only
 * recorded and handed to new shells as COLUMNS/LINES). A session outlives its peer's streams and is
 * reattached by its reconnect token, with the recent output as backlog; it ends when its process
 * does.
 */
class HostTerminalHandler : TerminalServiceRpc.TerminalServiceImplBase() {
    private val terminals = TerminalSessions("host terminal")

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /** The first message opens or reattaches; a failed input, resize or close comes back as a control event. */
    override suspend fun session(
        context: RpcInvocationContext,
        stream: RpcDuplexStream<TerminalSessionRequest, TerminalSessionEvent>,
    ) {
        stream.onMessage { _, request ->
            val outcome = when (request.eventCase) {
                TerminalSessionRequest.EventCase.OPEN -> open(request.open).attach(stream).let { null }
                TerminalSessionRequest.EventCase.INPUT -> terminals.input(request.input)
                TerminalSessionRequest.EventCase.RESIZE -> terminals.resize(request.resize)
                TerminalSessionRequest.EventCase.CLOSE -> terminals.close(request.close)
                else -> null
            }
            if (outcome?.status == OperationStatus.OPERATION_STATUS_FAILED) {
                stream.send(TerminalSessionEvent.newBuilder().setControl(StreamControl.newBuilder().setOutcome(outcome)).build())
            }
        }
    }

    override fun subscribe(
        context: RpcInvocationContext,
        request: TerminalOpenParams,
        stream: RpcServerStream<TerminalSessionEvent>,
    ) = RpcServerCalls.streaming {
        open(request).attach(stream)
    }

    override suspend fun input(context: RpcInvocationContext, request: TerminalInputParams) = RpcServerCalls.unary { terminals.input(request) }

    override suspend fun resize(context: RpcInvocationContext, request: TerminalResizeParams) = RpcServerCalls.unary { terminals.resize(request) }

    override suspend fun close(context: RpcInvocationContext, request: TerminalCloseParams) = RpcServerCalls.unary { terminals.close(request) }

    /** The peer's streams end with it; its terminals keep running for a reconnect. */
    fun onPeerDisconnect(sessionId: String?) {
        terminals.sessions.values.forEach { session -> session.subscribers.values.removeIf { it.sessionId() == sessionId } }
    }

    fun shutdown() = terminals.shutdown()

    /** A live session named by the reconnect token, else a new shell. */
    private fun open(params: TerminalOpenParams): TerminalSessions.TerminalSession {
        terminals.reattach(if (params.hasReconnectToken()) params.reconnectToken else null)?.let { return it }
        val shell = params.shell.ifBlank { System.getenv("SHELL") ?: if (WINDOWS) "cmd.exe" else "/bin/sh" }
        val cwd = params.cwd.ifBlank { System.getProperty("user.dir") }
        val argv = if (params.commandCount == 0) listOf(shell) else listOf(shell, if (WINDOWS) "/c" else "-c", params.commandList.joinToString(" "))
        val cols = if (params.hasCols()) params.cols else DEFAULT_COLS
        val rows = if (params.hasRows()) params.rows else DEFAULT_ROWS
        val builder = ProcessBuilder(argv).directory(File(cwd))
        builder.environment().putAll(mapOf("TERM" to "dumb", "COLUMNS" to cols.toString(), "LINES" to rows.toString()))
        return terminals.start(builder, shell, cwd, params.commandList, params.rawShell, cols, rows)
    }

    internal companion object {
        val WINDOWS = System.getProperty("os.name").startsWith("Windows")
        const val DEFAULT_COLS = 80
        const val DEFAULT_ROWS = 24
    }
}
