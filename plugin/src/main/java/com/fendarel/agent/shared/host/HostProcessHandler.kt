package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ProcessInfo
import com.fendarel.agent.proto.ProcessListEvent
import com.fendarel.agent.proto.ProcessListParams
import com.fendarel.agent.proto.ProcessListResult
import com.fendarel.agent.proto.ProcessServiceRpc
import com.fendarel.agent.proto.ProcessSignal
import com.fendarel.agent.proto.ProcessSignalParams
import com.fendarel.agent.proto.ProcessSignalResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import java.io.File
import java.time.Instant

/**
 * The host's processes, read through ProcessHandle; on Linux their memory and thread counts come
 * from /proc, elsewhere those stay 0. Which peers may list or signal is the dispatcher's call.
 */
class HostProcessHandler : ProcessServiceRpc.ProcessServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /** A snapshot now, then a fresh one every few seconds until the peer cancels. */
    override fun subscribe(
        context: RpcInvocationContext,
        request: ProcessListParams,
        stream: RpcServerStream<ProcessListEvent>,
    ) = RpcServerCalls.streaming {
        stream.send(snapshot(request))
        stream.startPolling(POLL_INTERVAL_MS) { snapshot(request) }
    }

    override suspend fun signal(context: RpcInvocationContext, request: ProcessSignalParams) = RpcServerCalls.unary {
        val process = ProcessHandle.of(request.pid).orElse(null)
        val result = ProcessSignalResult.newBuilder().setExists(process != null && process.isAlive)
        val outcome = when {
            process == null || !process.isAlive -> ProtoMetadata.operation(false, "No process ${request.pid}")
            else -> {
                val sent = when (request.signal) {
                    ProcessSignal.PROCESS_SIGNAL_KILL -> process.destroyForcibly()
                    else -> process.destroy()
                }
                ProtoMetadata.operation(sent, if (sent) null else "The process refused the signal")
            }
        }
        result.setResult(outcome).build()
    }

    private fun snapshot(request: ProcessListParams): ProcessListEvent {
        val query = request.query.takeIf { request.hasQuery() && it.isNotBlank() }?.lowercase()
        val processes = ProcessHandle.allProcesses()
            .map(::toInfo)
            .filter { query == null || it.name.lowercase().contains(query) || it.commandLine.lowercase().contains(query) }
            .toList()
        val result = ProcessListResult.newBuilder()
        val numbered = request.page.numbered
        if (request.hasPage() && numbered.hasPageSize() && numbered.pageSize > 0) {
            val page = numbered.page.coerceAtLeast(0)
            val from = (page.toLong() * numbered.pageSize).coerceAtMost(processes.size.toLong()).toInt()
            val to = (from + numbered.pageSize).coerceAtMost(processes.size)
            result.addAllProcesses(processes.subList(from, to))
                .setPage(ProtoMetadata.page(page, numbered.pageSize, processes.size, to < processes.size))
        } else {
            result.addAllProcesses(processes)
                .setPage(ProtoMetadata.page(0, processes.size, processes.size, false))
        }
        return ProcessListEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("processes"))
            .setSnapshot(result)
            .build()
    }

    private fun toInfo(process: ProcessHandle): ProcessInfo {
        val info = process.info()
        val command = info.command().orElse(null)
        val status = procStatus(process.pid())
        val builder = ProcessInfo.newBuilder()
            .setPid(process.pid())
            .setName(command?.let { File(it).name } ?: status["Name"] ?: process.pid().toString())
        process.parent().ifPresent { builder.setParentPid(it.pid()) }
        command?.let(builder::setPath)
        info.commandLine().ifPresent(builder::setCommandLine)
        info.user().ifPresent(builder::setUser)
        info.startInstant().ifPresent { started ->
            builder.setStartedAt(ProtoMetadata.timestamp(started.toEpochMilli()))
            // The average over the process's life: a single look has no interval to measure.
            info.totalCpuDuration().ifPresent { cpu ->
                val lifetimeMs = Instant.now().toEpochMilli() - started.toEpochMilli()
                if (lifetimeMs > 0) builder.setCpuPercent(cpu.toMillis() * 100.0 / lifetimeMs)
            }
        }
        status["VmRSS"]?.substringBefore(' ')?.toLongOrNull()?.let { builder.setResidentMemory(it * 1024) }
        status["Threads"]?.toIntOrNull()?.let(builder::setThreadCount)
        return builder.build()
    }

    /** The "Key: value" lines of /proc/<pid>/status, or nothing where there is no /proc. */
    private fun procStatus(pid: Long): Map<String, String> = try {
        File("/proc/$pid/status").readLines().associate { it.substringBefore(':') to it.substringAfter(':').trim() }
    } catch (_: Exception) {
        emptyMap()
    }

    private companion object {
        const val POLL_INTERVAL_MS = 5_000L
    }
}
