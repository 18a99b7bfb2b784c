// Stand-in for the remote dashboard: the server the agent logs in to, on 127.0.0.1, driven by lines typed on stdin.
package com.fendarel.agent.stubs.dashboard

import com.fendarel.agent.proto.AccessGrant
import com.fendarel.agent.proto.AccessGrantConsumed
import com.fendarel.agent.proto.AgentSignalingServerMessage
import com.fendarel.agent.proto.AuthenticateResult
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.HttpUnaryRpcRequestFrame
import com.fendarel.agent.proto.HttpUnaryRpcResponseFrame
import com.fendarel.agent.proto.IpGeoLookupRequest
import com.fendarel.agent.proto.IpGeoLookupResponse
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteRequest
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponse
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.Organization
import com.fendarel.agent.proto.Ping
import com.fendarel.agent.proto.PublishServerTelemetryResult
import com.fendarel.agent.proto.Register
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RpcCompressionCodec
import com.fendarel.agent.proto.RpcPayload
import com.fendarel.agent.proto.ServerConsoleExecuteRequest
import com.fendarel.agent.proto.ServerConsoleExecuteResponse
import com.fendarel.agent.proto.ServerLuckPermsResolveRequest
import com.fendarel.agent.proto.ServerLuckPermsResolveResponse
import com.fendarel.agent.proto.ServerLuckPermsSnapshotRequest
import com.fendarel.agent.proto.ServerLuckPermsSnapshotResponse
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerTelemetryMetrics
import com.fendarel.agent.proto.Signal
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.proto.VerificationChallenge
import com.fendarel.agent.proto.VerificationChallengeCancelRequest
import com.fendarel.agent.proto.VerificationChallengeCancelResponse
import com.fendarel.agent.proto.VerificationChallengeCreateRequest
import com.fendarel.agent.proto.VerificationChallengeCreateResponse
import com.fendarel.agent.proto.VerificationChallengeValidateRequest
import com.fendarel.agent.proto.VerificationChallengeValidateResponse
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shadow.protobuf.MessageOrBuilder
import com.fendarel.agent.shadow.protobuf.util.JsonFormat
import com.fendarel.agent.shadow.websocket.WebSocket
import com.fendarel.agent.shadow.websocket.drafts.Draft_6455
import com.fendarel.agent.shadow.websocket.extensions.permessage_deflate.PerMessageDeflateExtension
import com.fendarel.agent.shadow.websocket.framing.CloseFrame
import com.fendarel.agent.shadow.websocket.handshake.ClientHandshake
import com.fendarel.agent.shadow.websocket.server.WebSocketServer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import kotlin.system.exitProcess

internal const val PROTOCOL_PACKAGE = "fendarel.protocol"
private const val AGENT_KEY_HEADER = "x-fendarel-agent-key"
private const val PROTOBUF_CONTENT_TYPE = "application/x-protobuf"
private const val PING_INTERVAL_SECONDS = 15L
private const val HELP = """commands:
  login-code <CODE>                      issue a login code for "fendarel login <CODE>" (single use)
  console <command>                      run a console command on each connected agent
  luckperms <username>                   resolve a LuckPerms user on each connected agent
  luckperms-snapshot <username|uuid>     look up a LuckPerms user snapshot on each connected agent
  validate <challengeId> [field=value]…  submit a verification challenge the agent created
  peers                                  list connected agents and their browser peers
  peer join [RPC_ACTION_… …]             join a browser peer to the first connected agent, granted those actions
  call <service> <method> [json request] call an agent RPC over the browser peer's data channel
  cancel                                 cancel the browser peer's last call
  peer leave                             leave the browser peer
  quit"""

/** One agent key named on the command line: one server of the dashboard's organization. */
class ServerRecord(val agentKey: String) {
    val serverId: String = UUID.nameUUIDFromBytes("server:$agentKey".toByteArray()).toString()

    @Volatile
    var name: String = "stand-in server"

    /** What the agent last registered with. */
    @Volatile
    var serverInfo: ServerInfo? = null
}

private class Challenge(val server: ServerRecord, val request: VerificationChallengeCreateRequest)

class DashboardStandIn(requestedPort: Int, agentKeys: List<String>, private val out: (String) -> Unit = ::println) {
    private val servers = agentKeys.associateWith { ServerRecord(it) }
    private val loginCodes = ConcurrentHashMap.newKeySet<String>()
    private val challenges = ConcurrentHashMap<String, Challenge>()
    /** Grants the dashboard handed out, by id; true once consumed. */
    private val grants = ConcurrentHashMap<String, Boolean>()
    private val methods = HashMap<String, (ServerRecord, ByteArray) -> Message>()
    private val sockets = AgentSocketServer()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val frontDoor = ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress())
    /** Every line said, in order. */
    val output: MutableList<String> = CopyOnWriteArrayList()
    private val pinger = Executors.newSingleThreadScheduledExecutor { Thread(it, "dashboard-ping").apply { isDaemon = true } }
    @Volatile
    private var browser: BrowserPeer? = null

    init {
        unary("AgentGrantService/Consume", AccessGrantConsumed::parseFrom, ::consumeGrant)
        unary("AgentOAuthLoginService/Complete", OAuthLoginChallengeCompleteRequest::parseFrom, ::completeLogin)
        unary("AgentVerificationChallengeService/Create", VerificationChallengeCreateRequest::parseFrom, ::createChallenge)
        unary("AgentVerificationChallengeService/Cancel", VerificationChallengeCancelRequest::parseFrom, ::cancelChallenge)
        unary("AgentTelemetryService/PublishServerTelemetry", ServerTelemetryMetrics::parseFrom) { server, metrics ->
            say("telemetry from ${server.name}: ${json(metrics)}")
            PublishServerTelemetryResult.newBuilder().setResult(outcome(true)).build()
        }
        unary("AgentIpGeoLookupService/Lookup", IpGeoLookupRequest::parseFrom) { _, request -> lookupIpGeo(request.ip) }
    }

    private fun <I : Message> unary(name: String, parse: (ByteArray) -> I, handle: (ServerRecord, I) -> Message) {
        methods["$PROTOCOL_PACKAGE.$name"] = { server, bytes -> handle(server, parseRequest(bytes, parse)) }
    }

    /** Serves one Agent* unary call, whichever transport (WebSocket or HTTP) brought it. */
    fun handle(server: ServerRecord, name: String, request: ByteArray): Message =
        (methods[name] ?: throw RpcError(ErrorCode.ERROR_CODE_METHOD_NOT_FOUND, "Unknown RPC method $name"))(server, request)

    /** AgentRegistrationService.Authenticate: the handshake header and the Register message must name one known key. */
    fun authenticate(headerKey: String, register: Register): Pair<ServerRecord, AuthenticateResult> {
        val server = servers[register.agentKey]?.takeIf { register.agentKey == headerKey }
            ?: throw RpcError(ErrorCode.ERROR_CODE_PERMISSION_DENIED, "Unknown agent key")
        if (register.serverInfo.name.isNotBlank()) server.name = register.serverInfo.name
        server.serverInfo = register.serverInfo
        say("authenticated ${server.name} (${server.serverId}): ${json(register.serverInfo)}")
        // The organization is fixed: every server, whatever its key, gets the same id, name and
        // slug.
        val organization = Organization.newBuilder()
            .setId(uuid(UUID.nameUUIDFromBytes("organization".toByteArray()).toString()))
            .setName("Stand-in organization")
            .setSlug("stand-in")
        // No ICE servers: browser peers reach the agent on this machine.
        return server to AuthenticateResult.newBuilder().setOrganization(organization).setServerName(server.name).setServerId(uuid(server.serverId)).build()
    }

    private fun consumeGrant(server: ServerRecord, request: AccessGrantConsumed): Message {
        val grantId = request.grantId.value
        // replace only changes ids already in grants and returns the old flag. A fresh grant gives
        // false, is marked true and succeeds; a second consume gives true and fails; an id never
        // issued gives null. The grant's actions and single-use flag are not read, so a session
        // grant from peer join also fails on its second consume.
        val result = when (grants.replace(grantId, true)) {
            false -> outcome(true)
            true -> outcome(false, "Grant $grantId was already consumed")
            else -> outcome(false, "Unknown grant $grantId")
        }
        say("grant consumed on ${server.name}: ${json(request)} -> ${json(result)}")
        return result
    }

    private fun completeLogin(server: ServerRecord, request: OAuthLoginChallengeCompleteRequest): Message {
        // Codes are matched trimmed and upper-cased and are removed on first use; nothing else
        // expires them, so a code stays valid until it is used or the process ends.
        val known = loginCodes.remove(request.challengeCode.trim().uppercase())
        // A fixed client id is returned, and only on success.
        val response = OAuthLoginChallengeCompleteResponse.newBuilder()
            .setResult(if (known) outcome(true, "Signed in as ${request.playerName}") else outcome(false, "Unknown or expired login code"))
            .setOauthClientId(if (known) "dashboard-stand-in" else "")
            .build()
        say("login on ${server.name}: ${json(request)} -> ${json(response)}")
        return response
    }

    private fun createChallenge(server: ServerRecord, request: VerificationChallengeCreateRequest): Message {
        val challengeId = UUID.randomUUID().toString()
        // The request is stored as given so that validate can reuse its plugin and correlation
        // ids; nothing in it is checked.
        challenges[challengeId] = Challenge(server, request)
        say("challenge $challengeId created on ${server.name}: ${json(request)}")
        return VerificationChallengeCreateResponse.newBuilder()
            .setResult(outcome(true))
            .setChallenge(VerificationChallenge.newBuilder().setChallengeId(uuid(challengeId)))
            .build()
    }

    private fun cancelChallenge(server: ServerRecord, request: VerificationChallengeCancelRequest): Message {
        val challengeId = request.challengeId.value
        // The server argument is only logged, so any authenticated agent can cancel a challenge
        // that another server created.
        val known = challenges.remove(challengeId) != null
        say("challenge $challengeId cancel on ${server.name}: ${if (known) "cancelled" else "unknown"}")
        return VerificationChallengeCancelResponse.newBuilder()
            .setResult(if (known) outcome(true) else outcome(false, "Unknown verification challenge $challengeId"))
            .build()
    }

    /** The stand-in knows no geography: a loopback or private address is the local network, any other is unknown. */
    private fun lookupIpGeo(ip: String): Message {
        // Only literal addresses are parsed, so no name is ever resolved.
        val address = ip.trim().takeIf { it.matches(Regex("[0-9A-Fa-f:.]+")) }?.let { runCatching { InetAddress.getByName(it) }.getOrNull() }
        // The last test accepts IPv6 unique-local fc00::/7: for fd12::1 the first byte 0xfd masked
        // with 0xfe gives 0xfc.
        val local = address != null && (address.isLoopbackAddress || address.isSiteLocalAddress || address.isLinkLocalAddress ||
            address.isAnyLocalAddress || (address is Inet6Address && (address.address[0].toInt() and 0xfe) == 0xfc))
        val response = IpGeoLookupResponse.newBuilder()
        if (local) {
            // Every local address gets this same fixed answer; any other address fails instead of
            // getting a location.
            response.setResult(outcome(true)).setCountry("Local network").setIsp("Local network").setMobile(false).setProxy(false).setHosting(false)
        } else {
            response.setResult(outcome(false, if (address == null) "Not an IP address: $ip" else "Location unknown for $ip"))
        }
        return response.build()
    }

    fun say(text: String) = synchronized(this) {
        output += text
        out("[dashboard] $text")
        System.out.flush()
    }

    internal fun agents(): List<AgentConnection> = sockets.connections.mapNotNull { it.getAttachment<AgentConnection>() }

    /** Starts serving on 127.0.0.1; returns the port that signalingUrl names. */
    fun start(): Int {
        val socketPort = sockets.startAndWait()
        http.createContext("/rpc/") { exchange -> exchange.use(::answerHttp) }
        http.executor = Executors.newVirtualThreadPerTaskExecutor()
        http.start()
        Thread.ofVirtual().start { serveFrontDoor(socketPort, http.address.port) }
        val ping = AgentSignalingServerMessage.newBuilder().setPing(Ping.getDefaultInstance()).build()
        // The first ping goes out 15 s after start and then every 15 s. It reaches only agents
        // with an open signaling stream, because sendSignaling returns false for the others.
        pinger.scheduleAtFixedRate({ agents().forEach { it.sendSignaling(ping) } }, PING_INTERVAL_SECONDS, PING_INTERVAL_SECONDS, TimeUnit.SECONDS)
        say("listening: signalingUrl ws://127.0.0.1:${frontDoor.localPort}/ws, HTTP unary RPC http://127.0.0.1:${frontDoor.localPort}/rpc")
        return frontDoor.localPort
    }

    fun stop() {
        browser?.leave()
        pinger.shutdownNow()
        sockets.stop(1000)
        http.stop(0)
        frontDoor.close()
    }

    fun run(input: BufferedReader) {
        start()
        say(HELP)
        while (true) {
            val line = input.readLine()?.trim() ?: run {
                // Started without a terminal or pipe (e.g. < /dev/null): serve until the process is stopped.
                say("stdin closed: serving until stopped")
                Thread.currentThread().join()
                return
            }
            if (line == "quit") break
            command(line)
        }
        say("stopping")
        stop()
        exitProcess(0)
    }

    /** One typed line. */
    fun command(line: String) {
        if (line.isBlank()) return
        val command = line.trim().substringBefore(' ')
        try {
            runCommand(command, line.trim().substringAfter(' ', "").trim())
        } catch (failure: Exception) {
            say("$command failed: ${failure.message}")
        }
    }

    private fun runCommand(command: String, argument: String) {
        when (command) {
            "login-code" -> {
                require(argument.isNotEmpty()) { "usage: login-code <CODE>" }
                loginCodes += argument.uppercase()
                say("login code ${argument.uppercase()} issued")
            }
            "console" -> {
                require(argument.isNotEmpty()) { "usage: console <command>" }
                ask(command, null) { agent ->
                    val request = ServerConsoleExecuteRequest.newBuilder().setRequestId(uuid(UUID.randomUUID().toString()))
                        .setCommand(argument).setAuthorization(issueGrant(RpcAction.RPC_ACTION_CONSOLE_EXECUTE))
                    agent.call("ServerConsoleExecuteService", "Execute", request.build(), ServerConsoleExecuteResponse::parseFrom, 35)
                }
            }
            "luckperms" -> {
                require(argument.isNotEmpty()) { "usage: luckperms <username>" }
                ask(command, null) { agent ->
                    val request = ServerLuckPermsResolveRequest.newBuilder().setRequestId(uuid(UUID.randomUUID().toString()))
                        .setUsername(argument).setAuthorization(issueGrant(RpcAction.RPC_ACTION_LUCKPERMS_LOOKUP))
                    agent.call("ServerLuckPermsResolveService", "Resolve", request.build(), ServerLuckPermsResolveResponse::parseFrom, 15)
                }
            }
            "luckperms-snapshot" -> {
                require(argument.isNotEmpty()) { "usage: luckperms-snapshot <username|uuid>" }
                ask(command, null) { agent ->
                    val request = ServerLuckPermsSnapshotRequest.newBuilder().setRequestId(uuid(UUID.randomUUID().toString()))
                        .setAuthorization(issueGrant(RpcAction.RPC_ACTION_LUCKPERMS_LOOKUP))
                    if (runCatching { UUID.fromString(argument) }.isSuccess) request.setUuid(uuid(argument)) else request.setUsername(argument)
                    agent.call("ServerLuckPermsSnapshotService", "Lookup", request.build(), ServerLuckPermsSnapshotResponse::parseFrom, 15)
                }
            }
            "validate" -> {
                val words = argument.split(Regex("\\s+")).filter { it.isNotEmpty() }
                require(words.isNotEmpty()) { "usage: validate <challengeId> [field=value]…" }
                val challenge = challenges[words[0]]
                val request = VerificationChallengeValidateRequest.newBuilder()
                    .setRequestId(uuid(UUID.randomUUID().toString()))
                    .setChallengeId(uuid(words[0]))
                    .setPluginId(challenge?.request?.pluginId ?: "")
                    .setCorrelationId(challenge?.request?.correlationId ?: "")
                    .putAllValues(words.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") })
                    .build()
                // A challenge goes back to the server that created it; an id the dashboard never issued goes to all.
                ask(command, challenge?.server) { agent ->
                    agent.call("ServerVerificationChallengeService", "Validate", request, VerificationChallengeValidateResponse::parseFrom, 20)
                }
            }
            "peers" -> {
                val agents = agents()
                if (agents.isEmpty()) say("no agent connected")
                agents.forEach { say("${it.describe()}: signaling ${if (it.signalingOpen) "open" else "closed"}, browser peers ${it.peers}") }
            }
            "peer" -> when (argument.substringBefore(' ')) {
                "join" -> {
                    browser?.leave()
                    // The browser goes to the first agent found with signaling open, whatever
                    // server that agent is.
                    val agent = agents().firstOrNull { it.signalingOpen } ?: throw IllegalStateException("no agent has its signaling stream open")
                    // Action names must match RpcAction constants exactly, e.g.
                    // RPC_ACTION_CONSOLE_EXECUTE; an unknown name makes valueOf throw, and command
                    // reports the failure.
                    val actions = argument.substringAfter(' ', "").split(Regex("\\s+")).filter { it.isNotEmpty() }.map(RpcAction::valueOf)
                    // A browser session's grants stand for the whole session, unlike a command's single-use grant.
                    browser = BrowserPeer(this, agent, issueGrant(*actions.toTypedArray(), singleUse = false))
                }
                "leave" -> (browser ?: throw IllegalStateException("no browser peer")).leave().also { browser = null }
                else -> say("usage: peer join [RPC_ACTION_… …] | peer leave")
            }
            "call" -> {
                val words = argument.split(Regex("\\s+"), limit = 3)
                require(words.size >= 2) { "usage: call <service> <method> [json request]" }
                (browser ?: throw IllegalStateException("no browser peer: peer join first")).call(words[0], words[1], words.getOrElse(2) { "{}" })
            }
            "cancel" -> (browser ?: throw IllegalStateException("no browser peer")).cancel()
            else -> say("unknown command \"$command\"\n$HELP")
        }
    }

    /** Sends one call to each authenticated agent (or only to [server]'s) and prints each reply as protobuf JSON. */
    private fun ask(command: String, server: ServerRecord?, call: (AgentConnection) -> Message) {
        val targets = agents().filter { it.server != null && (server == null || it.server == server) }
        if (targets.isEmpty()) say("$command: no authenticated agent connected")
        for (agent in targets) {
            try {
                say("$command reply from ${agent.describe()}: ${json(call(agent))}")
            } catch (failure: Exception) {
                say("$command on ${agent.describe()} failed: ${(failure as? RpcError)?.code ?: ""} ${failure.message}")
            }
        }
    }

    /** An authorization as the dashboard hands it out with a command: a fresh grant, single-use unless told. */
    private fun issueGrant(vararg actions: RpcAction, singleUse: Boolean = true): AuthorizationBundle {
        val grantId = UUID.randomUUID().toString()
        grants[grantId] = false
        return AuthorizationBundle.newBuilder()
            .addGrants(AccessGrant.newBuilder().setGrantId(uuid(grantId)).addAllActions(actions.asList()).setSingleUse(singleUse))
            .build()
    }

    /** The agent's answer and ICE candidates, for the browser peer whose session they name. */
    fun onAgentSignal(signal: Signal) {
        browser?.takeIf { it.sessionId == signal.sessionId.value }?.onSignal(signal) ?: say("no browser peer for signal of session ${signal.sessionId.value}")
    }

    /** POST /rpc/{service}/{method}: HttpUnaryRpcRequestFrame in, HttpUnaryRpcResponseFrame with the same request id out. */
    private fun answerHttp(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") {
            exchange.sendResponseHeaders(405, -1)
            return
        }
        val name = exchange.requestURI.path.removePrefix("/rpc/")
        val reply = HttpUnaryRpcResponseFrame.newBuilder()
        val httpStatus = try {
            val frame = parseRequest(exchange.requestBody.readBytes(), HttpUnaryRpcRequestFrame::parseFrom)
            reply.setRequestId(frame.requestId)
            // The HTTP path authenticates by the header key alone: no Authenticate call is needed,
            // and no Register key is compared with it as on the WebSocket.
            val server = servers[exchange.requestHeaders.getFirst(AGENT_KEY_HEADER)]
                ?: throw RpcError(ErrorCode.ERROR_CODE_PERMISSION_DENIED, "Unknown agent key")
            reply.setPayload(payloadOf(handle(server, name, decodePayload(frame.payload))))
            200
        } catch (error: RpcError) {
            say("HTTP $name refused: ${error.message}")
            reply.setStatus(error.status())
            when (error.code) {
                // These two codes give 403 and 404 and any other gives 400; the RpcStatus in the
                // body carries the exact code.
                ErrorCode.ERROR_CODE_PERMISSION_DENIED -> 403
                ErrorCode.ERROR_CODE_METHOD_NOT_FOUND -> 404
                else -> 400
            }
        }
        val body = reply.build().toByteArray()
        exchange.responseHeaders.set("Content-Type", PROTOBUF_CONTENT_TYPE)
        exchange.sendResponseHeaders(httpStatus, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /**
     * The agent derives its HTTP endpoint from signalingUrl (ws://host:port/ws gives http://host:port/rpc), so both share
     * one port: each connection is handed, by its request line, to the HTTP server or to the WebSocket server.
     */
    private fun serveFrontDoor(socketPort: Int, httpPort: Int) {
        while (true) {
            val client = try { frontDoor.accept() } catch (_: IOException) { return }
            Thread.ofVirtual().start { client.use { forward(it, socketPort, httpPort) } }
        }
    }

    private fun forward(client: Socket, socketPort: Int, httpPort: Int) {
        val input = client.getInputStream()
        val requestLine = ByteArrayOutputStream()
        while (true) {
            val byte = input.read()
            if (byte < 0) return
            requestLine.write(byte)
            if (byte == '\n'.code) break
        }
        // Only a request line that starts with exactly "POST /rpc/" reaches the HTTP server. Every
        // other connection, including a GET to /rpc, goes to the WebSocket server, which rejects
        // paths other than /ws.
        val port = if (requestLine.toString(Charsets.ISO_8859_1).startsWith("POST /rpc/")) httpPort else socketPort
        Socket(InetAddress.getLoopbackAddress(), port).use { backend ->
            client.tcpNoDelay = true
            backend.tcpNoDelay = true
            backend.getOutputStream().write(requestLine.toByteArray())
            Thread.ofVirtual().start {
                try {
                    input.transferTo(backend.getOutputStream())
                    backend.shutdownOutput()
                } catch (_: IOException) {
                    // One side went away; the other copy ends with it.
                }
            }
            try { backend.getInputStream().transferTo(client.getOutputStream()) } catch (_: IOException) {}
        }
    }

    /** The agents' WebSocket (path /ws), binary frames only; the agent key header is checked by Authenticate. */
    private inner class AgentSocketServer : WebSocketServer(
        InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
        listOf(Draft_6455(PerMessageDeflateExtension())),
    ) {
        private val started = CountDownLatch(1)

        fun startAndWait(): Int {
            start()
            started.await()
            return port
        }

        override fun onStart() = started.countDown()

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            // The query string is cut off first, so /ws?x=1 is accepted; any other path is closed
            // with no AgentConnection attached.
            if (handshake.resourceDescriptor.substringBefore('?') != "/ws") {
                conn.close(CloseFrame.POLICY_VALIDATION, "Unknown path ${handshake.resourceDescriptor}")
                return
            }
            val key = handshake.getFieldValue(AGENT_KEY_HEADER)
            conn.setAttachment(AgentConnection(this@DashboardStandIn, conn, key))
            say("agent connected with ${if (key in servers) "a known" else "an unknown"} agent key")
        }

        override fun onMessage(conn: WebSocket, message: String) = say("ignoring a text frame: binary frames only")

        override fun onMessage(conn: WebSocket, message: ByteBuffer) {
            val bytes = ByteArray(message.remaining()).also { message.get(it) }
            try {
                conn.getAttachment<AgentConnection>()?.feed(bytes)
            } catch (failure: Exception) {
                say("bad frame from ${conn.getAttachment<AgentConnection>()?.describe()}: $failure")
            }
        }

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            val agent = conn.getAttachment<AgentConnection>() ?: return
            agent.closed()
            say("${agent.describe()} disconnected ($code ${reason.orEmpty()})")
        }

        override fun onError(conn: WebSocket?, failure: Exception) = say("WebSocket error: $failure")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            var port = 8765
            val keys = mutableListOf<String>()
            var index = 0
            while (index < args.size) {
                // A trailing --port with no value is taken as an agent key, as is every argument
                // other than --port and its value.
                if (args[index] == "--port" && index + 1 < args.size) port = args[++index].toInt() else keys += args[index]
                index++
            }
            if (keys.isEmpty()) {
                System.err.println("usage: DashboardStandIn [--port 8765] <agentKey>…  (--port 0 picks a free port)")
                exitProcess(2)
            }
            DashboardStandIn(port, keys).run(System.`in`.bufferedReader())
        }
    }
}

internal fun uuid(value: String): Uuid = Uuid.newBuilder().setValue(value).build()

internal fun outcome(ok: Boolean, message: String = ""): OperationOutcome =
    OperationOutcome.newBuilder().setStatus(if (ok) OperationStatus.OPERATION_STATUS_OK else OperationStatus.OPERATION_STATUS_FAILED).setMessage(message).build()

internal fun json(message: MessageOrBuilder): String = JsonFormat.printer().omittingInsignificantWhitespace().print(message)

/** The stand-in always answers uncompressed; it reads what the agent may send (none, gzip or zlib deflate). */
internal fun payloadOf(message: Message): RpcPayload =
    RpcPayload.newBuilder().setData(message.toByteString()).setCompressionCodec(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE).build()

internal fun decodePayload(payload: RpcPayload): ByteArray {
    val bytes = if (payload.bodyCase == RpcPayload.BodyCase.DATA) payload.data.toByteArray() else ByteArray(0)
    return try {
        when (payload.compressionCodec) {
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED, RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE -> bytes
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_GZIP -> GZIPInputStream(bytes.inputStream()).readBytes()
            RpcCompressionCodec.RPC_COMPRESSION_CODEC_DEFLATE -> InflaterInputStream(bytes.inputStream()).readBytes()
            else -> throw RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Unsupported compression codec ${payload.compressionCodec}")
        }
    } catch (corrupt: IOException) {
        throw RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Corrupt ${payload.compressionCodec} payload: ${corrupt.message}")
    }
}

internal fun <I : Message> parseRequest(bytes: ByteArray, parse: (ByteArray) -> I): I =
    try {
        parse(bytes)
    } catch (malformed: InvalidProtocolBufferException) {
        throw RpcError(ErrorCode.ERROR_CODE_INTERNAL, "Malformed request: ${malformed.message}")
    }
