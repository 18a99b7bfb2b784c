package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.StreamControl
import com.fendarel.agent.proto.StreamRevision
import com.fendarel.agent.proto.TerminalCloseParams
import com.fendarel.agent.proto.TerminalExitEvent
import com.fendarel.agent.proto.TerminalInputParams
import com.fendarel.agent.proto.TerminalOpenParams
import com.fendarel.agent.proto.TerminalOutputEvent
import com.fendarel.agent.proto.TerminalResizeParams
import com.fendarel.agent.proto.TerminalServiceRpc
import com.fendarel.agent.proto.TerminalSessionData
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.proto.TerminalSessionInfo
import com.fendarel.agent.proto.TerminalSessionRequest
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcDuplexStream
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Host terminals: a shell process per session on plain pipes (there is no pty, so a resize is only
 * recorded and handed to new shells as COLUMNS/LINES). A session outlives its peer's streams and is
 * reattached by its reconnect token, with the recent output as backlog; it ends when its process
 * does.
 */
class HostTerminalHandler : TerminalServiceRpc.TerminalServiceImplBase() {
    private val sessions: MutableMap<UUID, TerminalSession> = ConcurrentHashMap()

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
                TerminalSessionRequest.EventCase.INPUT -> input(request.input)
                TerminalSessionRequest.EventCase.RESIZE -> resize(request.resize)
                TerminalSessionRequest.EventCase.CLOSE -> close(request.close)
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

    override suspend fun input(context: RpcInvocationContext, request: TerminalInputParams) = RpcServerCalls.unary { input(request) }

    override suspend fun resize(context: RpcInvocationContext, request: TerminalResizeParams) = RpcServerCalls.unary { resize(request) }

    override suspend fun close(context: RpcInvocationContext, request: TerminalCloseParams) = RpcServerCalls.unary { close(request) }

    /** The peer's streams end with it; its terminals keep running for a reconnect. */
    fun onPeerDisconnect(sessionId: String?) {
        sessions.values.forEach { session -> session.subscribers.values.removeIf { it.sessionId() == sessionId } }
    }

    fun shutdown() {
        sessions.values.forEach(TerminalSession::kill)
        sessions.clear()
    }

    private fun input(request: TerminalInputParams): OperationOutcome {
        val session = find(request.terminalId) ?: return unknown(request.terminalId)
        return try {
            session.process.outputStream.apply { write(request.data.toByteArray()) }.flush()
            OK
        } catch (exception: IOException) {
            ProtoMetadata.operation(false, "Terminal input failed: ${exception.message}")
        }
    }

    private fun resize(request: TerminalResizeParams): OperationOutcome {
        val session = find(request.terminalId) ?: return unknown(request.terminalId)
        session.cols = request.cols
        session.rows = request.rows
        return OK
    }

    private fun close(request: TerminalCloseParams): OperationOutcome {
        // The reader thread reports the exit and removes the session.
        (find(request.terminalId) ?: return unknown(request.terminalId)).kill()
        return OK
    }

    private fun find(terminalId: Uuid): TerminalSession? =
        ProtocolUuid.parseOrNull(terminalId)?.let(sessions::get)

    private fun unknown(terminalId: Uuid) =
        ProtoMetadata.operation(false, "No terminal ${terminalId.value}")

    /** A live session named by the reconnect token, else a new shell. */
    private fun open(params: TerminalOpenParams): TerminalSession {
        val token = if (params.hasReconnectToken()) ProtocolUuid.parseOrNull(params.reconnectToken) else null
        sessions.values.firstOrNull { token != null && it.reconnectToken == token }?.let { return it }
        val shell = params.shell.ifBlank { System.getenv("SHELL") ?: if (WINDOWS) "cmd.exe" else "/bin/sh" }
        val cwd = params.cwd.ifBlank { System.getProperty("user.dir") }
        val argv = if (params.commandCount == 0) listOf(shell) else listOf(shell, if (WINDOWS) "/c" else "-c", params.commandList.joinToString(" "))
        val cols = if (params.hasCols()) params.cols else DEFAULT_COLS
        val rows = if (params.hasRows()) params.rows else DEFAULT_ROWS
        val builder = ProcessBuilder(argv).directory(File(cwd)).redirectErrorStream(true)
        builder.environment().putAll(mapOf("TERM" to "dumb", "COLUMNS" to cols.toString(), "LINES" to rows.toString()))
        val session = TerminalSession(UUID.randomUUID(), UUID.randomUUID(), shell, cwd, params, builder.start(), cols, rows)
        sessions[session.id] = session
        FendaRelThreads.start("fendarel-terminal-${session.id}") { session.pump() }
        logger.info { "Opened host terminal ${session.id} (${argv.joinToString(" ")}) in $cwd" }
        return session
    }

    private inner class TerminalSession(
        val id: UUID,
        val reconnectToken: UUID,
        val shell: String,
        val cwd: String,
        val params: TerminalOpenParams,
        val process: Process,
        @Volatile var cols: Int,
        @Volatile var rows: Int,
    ) {
        /** Output and exit events go to these streams, by stream id. */
        val subscribers: MutableMap<String, RpcServerStream<TerminalSessionEvent>> = ConcurrentHashMap()
        private val backlog = StringBuilder()
        private var sequence = 0L
        private var exitCode: Int? = null

        /** The snapshot and the subscription happen under the lock output takes, so no chunk is lost or doubled. */
        @Synchronized
        fun attach(stream: RpcServerStream<TerminalSessionEvent>) {
            stream.send(event(StreamRevision.newBuilder().setSnapshotId(id.toString()).setSequence(sequence)) {
                setSnapshot(TerminalSessionData.newBuilder().setSession(info()).setBacklog(backlog.toString()))
            })
            val code = exitCode
            if (code != null) {
                stream.send(exitEvent(code))
                stream.close()
                return
            }
            subscribers[stream.id()] = stream
            stream.onCancel { subscribers.remove(stream.id(), stream) }
        }

        /** Reads the merged stdout and stderr until the process ends, then reports its exit. */
        fun pump() {
            try {
                process.inputStream.reader().use { reader ->
                    val buffer = CharArray(4096)
                    while (true) {
                        val read = reader.read(buffer)
                        if (read < 0) break
                        output(String(buffer, 0, read))
                    }
                }
            } catch (exception: IOException) {
                logger.debug { "Host terminal $id output ended: ${exception.message}" }
            }
            exited(process.waitFor())
            sessions.remove(id, this)
        }

        fun kill() {
            // A command the shell started may hold the output pipe open after the shell is gone.
            process.descendants().forEach(ProcessHandle::destroy)
            process.destroy()
        }

        @Synchronized
        private fun output(data: String) {
            backlog.append(data)
            if (backlog.length > MAX_BACKLOG_CHARS) {
                backlog.delete(0, backlog.length - MAX_BACKLOG_CHARS)
            }
            sequence++
            val produced = ProtoMetadata.timestamp(System.currentTimeMillis())
            val output = TerminalOutputEvent.newBuilder()
                .setTerminalId(ProtocolUuid.toMessage(id))
                .setData(data)
                .setSequence(sequence)
                .setProducedAt(produced)
            broadcast(event(StreamRevision.newBuilder().setSequence(sequence).setProducedAt(produced)) { setOutput(output) })
        }

        @Synchronized
        private fun exited(code: Int) {
            exitCode = code
            broadcast(exitEvent(code))
            subscribers.values.toList().forEach(RpcServerStream<TerminalSessionEvent>::close)
            subscribers.clear()
            logger.info { "Host terminal $id exited with $code" }
        }

        private fun broadcast(event: TerminalSessionEvent) = subscribers.values.forEach { it.send(event) }

        private fun exitEvent(code: Int) = event(StreamRevision.newBuilder().setSequence(sequence)) {
            setExit(TerminalExitEvent.newBuilder().setTerminalId(ProtocolUuid.toMessage(id)).setExitCode(code))
        }

        private fun event(meta: StreamRevision.Builder, body: TerminalSessionEvent.Builder.() -> Unit): TerminalSessionEvent =
            TerminalSessionEvent.newBuilder().setMeta(meta).apply(body).build()

        private fun info(): TerminalSessionInfo = TerminalSessionInfo.newBuilder()
            .setTerminalId(ProtocolUuid.toMessage(id))
            .setShell(shell)
            .setCwd(cwd)
            .setCols(cols)
            .setRows(rows)
            .setPid(process.pid())
            .setRunning(exitCode == null)
            .also { builder -> exitCode?.let(builder::setExitCode) }
            .setReconnectToken(ProtocolUuid.toMessage(reconnectToken))
            .addAllCommand(params.commandList)
            // Recorded for the client: with no pty every shell runs on plain pipes.
            .setRawShell(params.rawShell)
            .build()
    }

    private companion object {
        val logger: KLogger = KotlinLogging.logger {}
        val OK: OperationOutcome = ProtoMetadata.operation(true)
        val WINDOWS = System.getProperty("os.name").startsWith("Windows")
        const val DEFAULT_COLS = 80
        const val DEFAULT_ROWS = 24
        const val MAX_BACKLOG_CHARS = 64 * 1024
    }
}
