package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.StreamRevision
import com.fendarel.agent.proto.TerminalCloseParams
import com.fendarel.agent.proto.TerminalExitEvent
import com.fendarel.agent.proto.TerminalInputParams
import com.fendarel.agent.proto.TerminalOutputEvent
import com.fendarel.agent.proto.TerminalResizeParams
import com.fendarel.agent.proto.TerminalSessionData
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.proto.TerminalSessionInfo
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Processes on plain pipes that peers attach to as terminals (host terminals, container execs). There is
 * no pty, so a resize is only recorded. A session outlives its peer's streams and is reattached by its
 * reconnect token, with the recent output as backlog; it ends when its process does.
 */
internal class TerminalSessions(private val kind: String) {
    val sessions: MutableMap<UUID, TerminalSession> = ConcurrentHashMap()

    /** [owner] is the peer session whose disconnect ends it, for sessions that do not wait for a reconnect. */
    fun start(builder: ProcessBuilder, shell: String, cwd: String, command: List<String>, rawShell: Boolean, cols: Int, rows: Int, owner: String? = null): TerminalSession {
        val session = TerminalSession(UUID.randomUUID(), UUID.randomUUID(), shell, cwd, command, rawShell, builder.redirectErrorStream(true).start(), cols, rows, owner)
        sessions[session.id] = session
        FendaRelThreads.start("fendarel-$kind-${session.id}") { session.pump() }
        logger.info { "Opened $kind ${session.id} (${builder.command().joinToString(" ")}) in $cwd" }
        return session
    }

    fun reattach(token: Uuid?): TerminalSession? =
        token?.let(ProtocolUuid::parseOrNull)?.let { uuid -> sessions.values.firstOrNull { it.reconnectToken == uuid } }

    fun input(request: TerminalInputParams): OperationOutcome {
        val session = find(request.terminalId) ?: return unknown(request.terminalId)
        return try {
            session.process.outputStream.apply { write(request.data.toByteArray()) }.flush()
            OK
        } catch (exception: IOException) {
            ProtoMetadata.operation(false, "Terminal input failed: ${exception.message}")
        }
    }

    fun resize(request: TerminalResizeParams): OperationOutcome {
        val session = find(request.terminalId) ?: return unknown(request.terminalId)
        session.cols = request.cols
        session.rows = request.rows
        return OK
    }

    fun close(request: TerminalCloseParams): OperationOutcome {
        // The reader thread reports the exit and removes the session.
        (find(request.terminalId) ?: return unknown(request.terminalId)).kill()
        return OK
    }

    fun shutdown() {
        sessions.values.forEach(TerminalSession::kill)
        sessions.clear()
    }

    private fun find(terminalId: Uuid): TerminalSession? =
        ProtocolUuid.parseOrNull(terminalId)?.let(sessions::get)

    private fun unknown(terminalId: Uuid) =
        ProtoMetadata.operation(false, "No $kind ${terminalId.value}")

    inner class TerminalSession(
        val id: UUID,
        val reconnectToken: UUID,
        val shell: String,
        val cwd: String,
        val command: List<String>,
        val rawShell: Boolean,
        val process: Process,
        @Volatile var cols: Int,
        @Volatile var rows: Int,
        val owner: String?,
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
                logger.debug { "$kind $id output ended: ${exception.message}" }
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
            logger.info { "$kind $id exited with $code" }
        }

        private fun broadcast(event: TerminalSessionEvent) = subscribers.values.forEach { it.send(event) }

        private fun exitEvent(code: Int) = event(StreamRevision.newBuilder().setSequence(sequence)) {
            setExit(TerminalExitEvent.newBuilder().setTerminalId(ProtocolUuid.toMessage(id)).setExitCode(code))
        }

        private fun event(meta: StreamRevision.Builder, body: TerminalSessionEvent.Builder.() -> Unit): TerminalSessionEvent =
            TerminalSessionEvent.newBuilder().setMeta(meta).apply(body).build()

        fun info(): TerminalSessionInfo = TerminalSessionInfo.newBuilder()
            .setTerminalId(ProtocolUuid.toMessage(id))
            .setShell(shell)
            .setCwd(cwd)
            .setCols(cols)
            .setRows(rows)
            .setPid(process.pid())
            .setRunning(exitCode == null)
            .also { builder -> exitCode?.let(builder::setExitCode) }
            .setReconnectToken(ProtocolUuid.toMessage(reconnectToken))
            .addAllCommand(command)
            // Recorded for the client: with no pty every shell runs on plain pipes.
            .setRawShell(rawShell)
            .build()
    }

    private companion object {
        val logger: KLogger = KotlinLogging.logger {}
        val OK: OperationOutcome = ProtoMetadata.operation(true)
        const val MAX_BACKLOG_CHARS = 64 * 1024
    }
}
