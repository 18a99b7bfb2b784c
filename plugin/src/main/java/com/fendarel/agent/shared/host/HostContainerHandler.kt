/*
 * Runs container operations by building an argument list and handing it to the docker or kubectl
 * program found on the handler's PATH, with the provider named in each request choosing between
 * the two. Unary calls return the command's output or, through run, turn a nonzero exit into a
 * NOT_FOUND error. Exec sessions live in a TerminalSessions registry tagged with the opening
 * peer's session id, and every log, stats or exec stream is kept in subscriptions until it is
 * cancelled. onPeerDisconnect and shutdown walk both collections to end what a peer or the agent
 * leaves behind.
 */
package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ContainerAction
import com.fendarel.agent.proto.ContainerActionParams
import com.fendarel.agent.proto.ContainerCreateParams
import com.fendarel.agent.proto.ContainerExecOpenParams
import com.fendarel.agent.proto.ContainerInfo
import com.fendarel.agent.proto.ContainerInspectResult
import com.fendarel.agent.proto.ContainerListResult
import com.fendarel.agent.proto.ContainerLogsEvent
import com.fendarel.agent.proto.ContainerLogsParams
import com.fendarel.agent.proto.ContainerLogsResult
import com.fendarel.agent.proto.ContainerProvider
import com.fendarel.agent.proto.ContainerProviderStatus
import com.fendarel.agent.proto.ContainerProviderStatusResult
import com.fendarel.agent.proto.ContainerRef
import com.fendarel.agent.proto.ContainerScope
import com.fendarel.agent.proto.ContainerServiceRpc
import com.fendarel.agent.proto.ContainerStats
import com.fendarel.agent.proto.ContainerStatsEvent
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.TerminalCloseParams
import com.fendarel.agent.proto.TerminalInputParams
import com.fendarel.agent.proto.TerminalResizeParams
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.proto.TerminalSessionInfo
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.util.FendaRelThreads
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Host containers through the provider's command found on [path]: docker, or kubectl for Kubernetes
 * pods. Exec sessions are processes of that command run like host terminals; unlike those they end
 * with the peer that opened them, as do its log and stats streams.
 */
class HostContainerHandler(
    private val streamManager: RpcStreamManager,
    private val path: String? = System.getenv("PATH"),
) : ContainerServiceRpc.ContainerServiceImplBase() {
    /**
     * Registry of running exec processes; each session records the RPC session that opened it,
     * which onPeerDisconnect matches.
     */
    private val execs = TerminalSessions("container exec")
    /**
     * Streams this handler serves, keyed by stream id, from subscribe until their cancel callback
     * removes them.
     */
    private val subscriptions: MutableMap<String, RpcServerStream<*>> = ConcurrentHashMap()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun list(context: RpcInvocationContext, request: ContainerScope): ContainerListResult = RpcServerCalls.unary {
        // Docker prints one tab-separated row per container; kubectl prints space-padded columns,
        // split below on runs of whitespace.
        val kubernetes = kubernetes(request)
        val lines = if (kubernetes) {
            run(request, "get", "pods", "--no-headers", "-o", "custom-columns=NAME:.metadata.name,IMAGE:.spec.containers[0].image,STATUS:.status.phase")
        } else {
            run(request, "ps", "-a", "--format", "{{.ID}}\t{{.Names}}\t{{.Image}}\t{{.Status}}\t{{.State}}")
        }.lines().filter(String::isNotBlank)
        ContainerListResult.newBuilder().addAllContainers(
            lines.map { line ->
                val fields = if (kubernetes) line.trim().split(WHITESPACE).let { listOf(it[0]) + it } else line.split("\t")
                // A kubectl row "web-1  nginx:1.25  Running" becomes [web-1, web-1, nginx:1.25,
                // Running], the name standing in as id, and is running by its phase; a docker row
                // is ID, name, image, status, state and is running when state is "running".
                // Missing columns become empty instead of failing.
                ContainerInfo.newBuilder().setId(fields[0]).setName(fields[1]).setImage(fields.getOrElse(2) { "" }).setStatus(fields.getOrElse(3) { "" })
                    .setRunning(if (kubernetes) fields.getOrNull(3) == "Running" else fields.getOrNull(4) == "running")
                    .build()
            },
        ).build()
    }

    override suspend fun inspect(context: RpcInvocationContext, request: ContainerRef): ContainerInspectResult = RpcServerCalls.unary {
        val id = id(request)
        // Returned unparsed: the pod's JSON from kubectl, or what docker inspect prints.
        val json = if (kubernetes(request.scope)) run(request.scope, "get", "pod", id, "-o", "json") else run(request.scope, "inspect", id)
        ContainerInspectResult.newBuilder().setJson(json).build()
    }

    override suspend fun action(context: RpcInvocationContext, request: ContainerActionParams): OperationOutcome = RpcServerCalls.unary {
        val scope = request.container.scope
        val id = id(request.container)
        val args = if (kubernetes(scope)) {
            // Restart and remove both become a pod delete; every other action, and for docker any
            // action missing from DOCKER_VERBS, returns a failed outcome before a command is
            // looked up.
            when (request.action) {
                // A pod is not stopped or started; deleted, its controller (if any) starts a new one.
                ContainerAction.CONTAINER_ACTION_RESTART, ContainerAction.CONTAINER_ACTION_REMOVE -> listOf("delete", "pod", id)
                else -> return ProtoMetadata.operation(false, "Unsupported action ${request.action} for a Kubernetes pod")
            }
        } else {
            listOf(DOCKER_VERBS[request.action] ?: return ProtoMetadata.operation(false, "Unsupported container action ${request.action}"), id)
        }
        val result = HostCommands.run(*command(scope, args).toTypedArray())
        // Unlike run, a nonzero exit is reported in the outcome instead of thrown; the trimmed
        // output is the message, dropped when empty.
        ProtoMetadata.operation(result.exitCode == 0, result.output.trim().ifEmpty { null })
    }

    override suspend fun logs(context: RpcInvocationContext, request: ContainerLogsParams): ContainerLogsResult = RpcServerCalls.unary {
        ContainerLogsResult.newBuilder().setText(run(request.container.scope, logArgs(request, follow = false))).build()
    }

    /** The snapshot opens the stream; the last lines and each new one follow as lines until the peer cancels. */
    override fun logsSubscribe(context: RpcInvocationContext, request: ContainerLogsParams, stream: RpcServerStream<ContainerLogsEvent>) =
        RpcServerCalls.streaming {
            val process = ProcessBuilder(command(request.container.scope, logArgs(request, follow = true))).redirectErrorStream(true).start()
            // Registered before the first send so a cancel at any point kills the follower;
            // descendants are destroyed first, while the parent can still list them.
            subscribe(stream) {
                process.descendants().forEach(ProcessHandle::destroy)
                process.destroy()
            }
            // An empty snapshot opens the stream; the earlier lines the --tail asks for then
            // arrive as line events like new ones.
            stream.send(ContainerLogsEvent.newBuilder().setMeta(ProtoMetadata.snapshot("logs")).setSnapshot(ContainerLogsResult.getDefaultInstance()).build())
            // Reading blocks until the process exits or is killed, so it runs on its own thread
            // rather than in this call.
            FendaRelThreads.start("fendarel-container-logs-${stream.id()}") {
                try {
                    process.inputStream.bufferedReader().forEachLine { stream.send(ContainerLogsEvent.newBuilder().setLine(it).build()) }
                } catch (exception: IOException) {
                    // The process was killed by the cancel.
                }
                // Exit code 0 ends the stream normally; any other exit, including the one a kill
                // leaves, fails it with NOT_FOUND.
                if (process.waitFor() == 0) stream.close() else stream.fail(ErrorCode.ERROR_CODE_NOT_FOUND, "Logs of ${request.container.containerId} ended")
            }
        }

    override suspend fun stats(context: RpcInvocationContext, request: ContainerRef): ContainerStats = RpcServerCalls.unary { stats(request) }

    override fun statsSubscribe(context: RpcInvocationContext, request: ContainerRef, stream: RpcServerStream<ContainerStatsEvent>) =
        RpcServerCalls.streaming {
            // A lambda, so every poll runs the stats command again instead of resending the first
            // result; a failing first read throws before the stream is registered.
            val event = { ContainerStatsEvent.newBuilder().setMeta(ProtoMetadata.snapshot("stats")).setSnapshot(stats(request)).build() }
            stream.send(event())
            subscribe(stream) {}
            stream.startPolling(POLL_INTERVAL_MS) { event() }
        }

    override suspend fun create(context: RpcInvocationContext, request: ContainerCreateParams): OperationOutcome = RpcServerCalls.unary {
        // A blank value or one starting with '-' is rejected here before any command runs.
        val image = HostCommands.argument(request.image, "image")
        val name = if (request.hasName()) HostCommands.argument(request.name, "container name") else null
        val args = if (kubernetes(request.scope)) {
            name ?: throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "A Kubernetes pod needs a name")
            // --restart=Never makes a bare pod, and "--" keeps the command's words from being read
            // as kubectl flags: name web, image nginx, command [sleep, 60] gives run web
            // --image=nginx --restart=Never -- sleep 60.
            listOf("run", name, "--image=$image", "--restart=Never") + (if (request.commandCount > 0) listOf("--") + request.commandList else emptyList())
        } else {
            // The same request for docker gives create --name web nginx sleep 60: options before
            // the image, command words after it.
            listOf("create") + (name?.let { listOf("--name", it) } ?: emptyList()) + image + request.commandList
        }
        val result = HostCommands.run(*command(request.scope, args).toTypedArray())
        // docker prints the new id last; a pod is named by the request.
        val created = if (kubernetes(request.scope)) name else result.output.trim().lines().last()
        // On success the message is the new id, the last line of docker's output, or the pod name;
        // on failure it is the trimmed output.
        ProtoMetadata.operation(result.exitCode == 0, if (result.exitCode == 0) created else result.output.trim())
    }

    override suspend fun execOpen(context: RpcInvocationContext, request: ContainerExecOpenParams): TerminalSessionInfo = RpcServerCalls.unary {
        // The caller's session id becomes the owner, so the exec ends with that peer's connection.
        open(request, context.session.sessionId).info()
    }

    override suspend fun execInput(context: RpcInvocationContext, request: TerminalInputParams) = RpcServerCalls.unary { execs.input(request) }

    override suspend fun execResize(context: RpcInvocationContext, request: TerminalResizeParams) = RpcServerCalls.unary { execs.resize(request) }

    override suspend fun execClose(context: RpcInvocationContext, request: TerminalCloseParams) = RpcServerCalls.unary { execs.close(request) }

    /** Attaches to the session its reconnect token names, else opens one. */
    override fun execSubscribe(context: RpcInvocationContext, request: ContainerExecOpenParams, stream: RpcServerStream<TerminalSessionEvent>) =
        RpcServerCalls.streaming {
            // When reattach finds no session for the token, a new one is opened, owned by the
            // stream's session.
            val session = execs.reattach(if (request.hasReconnectToken()) request.reconnectToken else null) ?: open(request, stream.sessionId())
            // The empty callback leaves the session running when this stream is cancelled, so a
            // later subscribe can reattach with its token.
            subscribe(stream) {}
            session.attach(stream)
        }

    override suspend fun providerStatus(context: RpcInvocationContext, request: Empty): ContainerProviderStatusResult = RpcServerCalls.unary {
        ContainerProviderStatusResult.newBuilder().addAllProviders(
            PROVIDERS.map { (provider, name) ->
                val program = HostCommands.find(name, path)
                // Runs "<program> version" only when the program is on PATH; available means that
                // command exited 0.
                val result = program?.let { HostCommands.run(it, "version") }
                ContainerProviderStatus.newBuilder()
                    .setProvider(provider)
                    .setAvailable(result?.exitCode == 0)
                    .setMessage(result?.output?.trim() ?: "$name not found on PATH")
                    .build()
            },
        ).build()
    }

    fun onPeerDisconnect(sessionId: String?) {
        if (sessionId == null) return
        // Kills every exec session this peer owns, including ones with no attached stream.
        execs.sessions.values.filter { it.owner == sessionId }.forEach { it.kill() }
        // Asks the stream manager to cancel each tracked stream id under this peer's session id.
        subscriptions.keys.forEach { streamManager.cancelOwnedStream(sessionId, it) }
    }

    fun shutdown() {
        execs.shutdown()
        subscriptions.values.toList().forEach { it.close() }
    }

    private fun subscribe(stream: RpcServerStream<*>, onEnd: () -> Unit) {
        subscriptions[stream.id()] = stream
        stream.onCancel {
            subscriptions.remove(stream.id())
            onEnd()
        }
    }

    private fun open(request: ContainerExecOpenParams, owner: String): TerminalSessions.TerminalSession {
        val scope = ContainerScope.newBuilder().setProvider(request.provider).also { if (request.hasNamespace()) it.setNamespace(request.namespace) }.build()
        // A blank shell falls back to /bin/sh, and a non-empty command list replaces the shell as
        // the program run.
        val shell = request.shell.ifBlank { "/bin/sh" }
        val argv = if (request.commandCount > 0) request.commandList else listOf(shell)
        // workingDir is preferred over cwd; when both are blank docker gets no -w flag, and the
        // kubectl branch never passes a directory.
        val cwd = request.workingDir.ifBlank { request.cwd }
        val args = if (kubernetes(scope)) {
            // The pod field is preferred with containerId as fallback; -c picks a container inside
            // the pod.
            val pod = HostCommands.argument(request.pod.ifBlank { request.containerId }, "pod")
            listOf("exec", "-i", pod) + (if (request.hasTargetContainer()) listOf("-c", request.targetContainer) else emptyList()) + "--" + argv
        } else {
            // Docker flags come before the container id: exec -i [-u user] [-w dir] [--privileged]
            // id argv.
            listOf("exec", "-i") + (if (request.hasUser()) listOf("-u", request.user) else emptyList()) +
                (if (cwd.isNotBlank()) listOf("-w", cwd) else emptyList()) + (if (request.privileged) listOf("--privileged") else emptyList()) +
                HostCommands.argument(request.containerId, "container id") + argv
        }
        val cols = if (request.hasCols()) request.cols else HostTerminalHandler.DEFAULT_COLS
        val rows = if (request.hasRows()) request.rows else HostTerminalHandler.DEFAULT_ROWS
        return execs.start(ProcessBuilder(command(scope, args)), shell, cwd, request.commandList, request.rawShell, cols, rows, owner)
    }

    private fun stats(request: ContainerRef): ContainerStats {
        val id = id(request)
        // Only the second and third fields are read: CPU and memory from kubectl top's "name cpu
        // memory" row or from the ID, CPU% and memory columns of the docker format; missing ones
        // become empty strings.
        val fields = if (kubernetes(request.scope)) {
            run(request.scope, "top", "pod", id, "--no-headers").trim().split(WHITESPACE)
        } else {
            run(request.scope, "stats", "--no-stream", "--format", "{{.ID}}\t{{.CPUPerc}}\t{{.MemUsage}}", id).trim().split("\t")
        }
        return ContainerStats.newBuilder().setContainerId(id).setCpu(fields.getOrElse(1) { "" }).setMemory(fields.getOrElse(2) { "" }).build()
    }

    private fun logArgs(request: ContainerLogsParams, follow: Boolean): List<String> {
        // With no tail in the request the last 100 lines are asked for: logs --tail=100 [-f] id.
        val tail = "--tail=${if (request.hasTail()) request.tail else DEFAULT_TAIL}"
        return listOf("logs", tail) + (if (follow) listOf("-f") else emptyList()) + id(request.container)
    }

    /**
     * Blank ids and ids starting with '-' fail with INVALID_ARGUMENT before any command is built.
     */
    private fun id(ref: ContainerRef) = HostCommands.argument(ref.containerId, "container id")

    /**
     * Any other provider value, unspecified included, is treated as docker.
     */
    private fun kubernetes(scope: ContainerScope) = scope.provider == ContainerProvider.CONTAINER_PROVIDER_KUBERNETES

    /** The provider's command with the namespace a Kubernetes call names. */
    private fun command(scope: ContainerScope, args: List<String>): List<String> {
        val name = if (kubernetes(scope)) "kubectl" else "docker"
        // Searched on each call, so a program installed after start is found; a missing one fails
        // as service unavailable.
        val program = HostCommands.find(name, path) ?: throw RpcServiceUnavailableException("$name is not available on this host")
        // The namespace precedes the subcommand: namespace prod with get pods gives [kubectl's
        // path, -n, prod, get, pods]. Docker calls never get one.
        val namespace = if (kubernetes(scope) && scope.hasNamespace()) listOf("-n", HostCommands.argument(scope.namespace, "namespace")) else emptyList()
        return listOf(program) + namespace + args
    }

    /** The output of a command that succeeded; a failure names what the provider did not find. */
    private fun run(scope: ContainerScope, vararg args: String): String = run(scope, args.toList())

    private fun run(scope: ContainerScope, args: List<String>): String {
        val result = HostCommands.run(*command(scope, args).toTypedArray())
        // HostCommands.run reports a timeout as exit code -1, so a hung command also lands here as
        // NOT_FOUND with its timeout message.
        if (result.exitCode != 0) throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, result.output.trim())
        return result.output
    }

    private companion object {
        const val POLL_INTERVAL_MS = 5_000L
        const val DEFAULT_TAIL = 100
        val WHITESPACE = Regex("\\s+")
        /**
         * Their order is the order of the providerStatus result.
         */
        val PROVIDERS = listOf(ContainerProvider.CONTAINER_PROVIDER_DOCKER to "docker", ContainerProvider.CONTAINER_PROVIDER_KUBERNETES to "kubectl")
        val DOCKER_VERBS = mapOf(
            ContainerAction.CONTAINER_ACTION_START to "start",
            ContainerAction.CONTAINER_ACTION_STOP to "stop",
            ContainerAction.CONTAINER_ACTION_RESTART to "restart",
            ContainerAction.CONTAINER_ACTION_REMOVE to "rm",
        )
    }
}
