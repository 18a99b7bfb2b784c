/*
 * Keeps one authenticated WebSocket session between the agent and its backend, and carries RPC
 * frames both ways over it. On open it reads server metadata and authenticates through the
 * registration stub. It then opens a long-lived signaling stream: server messages on it are routed
 * to the peer session registry, while peer events, SDP answers and ICE candidates go back on it,
 * and a periodic telemetry loop starts. The backend can also call into the agent through four
 * unary handlers registered on the RPC peer; each validates input, takes an authorization permit
 * and runs the work in the client's coroutine scope under a timeout. Telemetry and IP geo lookups
 * use a separate HTTP transport, all other stubs share the WebSocket transport, and the volatile
 * lifecycle and authentication flags gate the public backend requests until onClose resets them
 * and cancels the scope.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.api.verification.VerificationChallengeCreateRequest
import com.fendarel.agent.api.verification.VerificationChallengeValidationResult
import com.fendarel.agent.api.verification.VerificationFieldSpec
import com.fendarel.agent.proto.AccessGrantConsumed
import com.fendarel.agent.proto.AgentGrantServiceRpc
import com.fendarel.agent.proto.AgentIpGeoLookupServiceRpc
import com.fendarel.agent.proto.AgentOAuthLoginServiceRpc
import com.fendarel.agent.proto.AgentRegistrationServiceRpc
import com.fendarel.agent.proto.AgentSignalingClientMessage
import com.fendarel.agent.proto.AgentSignalingServerMessage
import com.fendarel.agent.proto.AgentSignalingServiceRpc
import com.fendarel.agent.proto.AgentTelemetryServiceRpc
import com.fendarel.agent.proto.AgentVerificationChallengeServiceRpc
import com.fendarel.agent.proto.ConsoleCommandResult
import com.fendarel.agent.proto.ConsoleExecuteParams
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.IpGeoLookupRequest
import com.fendarel.agent.proto.IpGeoLookupResponse
import com.fendarel.agent.proto.LuckPermsLookupResult
import com.fendarel.agent.proto.LuckPermsResolvedUserResult
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteRequest
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponse
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.PeerConnected
import com.fendarel.agent.proto.PeerDisconnected
import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.proto.Pong
import com.fendarel.agent.proto.Register
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.ServerConsoleExecuteRequest
import com.fendarel.agent.proto.ServerConsoleExecuteResponse
import com.fendarel.agent.proto.ServerConsoleExecuteServiceRpc
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerLuckPermsResolveRequest
import com.fendarel.agent.proto.ServerLuckPermsResolveResponse
import com.fendarel.agent.proto.ServerLuckPermsResolveServiceRpc
import com.fendarel.agent.proto.ServerLuckPermsSnapshotRequest
import com.fendarel.agent.proto.ServerLuckPermsSnapshotResponse
import com.fendarel.agent.proto.ServerLuckPermsSnapshotServiceRpc
import com.fendarel.agent.proto.ServerTelemetryMetrics
import com.fendarel.agent.proto.ServerTelemetryPlayer
import com.fendarel.agent.proto.ServerVerificationChallengeServiceRpc
import com.fendarel.agent.proto.Signal
import com.fendarel.agent.proto.SignalAnswer
import com.fendarel.agent.proto.SignalData
import com.fendarel.agent.proto.SignalIceCandidate
import com.fendarel.agent.proto.VerificationChallengeCancelRequest
import com.fendarel.agent.proto.VerificationChallengeCancelResponse
import com.fendarel.agent.proto.VerificationChallengeCreateResponse
import com.fendarel.agent.proto.VerificationChallengeValidateRequest
import com.fendarel.agent.proto.VerificationChallengeValidateResponse
import com.fendarel.agent.proto.VerificationFieldType
import com.fendarel.agent.proto.VerificationValidationDecision
import com.fendarel.agent.shadow.websocket.client.WebSocketClient
import com.fendarel.agent.shadow.websocket.drafts.Draft_6455
import com.fendarel.agent.shadow.websocket.exceptions.WebsocketNotConnectedException
import com.fendarel.agent.shadow.websocket.extensions.permessage_deflate.PerMessageDeflateExtension
import com.fendarel.agent.shadow.websocket.framing.CloseFrame
import com.fendarel.agent.shadow.websocket.handshake.ServerHandshake
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcAuthorizationException
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientStream
import com.fendarel.agent.shared.rpc.RpcResponseObserver

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

import io.github.oshai.kotlinlogging.KotlinLogging

import java.net.URI
import java.net.http.HttpClient
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.function.Supplier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withTimeout

/**
 * Bridges the Fendarel agent to the backend control plane over a single signaling WebSocket.
 *
 * The client authenticates the agent, exchanges WebRTC signaling traffic with the backend, publishes
 * server telemetry such as player counts and online players, mirrors access-grant consumption back
 * to the backend, and proxies IP geo lookups, OAuth login completion and verification challenges.
 */
@Suppress("TooManyFunctions")
open class SignalingClient
    /**
     * The agent key travels as an upgrade-request header, and the same key is handed to the HTTP
     * transport, so both channels identify the agent the same way. The HTTP client and endpoint
     * default to values derived from the WebSocket URI and can be replaced, for example in tests.
     * The trailing 0 is passed to the WebSocket library as its connect-timeout argument.
     */
    @SuppressFBWarnings(
        value = ["MC_OVERRIDABLE_METHOD_CALL_IN_CONSTRUCTOR"],
        justification = "The signaling RPC peer only stores frame-sender callbacks during construction; it does not invoke them until after the websocket client is fully initialized.",
    )
    constructor(
        serverUri: URI,
        val fendaRelConfig: FendaRelConfig,
        val connectionManager: ConnectionManager,
        internal val peerSessionRegistry: PeerSessionRegistry,
        val serverInfoSupplier: Supplier<ServerInfo?>,
        val publicStatusPlayerSupplier: Supplier<out List<PlayerInfo>?>,
        val grantReservationState: AuthorizationEvaluator.GrantReservationState?,
        val agentHttpClient: HttpClient = HttpUnaryRpcClientTransport.createHttpClient(),
        val agentHttpEndpoint: URI = HttpUnaryRpcClientTransport.buildEndpointUri(serverUri),
    ) : WebSocketClient(
            serverUri,
            createSignalingDraft(),
            mapOf(AGENT_KEY_HEADER to fendaRelConfig.agentKey),
            0,
        ),
        PeerSignalingSink {
    // Steps run in declaration order: WS_CONNECTING at construction, AUTHENTICATING in onOpen,
    // STREAM_OPENING once authentication succeeds, READY after the stream is connected, and CLOSED
    // from onClose. No other code in this class changes the state.
    enum class SignalingLifecycleState {
        WS_CONNECTING,
        AUTHENTICATING,
        STREAM_OPENING,
        READY,
        CLOSED,
    }

    // Written by the WebSocket callback thread and by coroutines on the IO dispatcher, so it is
    // volatile. The authentication coroutine reads it to drop a late response that arrives after
    // onClose.
    @Volatile
    var lifecycleState: SignalingLifecycleState? = SignalingLifecycleState.WS_CONNECTING
        private set

    // Becomes true only after the backend answers the Register call while the socket is still
    // open. It goes back to false in onClose, which ends the telemetry loop and makes the public
    // request methods refuse to run.
    @Volatile
    var isAuthenticated = false
        private set
    // SupervisorJob keeps one failed child, such as a crashed handler, from cancelling the
    // telemetry loop or other requests. onClose cancels this scope, and anything launched in it
    // afterwards is cancelled at once, so an instance is not meant to run past its first close.
    private val rpcScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // The frame sender only forwards to trySend, so every outbound RPC frame gets the open-socket
    // check and the send lock there. Frames must not be sent while the object is still being
    // built, because sendLock is initialised later in declaration order.
    internal val rpcPeer =
        SignalingRpcPeer(
            object : SignalingRpcPeer.FrameSender {
                override fun send(
                    payload: ByteArray,
                    description: String,
                    closeIfUnavailable: Boolean,
                ): Boolean = this@SignalingClient.trySend(payload, description, closeIfUnavailable)
            },
            fendaRelConfig.isDebugInformation,
        )

    // Null until openSignalingStream succeeds and set back to null by onClose.
    // sendSignalingStreamMessage treats null as "stream not open".
    @Volatile
    internal var signalingStream: RpcClientStream<AgentSignalingClientMessage>? = null
    // RPC calls made through this transport are framed by rpcPeer and travel as binary WebSocket
    // frames, so they need an open socket.
    val rpcTransport = SignalingRpcClientTransport(rpcPeer)
    // The plain HTTP channel for unary calls; it does not depend on the WebSocket being open, but
    // callers still check the flags before using it.
    val httpRpcTransport =
        HttpUnaryRpcClientTransport(
            agentHttpEndpoint,
            fendaRelConfig.agentKey,
            agentHttpClient,
        )
    // Registration, grant, OAuth, verification and signaling stubs share the WebSocket transport,
    // so a closed socket fails them all together.
    val registrationStub = AgentRegistrationServiceRpc.newStub(rpcTransport)
    val grantStub = AgentGrantServiceRpc.newStub(rpcTransport)
    // IP geo lookups and telemetry use the HTTP transport instead; the telemetry loop still stops
    // when the WebSocket closes, because it checks isOpen.
    val ipGeoLookupStub = AgentIpGeoLookupServiceRpc.newStub(httpRpcTransport)
    val oauthLoginStub = AgentOAuthLoginServiceRpc.newStub(rpcTransport)
    val verificationChallengeStub = AgentVerificationChallengeServiceRpc.newStub(rpcTransport)
    val signalingStub = AgentSignalingServiceRpc.newStub(rpcTransport)
    val telemetryStub = AgentTelemetryServiceRpc.newStub(httpRpcTransport)

    // These handlers answer unary calls that the backend makes into the agent over the same
    // socket. Each returns a Deferred, so validation failures come back as completed responses,
    // while real work runs later in rpcScope.
    init {
        rpcPeer.registerUnaryHandler(
            ServerConsoleExecuteServiceRpc.METHOD_EXECUTE,
            SignalingRpcPeer.UnaryHandler { request ->
                handleServerConsoleExecuteRequest(request)
            },
        )
        rpcPeer.registerUnaryHandler(
            ServerLuckPermsResolveServiceRpc.METHOD_RESOLVE,
            SignalingRpcPeer.UnaryHandler { request ->
                handleServerLuckPermsResolveRequest(request)
            },
        )
        rpcPeer.registerUnaryHandler(
            ServerVerificationChallengeServiceRpc.METHOD_VALIDATE,
            SignalingRpcPeer.UnaryHandler { request ->
                handleServerVerificationChallengeValidateRequest(request)
            },
        )
        rpcPeer.registerUnaryHandler(
            ServerLuckPermsSnapshotServiceRpc.METHOD_LOOKUP,
            SignalingRpcPeer.UnaryHandler { request ->
                handleServerLuckPermsSnapshotRequest(request)
            },
        )
    }

    // Called by the WebSocket library once the upgrade handshake finishes. The method itself only
    // builds the Register message; the authentication call is launched in rpcScope so onOpen
    // returns at once, while the reply is delivered through onMessage and rpcPeer.
    override fun onOpen(handshake: ServerHandshake) {
        transitionLifecycleState(SignalingLifecycleState.AUTHENTICATING)
        // The negotiated extensions header is logged only to show whether permessage-deflate was
        // accepted; nothing else reads it.
        val extensions = handshake.getFieldValue("Sec-WebSocket-Extensions")
        if (!extensions.isNullOrBlank()) {
            logConnectionLifecycle { "[signaling] Connected with extensions [$extensions], authenticating..." }
        } else {
            logConnectionLifecycle { "[signaling] Connected, authenticating..." }
        }

        // A supplier that throws or returns null both close the socket, because the Register
        // message needs server metadata and cannot be sent without it.
        val serverInfo =
            try {
                serverInfoSupplier.get()
            } catch (exception: RuntimeException) {
                logger.error(exception) { "[signaling] Cannot authenticate without server metadata" }
                closeWebSocket()
                return
            }
        if (serverInfo == null) {
            logger.error { "[signaling] Cannot authenticate without server metadata" }
            closeWebSocket()
            return
        }

        // The codec list tells the backend which payload compressions this agent can decode.
        val register =
            Register
                .newBuilder()
                .setAgentKey(fendaRelConfig.agentKey)
                .setServerInfo(serverInfo)
                .addAllSupportedCompressionCodecs(RpcPayloadCompression.supportedCodecs())

        // closeConnectionOnTransportFailure is true here, so a transport failure during
        // authentication also drops the socket rather than leaving an unauthenticated connection
        // open.
        rpcScope.launch {
            try {
                val authResult =
                    registrationStub.authenticate(
                        register.build(),
                        RpcCallOptions(
                            description = "signaling authentication",
                            closeConnectionOnTransportFailure = true,
                        ),
                    )
                // The socket can close while the call is in flight. Without this check a late
                // reply would set isAuthenticated and open a stream on a dead connection.
                if (!isOpen || lifecycleState == SignalingLifecycleState.CLOSED) {
                    logConnectionLifecycle { "[signaling] Ignoring authentication response because the connection already closed" }
                    return@launch
                }

                // isAuthenticated is set before openSignalingStream starts the telemetry loop,
                // which exits at once if the flag is still false. The ICE servers are also stored
                // before any peer can join through the stream.
                isAuthenticated = true
                peerSessionRegistry.updateIceServers(authResult.iceServersList)
                connectionManager.onSignalingAuthenticated()
                transitionLifecycleState(SignalingLifecycleState.STREAM_OPENING)

                // Each blank field falls back in turn: a blank slug uses the normalized
                // organization id, and if that id does not parse either, "unknown" is logged. The
                // same holds for the server name and id, so these lines only affect logging.
                val organization = authResult.organization
                val organizationName = organization.name.ifBlank { "unknown" }
                val organizationSlug = organization.slug.ifBlank { ProtocolUuid.normalizeOrNull(organization.id) ?: "unknown" }
                val serverName = authResult.serverName.ifBlank { "unknown" }
                val serverId = ProtocolUuid.normalizeOrNull(authResult.serverId) ?: "unknown"
                logger.info {
                    "[signaling] Authenticated successfully for organization $organizationName ($organizationSlug) " +
                        "as server $serverName ($serverId), received ${authResult.iceServersCount} ICE servers"
                }
                // Only reached after a successful authentication, so the signaling stream is never
                // opened on an unauthenticated connection.
                openSignalingStream()
            } catch (exception: Throwable) {
                // A closure that SignalingRpcPeer classes as expected is logged quietly. Any other
                // failure is logged with its deepest cause and closes the socket, since the agent
                // cannot work unauthenticated.
                if (SignalingRpcPeer.isExpectedClosure(exception)) {
                    logConnectionLifecycle { "[signaling] Authentication interrupted because the connection closed" }
                    return@launch
                }
                logger.error { "[signaling] Authentication failed: ${rootMessage(exception, "Authentication failed")}" }
                closeWebSocket()
            }
        }
    }

    // All protocol traffic is protobuf in binary frames; text frames are logged and dropped.
    override fun onMessage(message: String?) {
        logger.warn { "[signaling] Received text frame, expected protobuf binary frame" }
    }

    // Any RuntimeException from decoding or dispatch is logged here, so one bad frame does not
    // propagate into the WebSocket library's read loop.
    override fun onMessage(bytes: ByteBuffer) {
        try {
            // Copies only the bytes between position and limit, so the array length equals the
            // frame payload; handleIncoming gets its own array instead of the library's buffer.
            val payload = ByteArray(bytes.remaining())
            bytes.get(payload)
            rpcPeer.handleIncoming(payload)
        } catch (exception: RuntimeException) {
            logger.error(exception) { "[signaling] Error processing message" }
        }
    }

    // Receives each message on the signaling stream; peer lifecycle, authorization refreshes and
    // WebRTC signals go to the registry, and unknown cases are logged and ignored.
    private fun handleSignalingServerMessage(message: AgentSignalingServerMessage) {
        when (message.msgCase) {
            AgentSignalingServerMessage.MsgCase.PEER_JOIN -> peerSessionRegistry.handlePeerJoin(message.peerJoin)
            AgentSignalingServerMessage.MsgCase.AUTHORIZATION_BUNDLE_REFRESH -> {
                peerSessionRegistry.handleAuthorizationBundleRefresh(message.authorizationBundleRefresh)
            }
            AgentSignalingServerMessage.MsgCase.SIGNAL -> peerSessionRegistry.handleSignal(message.signal)
            AgentSignalingServerMessage.MsgCase.PEER_LEAVE -> peerSessionRegistry.handlePeerLeave(message.peerLeave)
            // The pong goes back on the signaling stream rather than as a WebSocket ping frame.
            // closeIfUnavailable is false, so a missing stream skips the pong without closing the
            // socket.
            AgentSignalingServerMessage.MsgCase.PING -> {
                val pong =
                    AgentSignalingClientMessage
                        .newBuilder()
                        .setPong(Pong.newBuilder().build())
                        .build()
                sendSignalingStreamMessage(pong, "pong", closeIfUnavailable = false)
            }
            AgentSignalingServerMessage.MsgCase.ERROR -> logger.error { "[signaling] Error: ${message.error.message}" }
            else -> logger.warn { "[signaling] Ignoring message type: ${message.msgCase}" }
        }
    }

    // signalingStub.connect returns the client side of a bidirectional stream; the observer below
    // receives server messages until the stream ends.
    private fun openSignalingStream() {
        try {
            signalingStream =
                signalingStub.connect(
                    object : RpcResponseObserver<AgentSignalingServerMessage> {
                        override fun onNext(value: AgentSignalingServerMessage) {
                            handleSignalingServerMessage(value)
                        }

                        // The server ending the stream normally also ends the WebSocket, because
                        // the agent has no use for a connection without its signaling stream.
                        override fun onCompleted() {
                            logConnectionLifecycle { "[signaling] Signaling RPC stream closed" }
                            closeWebSocket()
                        }

                        // Errors from the transport closing are expected during shutdown and only
                        // logged at debug; any other stream failure closes the socket.
                        override fun onError(error: Throwable) {
                            if (SignalingRpcPeer.isExpectedClosure(error)) {
                                logger.debug { "[signaling] Signaling RPC stream closed with the transport" }
                            } else {
                                logger.error {
                                    "[signaling] Signaling RPC stream failed: ${rootMessage(error, "RPC stream failed")}"
                                }
                                closeWebSocket()
                            }
                        }
                    },
                    RpcCallOptions(
                        description = "agent signaling connect",
                        closeConnectionOnTransportFailure = true,
                    ),
                )
            // READY is set, and telemetry starts, only after connect returns. If connect throws,
            // the catch below closes the socket and the state stays at STREAM_OPENING until
            // onClose sets CLOSED.
            transitionLifecycleState(SignalingLifecycleState.READY)
            startTelemetryPublishLoop()
        } catch (exception: RuntimeException) {
            logger.error(exception) { "[signaling] Failed to open signaling stream" }
            closeWebSocket()
        }
    }

    // The first publish runs at once, then once per TELEMETRY_PUBLISH_INTERVAL_MS (60 s). The loop
    // ends on its own once the socket closes or authentication is lost, because it checks both
    // flags on each pass.
    private fun startTelemetryPublishLoop() {
        rpcScope.launch {
            while (true) {
                if (!isAuthenticated || !isOpen) {
                    return@launch
                }
                publishServerTelemetry()
                // If onClose cancels rpcScope during the wait, delay throws a cancellation and
                // ends the loop even before the flag check runs again.
                delay(TELEMETRY_PUBLISH_INTERVAL_MS)
            }
        }
    }

    // Any failure, including an RPC error or a throwing supplier, is caught and logged, so one bad
    // tick never stops the loop that calls this.
    private suspend fun publishServerTelemetry() {
        if (!isAuthenticated || !isOpen) {
            return
        }

        try {
            // A null snapshot skips this tick only; the loop keeps running, as it does when the
            // supplier throws.
            val serverInfo = serverInfoSupplier.get() ?: return
            val metrics =
                ServerTelemetryMetrics
                    .newBuilder()
                    .setOnlinePlayers(serverInfo.onlinePlayers)
                    .setMaxPlayers(serverInfo.maxPlayers)
            // TPS and MSPT are optional in ServerInfo and are copied only when present, so the
            // backend can tell "not reported" from zero.
            if (serverInfo.hasTps()) {
                metrics.setTps(serverInfo.tps)
            }
            if (serverInfo.hasMspt()) {
                metrics.setMspt(serverInfo.mspt)
            }
            // Players without a UUID or with a blank name are dropped; for example, an empty
            // player list still publishes the counts with no player entries.
            publicStatusPlayers()
                .mapNotNull(::toServerTelemetryPlayer)
                .forEach(metrics::addPlayers)

            val response =
                telemetryStub.publishServerTelemetry(
                    metrics.build(),
                    RpcCallOptions("server telemetry publish", closeConnectionOnTransportFailure = false),
                )
            // A non-OK outcome is not treated as an error, because the call itself reached the
            // backend; it is only logged at debug.
            if (!isMutationOk(response.result)) {
                logger.debug { "[signaling] Telemetry publish acknowledged as a no-op" }
            }
        } catch (exception: Throwable) {
            logger.warn { "[signaling] Failed to publish server telemetry: ${rootMessage(exception, "Telemetry publish failed")}" }
        }
    }

    // If the supplier returns null, the !! throws a NullPointerException, which is caught here, so
    // both null and a throwing supplier yield an empty list.
    private fun publicStatusPlayers(): List<PlayerInfo> =
        try {
            publicStatusPlayerSupplier.get()!!
        } catch (error: RuntimeException) {
            logger.debug(error) { "[signaling] Failed to snapshot public status players" }
            emptyList()
        }

    // Returns null to skip a player. A name of "  Steve " is sent as "Steve", while "   " or a
    // missing UUID leaves the player out.
    private fun toServerTelemetryPlayer(player: PlayerInfo): ServerTelemetryPlayer? {
        val playerName = player.name.trim()
        if (!player.hasUuid() || playerName.isBlank()) {
            return null
        }

        val message =
            ServerTelemetryPlayer
                .newBuilder()
                .setUuid(player.uuid)
                .setName(playerName)
        // Skin hash, ping and world are optional proto fields and are copied only when the source
        // has them.
        if (player.hasSkinTextureHash()) {
            message.setSkinTextureHash(player.skinTextureHash)
        }
        if (player.hasPing()) {
            message.setPing(player.ping)
        }
        if (player.hasWorld()) {
            message.setWorld(player.world)
        }
        return message.build()
    }

    // The message lambda is evaluated lazily by the logger; debugConnectionLogs only raises
    // connection messages from debug to info.
    private fun logConnectionLifecycle(message: () -> Any?) {
        if (fendaRelConfig.debugConnectionLogs) {
            logger.info(message)
        } else {
            logger.debug(message)
        }
    }

    // Fire-and-forget: it returns before the backend answers, and it silently does nothing while
    // the client is unauthenticated or closed.
    fun sendAccessGrantConsumed(
        sessionId: String,
        grantId: String,
    ) {
        if (!isAuthenticated || !isOpen) {
            return
        }

        val normalizedSessionId: String
        val normalizedGrantId: String
        // Both ids are normalized before the coroutine starts, so an invalid id is logged here and
        // no request is sent. The normalized forms are also the ones used in later log lines.
        try {
            normalizedSessionId = normalizeRequiredUuid(sessionId, "signaling session id")
            normalizedGrantId = normalizeRequiredUuid(grantId, "authorization grant id")
        } catch (exception: IllegalArgumentException) {
            logger.warn(exception) { "[signaling] Ignoring invalid grant consumption notification" }
            return
        }

        // closeConnectionOnTransportFailure is false, so a failed grant report never drops the
        // signaling socket; failures are only logged.
        rpcScope.launch {
            try {
                val response =
                    grantStub.consume(
                        AccessGrantConsumed
                            .newBuilder()
                            .setSessionId(ProtocolUuid.toMessage(normalizedSessionId))
                            .setGrantId(ProtocolUuid.toMessage(normalizedGrantId))
                            .build(),
                        RpcCallOptions("access grant consumed", closeConnectionOnTransportFailure = false),
                    )
                if (!isMutationOk(response)) {
                    logger.debug {
                        "[signaling] Grant consumption acknowledged as a no-op for session $normalizedSessionId " +
                            "grant $normalizedGrantId"
                    }
                }
            } catch (exception: Throwable) {
                logger.warn {
                    "[signaling] Failed to record consumed grant $normalizedGrantId for session $normalizedSessionId: " +
                        rootMessage(exception, "Grant consumption request failed")
                }
            }
        }
    }

    // Throws IllegalArgumentException for a null or blank IP and IllegalStateException when not
    // connected. RPC failures are logged and rethrown, so callers see the original exception.
    suspend fun lookupIpGeo(ip: String?): IpGeoLookupResponse {
        require(!ip.isNullOrBlank()) { "IP is required" }
        if (!isAuthenticated || !isOpen) {
            throw IllegalStateException("Signaling client is not connected")
        }

        // The request id is generated locally so that the sent log line and the completed or
        // failed log line can be matched up.
        val requestId = ProtocolUuid.randomString()
        logDiagnostic { "[signaling] Sending IP geo lookup request $requestId for $ip" }
        try {
            val request =
                IpGeoLookupRequest
                    .newBuilder()
                    .setRequestId(ProtocolUuid.toMessage(requestId))
                    .setIp(ip)
                    .build()
            val response =
                ipGeoLookupStub.lookup(
                    request,
                    RpcCallOptions("ip geo lookup", closeConnectionOnTransportFailure = false),
                )
            // A response without a result logs OPERATION_STATUS_UNSPECIFIED and an empty error, so
            // the log line is always complete.
            logDiagnostic {
                "[signaling] IP geo lookup request $requestId completed (status=${if (response.hasResult()) {
                    response.result.status
                } else {
                    OperationStatus.OPERATION_STATUS_UNSPECIFIED
                }}, error=${if (response.hasResult()) response.result.message else ""})"
            }
            return response
        } catch (exception: Throwable) {
            logDiagnostic { "[signaling] IP geo lookup request $requestId failed: ${rootMessage(exception, "IP geo lookup failed")}" }
            // Rethrowing keeps the failure visible to the caller; the log entry above is only for
            // diagnostics.
            throw exception
        }
    }

    // All three arguments are checked before the connection state, so invalid input fails with
    // IllegalArgumentException even when offline. The challenge code is sent trimmed; the player
    // name is sent as given.
    suspend fun completeOAuthLoginChallenge(
        challengeCode: String?,
        playerUuid: UUID?,
        playerName: String?,
    ): OAuthLoginChallengeCompleteResponse {
        require(!challengeCode.isNullOrBlank()) { "Challenge code is required" }
        requireNotNull(playerUuid) { "Player UUID is required" }
        require(!playerName.isNullOrBlank()) { "Player name is required" }
        if (!isAuthenticated || !isOpen) {
            throw IllegalStateException("Signaling client is not connected")
        }

        // The backend response is returned unchanged; a non-OK outcome inside it is left to the
        // caller to interpret.
        return oauthLoginStub.complete(
            OAuthLoginChallengeCompleteRequest
                .newBuilder()
                .setChallengeCode(challengeCode.trim())
                .setPlayerUuid(ProtocolUuid.toMessage(playerUuid))
                .setPlayerName(playerName)
                .build(),
            RpcCallOptions("oauth login challenge completion", closeConnectionOnTransportFailure = false),
        )
    }

    // Converts the API-level request to its proto form; the conversion adds a fresh request id and
    // leaves out blank optional fields.
    suspend fun createVerificationChallenge(
        request: VerificationChallengeCreateRequest,
    ): VerificationChallengeCreateResponse {
        if (!isAuthenticated || !isOpen) {
            throw IllegalStateException("Signaling client is not connected")
        }
        return verificationChallengeStub.create(
            request.toProtoVerificationChallengeCreateRequest(),
            RpcCallOptions("verification challenge creation", closeConnectionOnTransportFailure = false),
        )
    }

    // The id is trimmed before the blank check, so "  " is rejected. Each call gets a new random
    // request id, so a retried cancel is a separate request.
    suspend fun cancelVerificationChallenge(challengeId: String): VerificationChallengeCancelResponse {
        val normalizedChallengeId = challengeId.trim()
        require(normalizedChallengeId.isNotBlank()) { "Challenge id is required" }
        if (!isAuthenticated || !isOpen) {
            throw IllegalStateException("Signaling client is not connected")
        }
        return verificationChallengeStub.cancel(
            VerificationChallengeCancelRequest
                .newBuilder()
                .setRequestId(ProtocolUuid.toMessage(ProtocolUuid.randomString()))
                .setChallengeId(ProtocolUuid.toMessage(normalizedChallengeId))
                .build(),
            RpcCallOptions("verification challenge cancellation", closeConnectionOnTransportFailure = false),
        )
    }

    // Checks run in a fixed order: request id, command, then authorization. Each early rejection
    // returns an already-completed Deferred with no consumed grants, and because beginInvocation
    // comes last, malformed requests never touch grant state.
    private fun handleServerConsoleExecuteRequest(
        request: ServerConsoleExecuteRequest,
    ): Deferred<ServerConsoleExecuteResponse> {
        val requestId = ProtocolUuid.parseOrNull(request.requestId)
        if (requestId == null) {
            logger.warn { "[signaling] Ignoring server console execute request with invalid request id: ${request.requestId}" }
            // An unparseable request id cannot be echoed back, and the response builder needs a
            // UUID, so a random one is used.
            return CompletableDeferred(
                buildServerConsoleExecuteResponse(
                    requestId = UUID.randomUUID(),
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = "Invalid console request id",
                    consumedGrantIds = emptyList(),
                    commandResult = null,
                ),
            )
        }

        // The trimmed command is the one authorized and executed, so the permit covers exactly the
        // text that runs.
        val command = request.command.trim()
        if (command.isBlank()) {
            return CompletableDeferred(
                buildServerConsoleExecuteResponse(
                    requestId = requestId,
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = "Console command is required",
                    consumedGrantIds = emptyList(),
                    commandResult = null,
                ),
            )
        }

        // beginInvocation checks the request's authorization against the console-execute action
        // and command, and may return null. A returned permit must later be either committed or
        // rolled back, which executeServerConsoleCommand does.
        val executionPermit =
            try {
                AuthorizationEvaluator(
                    request.authorization,
                    grantReservationState,
                ).beginInvocation(
                    RpcAction.RPC_ACTION_CONSOLE_EXECUTE,
                    ConsoleExecuteParams
                        .newBuilder()
                        .setCommand(command)
                        .build(),
                )
            } catch (exception: RpcAuthorizationException) {
                // Authorization refusals keep their own error code and message, so the backend
                // sees why the call was denied.
                return CompletableDeferred(
                    buildServerConsoleExecuteResponse(
                        requestId = requestId,
                        success = false,
                        errorCode = exception.errorCode(),
                        errorMessage = exception.message,
                        consumedGrantIds = emptyList(),
                        commandResult = null,
                    ),
                )
            } catch (exception: RuntimeException) {
                logger.error(exception) { "[signaling] Failed to validate server console execution request" }
                return CompletableDeferred(
                    buildServerConsoleExecuteResponse(
                        requestId = requestId,
                        success = false,
                        errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                        errorMessage = "Failed to validate console command",
                        consumedGrantIds = emptyList(),
                        commandResult = null,
                    ),
                )
            }

        // Execution runs in rpcScope, so closing the connection cancels it; the cancellation is
        // caught in executeServerConsoleCommand, which rolls the permit back.
        return rpcScope.async {
            executeServerConsoleCommand(
                permit = executionPermit,
                requestId = requestId,
                command = command,
            )
        }
    }

    // Unlike the other handlers, this one takes no authorization permit and always answers with a
    // decision rather than an error code.
    private fun handleServerVerificationChallengeValidateRequest(
        request: VerificationChallengeValidateRequest,
    ): Deferred<VerificationChallengeValidateResponse> {
        // A missing or invalid request id is replaced with a random one, so the response can
        // always be built.
        val requestId = ProtocolUuid.normalizeOrNull(request.requestId) ?: ProtocolUuid.randomString()
        // An invalid challenge id is answered as backend_unhandled without calling any validator
        // or recording an event.
        if (ProtocolUuid.normalizeOrNull(request.challengeId) == null) {
            return CompletableDeferred(
                buildVerificationChallengeValidateResponse(
                    requestId = requestId,
                    success = false,
                    code = "backend_unhandled",
                    message = "Backend did not handle your request.",
                ),
            )
        }

        // startedAtMillis is taken before validation, so latencyMs in the recorded event covers
        // the validator and any timeout wait.
        return rpcScope.async {
            val startedAtMillis = System.currentTimeMillis()
            try {
                val result =
                    withTimeout(SERVER_VERIFICATION_VALIDATE_TIMEOUT_MS) {
                        verifyChallenge(request)
                    }
                // Each risk flag is sent only when the request carries a risk block; otherwise it
                // becomes null, not the proto default false.
                connectionManager.recordOperationalEvent(
                    "verification",
                    "challenge.validated",
                    if (result.success()) "accepted" else "rejected",
                    request.pluginId,
                    request.correlationId,
                    ProtocolUuid.normalizeOrNull(request.challengeId),
                    decisionCode = result.code(),
                    decisionMessage = result.message(),
                    hcaptchaPassed = request.risk.hcaptchaPassed.takeIf { request.hasRisk() },
                    mobile = request.risk.mobile.takeIf { request.hasRisk() },
                    proxy = request.risk.proxy.takeIf { request.hasRisk() },
                    hosting = request.risk.hosting.takeIf { request.hasRisk() },
                    latencyMs = System.currentTimeMillis() - startedAtMillis,
                )
                buildVerificationChallengeValidateResponse(
                    requestId = requestId,
                    success = result.success(),
                    code = result.code(),
                    message = result.message(),
                )
            } catch (exception: Throwable) {
                // Catches every failure, including the timeout, records a rejected event with the
                // same risk fields, and answers backend_unhandled, so the backend always gets a
                // decision.
                logger.warn(exception) { "[signaling] Verification challenge validation failed" }
                connectionManager.recordOperationalEvent(
                    "verification",
                    "challenge.validated",
                    "rejected",
                    request.pluginId,
                    request.correlationId,
                    ProtocolUuid.normalizeOrNull(request.challengeId),
                    decisionCode = "backend_unhandled",
                    decisionMessage = "Backend did not handle your request.",
                    hcaptchaPassed = request.risk.hcaptchaPassed.takeIf { request.hasRisk() },
                    mobile = request.risk.mobile.takeIf { request.hasRisk() },
                    proxy = request.risk.proxy.takeIf { request.hasRisk() },
                    hosting = request.risk.hosting.takeIf { request.hasRisk() },
                    latencyMs = System.currentTimeMillis() - startedAtMillis,
                )
                buildVerificationChallengeValidateResponse(
                    requestId = requestId,
                    success = false,
                    code = "backend_unhandled",
                    message = "Backend did not handle your request.",
                )
            }
        }
    }

    // Follows the same steps as the console handler: request id, username, authorization, then the
    // timed lookup in rpcScope.
    private fun handleServerLuckPermsResolveRequest(
        request: ServerLuckPermsResolveRequest,
    ): Deferred<ServerLuckPermsResolveResponse> {
        val requestId = ProtocolUuid.parseOrNull(request.requestId)
        if (requestId == null) {
            logger.warn { "[signaling] Ignoring LuckPerms resolve request with invalid request id: ${request.requestId}" }
            return CompletableDeferred(
                buildServerLuckPermsResolveResponse(
                    requestId = UUID.randomUUID(),
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = "Invalid LuckPerms resolve request id",
                    consumedGrantIds = emptyList(),
                    lookup = null,
                ),
            )
        }

        val username = request.username.trim()
        if (username.isBlank()) {
            return CompletableDeferred(
                buildServerLuckPermsResolveResponse(
                    requestId = requestId,
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = "LuckPerms username is required",
                    consumedGrantIds = emptyList(),
                    lookup = null,
                ),
            )
        }

        // The whole request is given to beginInvocation, so authorization sees the username
        // exactly as the backend sent it.
        val executionPermit =
            try {
                AuthorizationEvaluator(
                    request.authorization,
                    grantReservationState,
                ).beginInvocation(
                    RpcAction.RPC_ACTION_LUCKPERMS_LOOKUP,
                    request,
                )
            } catch (exception: RpcAuthorizationException) {
                return CompletableDeferred(
                    buildServerLuckPermsResolveResponse(
                        requestId = requestId,
                        success = false,
                        errorCode = exception.errorCode(),
                        errorMessage = exception.message,
                        consumedGrantIds = emptyList(),
                        lookup = null,
                    ),
                )
            } catch (exception: RuntimeException) {
                logger.error(exception) { "[signaling] Failed to validate LuckPerms resolve request" }
                return CompletableDeferred(
                    buildServerLuckPermsResolveResponse(
                        requestId = requestId,
                        success = false,
                        errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                        errorMessage = "Failed to validate LuckPerms username",
                        consumedGrantIds = emptyList(),
                        lookup = null,
                    ),
                )
            }

        // The trimmed username, not the raw field, is what the lookup receives.
        return rpcScope.async {
            executeServerLuckPermsResolve(
                permit = executionPermit,
                requestId = requestId,
                username = username,
            )
        }
    }

    // Accepts a username or a UUID target. A target that is missing, blank or unparseable is
    // rejected before any grant is reserved.
    private fun handleServerLuckPermsSnapshotRequest(
        request: ServerLuckPermsSnapshotRequest,
    ): Deferred<ServerLuckPermsSnapshotResponse> {
        val requestId = ProtocolUuid.parseOrNull(request.requestId)
        if (requestId == null) {
            logger.warn { "[signaling] Ignoring LuckPerms snapshot request with invalid request id: ${request.requestId}" }
            return CompletableDeferred(
                buildServerLuckPermsSnapshotResponse(
                    requestId = UUID.randomUUID(),
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = "Invalid LuckPerms snapshot request id",
                    consumedGrantIds = emptyList(),
                    result = null,
                ),
            )
        }

        // Both when expressions must cover every TargetCase constant, so a new case added to the
        // oneof will not compile until it is handled here.
        val username =
            when (request.targetCase) {
                ServerLuckPermsSnapshotRequest.TargetCase.USERNAME -> request.username.trim()
                ServerLuckPermsSnapshotRequest.TargetCase.UUID -> ""
                ServerLuckPermsSnapshotRequest.TargetCase.TARGET_NOT_SET -> ""
            }
        val uuidValue =
            when (request.targetCase) {
                ServerLuckPermsSnapshotRequest.TargetCase.UUID -> ProtocolUuid.normalizeOrNull(request.uuid) ?: ""
                ServerLuckPermsSnapshotRequest.TargetCase.USERNAME -> ""
                ServerLuckPermsSnapshotRequest.TargetCase.TARGET_NOT_SET -> ""
            }
        // Rejects the request when both values are blank. For example, a UUID target whose value
        // does not normalize gives "" for both and lands here; each case fills at most one value,
        // so both being set cannot occur.
        if (username.isBlank() == uuidValue.isBlank()) {
            return CompletableDeferred(
                buildServerLuckPermsSnapshotResponse(
                    requestId = requestId,
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = "Exactly one LuckPerms username or uuid is required",
                    consumedGrantIds = emptyList(),
                    result = null,
                ),
            )
        }
        // The normalized string is parsed again into a UUID. If that parse fails, the request is
        // answered with its own error instead of falling back to the username.
        val userUuid =
            if (uuidValue.isNotBlank()) {
                ProtocolUuid.parseOrNull(uuidValue)
                    ?: return CompletableDeferred(
                        buildServerLuckPermsSnapshotResponse(
                            requestId = requestId,
                            success = false,
                            errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                            errorMessage = "Invalid LuckPerms user uuid",
                            consumedGrantIds = emptyList(),
                            result = null,
                        ),
                    )
            } else {
                null
            }

        // Uses the same LuckPerms lookup action as the resolve handler, so both operations are
        // authorized by the same grant rules.
        val executionPermit =
            try {
                AuthorizationEvaluator(
                    request.authorization,
                    grantReservationState,
                ).beginInvocation(
                    RpcAction.RPC_ACTION_LUCKPERMS_LOOKUP,
                    request,
                )
            } catch (exception: RpcAuthorizationException) {
                return CompletableDeferred(
                    buildServerLuckPermsSnapshotResponse(
                        requestId = requestId,
                        success = false,
                        errorCode = exception.errorCode(),
                        errorMessage = exception.message,
                        consumedGrantIds = emptyList(),
                        result = null,
                    ),
                )
            } catch (exception: RuntimeException) {
                logger.error(exception) { "[signaling] Failed to validate LuckPerms snapshot request" }
                return CompletableDeferred(
                    buildServerLuckPermsSnapshotResponse(
                        requestId = requestId,
                        success = false,
                        errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                        errorMessage = "Failed to validate LuckPerms snapshot lookup",
                        consumedGrantIds = emptyList(),
                        result = null,
                    ),
                )
            }

        // Exactly one of userUuid and username is meaningful here; the executor prefers the UUID
        // when it is set.
        return rpcScope.async {
            executeServerLuckPermsSnapshot(
                permit = executionPermit,
                requestId = requestId,
                userUuid = userUuid,
                username = username,
            )
        }
    }

    // The grant is consumed once the executor has answered, whatever the command's own outcome,
    // as the dispatcher does for browser calls; a failure or the 30 s timeout rolls it back.
    private suspend fun executeServerConsoleCommand(
        permit: AuthorizationEvaluator.InvocationPermit?,
        requestId: UUID,
        command: String,
    ): ServerConsoleExecuteResponse {
        // withTimeout throws a TimeoutCancellationException, which is an Exception, so an expired
        // command takes the rollback path below.
        val result =
            try {
                withTimeout(SERVER_CONSOLE_EXECUTE_TIMEOUT_MS) { connectionManager.executeConsoleCommand(command) }
            } catch (exception: Exception) {
                permit?.rollback()
                logger.warn(exception) { "[signaling] Server console command failed" }
                return buildServerConsoleExecuteResponse(
                    requestId = requestId,
                    success = false,
                    errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                    errorMessage = rootMessage(exception, "Console command failed"),
                    consumedGrantIds = emptyList(),
                    commandResult = null,
                )
            }
        // Success follows the executor's outcome status. The grant is committed even when success
        // is false, since only exceptions roll it back.
        val success = isMutationOk(result.result)
        return buildServerConsoleExecuteResponse(
            requestId = requestId,
            success = success,
            errorCode = if (success) ErrorCode.ERROR_CODE_UNSPECIFIED else ErrorCode.ERROR_CODE_INTERNAL,
            errorMessage = result.result.message,
            consumedGrantIds = listOfNotNull(permit?.commitGrantId()),
            commandResult = result.commandResult,
        )
    }

    // The permit is committed only after the lookup returns within 10 s. Any exception, including
    // the timeout or cancellation by onClose, rolls it back and reports the root cause.
    private suspend fun executeServerLuckPermsResolve(
        permit: AuthorizationEvaluator.InvocationPermit?,
        requestId: UUID,
        username: String,
    ): ServerLuckPermsResolveResponse =
        try {
            // An answer from the lookup counts as success, whatever it contains.
            val lookup = withTimeout(SERVER_LUCKPERMS_LOOKUP_TIMEOUT_MS) { connectionManager.lookupLuckPermsUser(username) }
            buildServerLuckPermsResolveResponse(
                requestId = requestId,
                success = true,
                errorCode = ErrorCode.ERROR_CODE_UNSPECIFIED,
                errorMessage = null,
                consumedGrantIds = listOfNotNull(permit?.commitGrantId()),
                lookup = lookup,
            )
        } catch (exception: Exception) {
            permit?.rollback()
            logger.warn(exception) { "[signaling] LuckPerms resolve failed" }
            buildServerLuckPermsResolveResponse(
                requestId = requestId,
                success = false,
                errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                errorMessage = rootMessage(exception, "LuckPerms lookup failed"),
                consumedGrantIds = emptyList(),
                lookup = null,
            )
        }

    // Commits and rolls back like the resolve executor, under the same 10 s limit.
    private suspend fun executeServerLuckPermsSnapshot(
        permit: AuthorizationEvaluator.InvocationPermit?,
        requestId: UUID,
        userUuid: UUID?,
        username: String,
    ): ServerLuckPermsSnapshotResponse =
        try {
            val snapshot =
                withTimeout(SERVER_LUCKPERMS_LOOKUP_TIMEOUT_MS) {
                    // The overload is chosen by which target the handler parsed; a non-null UUID
                    // always wins.
                    if (userUuid != null) {
                        connectionManager.lookupResolvedLuckPermsUser(userUuid)
                    } else {
                        connectionManager.lookupResolvedLuckPermsUser(username)
                    }
                }
            buildServerLuckPermsSnapshotResponse(
                requestId = requestId,
                success = true,
                errorCode = ErrorCode.ERROR_CODE_UNSPECIFIED,
                errorMessage = null,
                consumedGrantIds = listOfNotNull(permit?.commitGrantId()),
                result = snapshot,
            )
        } catch (exception: Exception) {
            permit?.rollback()
            logger.warn(exception) { "[signaling] LuckPerms snapshot failed" }
            buildServerLuckPermsSnapshotResponse(
                requestId = requestId,
                success = false,
                errorCode = ErrorCode.ERROR_CODE_INTERNAL,
                errorMessage = rootMessage(exception, "LuckPerms lookup failed"),
                consumedGrantIds = emptyList(),
                result = null,
            )
        }

    // Plug-in validators are plain blocking calls; running them interruptibly lets the caller's
    // 15 s timeout end one that hangs.
    private suspend fun verifyChallenge(request: VerificationChallengeValidateRequest): VerificationChallengeValidationResult =
        runInterruptible(Dispatchers.IO) { connectionManager.validateVerificationChallenge(request) }

    // Shared by every path of the console handler. A null grant list is treated as empty, and each
    // id goes through ProtocolUuid.toMessage.
    internal fun buildServerConsoleExecuteResponse(
        requestId: UUID,
        success: Boolean,
        errorCode: ErrorCode,
        errorMessage: String?,
        consumedGrantIds: List<String>?,
        commandResult: ConsoleCommandResult?,
    ): ServerConsoleExecuteResponse {
        val response =
            ServerConsoleExecuteResponse
                .newBuilder()
                .setRequestId(ProtocolUuid.toMessage(requestId))
                .setResult(
                    ProtoMetadata.operation(
                        success = success,
                        errorCode = errorCode,
                        message = errorMessage,
                    ),
                ).addAllConsumedGrantIds(
                    (consumedGrantIds ?: emptyList()).map { grantId ->
                        ProtocolUuid.toMessage(grantId)
                    },
                )
        // The command result is set only when present, because protobuf builders reject null
        // values.
        if (commandResult != null) {
            response.setCommandResult(commandResult)
        }
        return response.build()
    }

    // Same shape as the console builder, with an optional lookup payload instead of a command
    // result.
    internal fun buildServerLuckPermsResolveResponse(
        requestId: UUID,
        success: Boolean,
        errorCode: ErrorCode,
        errorMessage: String?,
        consumedGrantIds: List<String>?,
        lookup: LuckPermsLookupResult?,
    ): ServerLuckPermsResolveResponse {
        val response =
            ServerLuckPermsResolveResponse
                .newBuilder()
                .setRequestId(ProtocolUuid.toMessage(requestId))
                .setResult(
                    ProtoMetadata.operation(
                        success = success,
                        errorCode = errorCode,
                        message = errorMessage,
                    ),
                ).addAllConsumedGrantIds(
                    (consumedGrantIds ?: emptyList()).map { grantId ->
                        ProtocolUuid.toMessage(grantId)
                    },
                )
        // Failed lookups pass null, so the response carries no lookup field.
        if (lookup != null) {
            response.setLookup(lookup)
        }
        return response.build()
    }

    // Same pattern again; the resolved-user result goes into the snapshot field.
    internal fun buildServerLuckPermsSnapshotResponse(
        requestId: UUID,
        success: Boolean,
        errorCode: ErrorCode,
        errorMessage: String?,
        consumedGrantIds: List<String>?,
        result: LuckPermsResolvedUserResult?,
    ): ServerLuckPermsSnapshotResponse {
        val response =
            ServerLuckPermsSnapshotResponse
                .newBuilder()
                .setRequestId(ProtocolUuid.toMessage(requestId))
                .setResult(
                    ProtoMetadata.operation(
                        success = success,
                        errorCode = errorCode,
                        message = errorMessage,
                    ),
                ).addAllConsumedGrantIds(
                    (consumedGrantIds ?: emptyList()).map { grantId ->
                        ProtocolUuid.toMessage(grantId)
                    },
                )
        if (result != null) {
            response.setSnapshot(result)
        }
        return response.build()
    }

    // Blank codes and messages are replaced with defaults that depend on success, so every
    // decision carries both.
    private fun buildVerificationChallengeValidateResponse(
        requestId: String,
        success: Boolean,
        code: String?,
        message: String?,
    ): VerificationChallengeValidateResponse {
        // For example, success=true with code null gives "accepted", and success=false with code "
        // denied " gives "denied".
        val normalizedCode = code?.trim()?.takeIf { value -> value.isNotBlank() } ?: if (success) "accepted" else "backend_unhandled"
        val normalizedMessage =
            message?.trim()?.takeIf { value -> value.isNotBlank() } ?: if (success) {
                "Verification accepted"
            } else {
                "Backend did not handle your request."
            }
        // The operation result is always OK, meaning the request was handled; the verdict itself
        // travels only in the decision's success flag.
        return VerificationChallengeValidateResponse
            .newBuilder()
            .setRequestId(ProtocolUuid.toMessage(requestId))
            .setResult(ProtoMetadata.operation(success = true, errorCode = null))
            .setDecision(
                VerificationValidationDecision
                    .newBuilder()
                    .setSuccess(success)
                    .setCode(normalizedCode)
                    .setMessage(normalizedMessage)
                    .build(),
            ).build()
    }

    // Builds a fresh request id for each conversion. Plugin id and title are trimmed and always
    // set; the other strings are optional.
    private fun VerificationChallengeCreateRequest.toProtoVerificationChallengeCreateRequest(): com.fendarel.agent.proto.VerificationChallengeCreateRequest {
        val request =
            com.fendarel.agent.proto.VerificationChallengeCreateRequest
                .newBuilder()
                .setRequestId(ProtocolUuid.toMessage(ProtocolUuid.randomString()))
                .setPluginId(pluginId().trim())
                .setTitle(title().trim())
                .setExpiresInSeconds(expiresInSeconds())
                .addAllFields(fields().map { field -> field.toProtoVerificationFieldSpec() })
                .putAllMetadata(metadata())
        // Each optional string is trimmed and set only when non-blank, so a description of "  " is
        // left out rather than sent empty.
        playerUuid()?.trim()?.takeIf(String::isNotBlank)?.let { uuid -> request.setPlayerUuid(ProtocolUuid.toMessage(uuid)) }
        playerName()?.trim()?.takeIf(String::isNotBlank)?.let(request::setPlayerName)
        description()?.trim()?.takeIf(String::isNotBlank)?.let(request::setDescription)
        submitButtonLabel()?.trim()?.takeIf(String::isNotBlank)?.let(request::setSubmitButtonLabel)
        correlationId()?.trim()?.takeIf(String::isNotBlank)?.let(request::setCorrelationId)
        return request.build()
    }

    // Field id, label and option values are copied without trimming; only the type is mapped to
    // its proto enum.
    private fun VerificationFieldSpec.toProtoVerificationFieldSpec(): com.fendarel.agent.proto.VerificationFieldSpec {
        val field =
            com.fendarel.agent.proto.VerificationFieldSpec
                .newBuilder()
                .setId(id())
                .setType(type().toProtoVerificationFieldType())
                .setLabel(label())
                .setRequired(required())
                .addAllOptions(
                    options().map { option ->
                        com.fendarel.agent.proto.VerificationFieldOption
                            .newBuilder()
                            .setValue(option.value())
                            .setLabel(option.label())
                            .build()
                    },
                )
        // Optional values are set only when non-null, leaving the proto fields unset otherwise.
        description()?.let(field::setDescription)
        placeholder()?.let(field::setPlaceholder)
        minLength()?.let(field::setMinLength)
        maxLength()?.let(field::setMaxLength)
        min()?.let(field::setMin)
        max()?.let(field::setMax)
        return field.build()
    }

    // The when must cover every API constant, so adding a field type to the API breaks compilation
    // until it is mapped here.
    private fun com.fendarel.agent.api.verification.VerificationFieldType.toProtoVerificationFieldType(): VerificationFieldType =
        when (this) {
            com.fendarel.agent.api.verification.VerificationFieldType.TEXT -> VerificationFieldType.VERIFICATION_FIELD_TYPE_TEXT
            com.fendarel.agent.api.verification.VerificationFieldType.NUMBER -> VerificationFieldType.VERIFICATION_FIELD_TYPE_NUMBER
            com.fendarel.agent.api.verification.VerificationFieldType.SELECT -> VerificationFieldType.VERIFICATION_FIELD_TYPE_SELECT
            com.fendarel.agent.api.verification.VerificationFieldType.CHECKBOX -> VerificationFieldType.VERIFICATION_FIELD_TYPE_CHECKBOX
        }

    // Same lazy logging as logConnectionLifecycle, but controlled by isDebugInformation; used for
    // IP geo lookups.
    private fun logDiagnostic(message: () -> Any?) {
        if (fendaRelConfig.isDebugInformation) {
            logger.info(message)
        } else {
            logger.debug(message)
        }
    }

    // Teardown order matters: CLOSED is set first so a pending authentication coroutine drops its
    // result, and signalingStream is cleared so later sends are skipped. The RPC peer is closed
    // and the scope cancelled last, ending timers and in-flight handlers.
    override fun onClose(
        code: Int,
        reason: String?,
        remote: Boolean,
    ) {
        val closeReason = reason?.takeIf(String::isNotBlank) ?: "no reason provided"
        // A close before this client authenticated, while the manager has never seen any session
        // authenticated, is logged as a warning; ordinary closes use connection-lifecycle logging.
        if (!connectionManager.signalingAuthenticatedOnce && !isAuthenticated) {
            logger.warn { "[signaling] Initial connection closed before authentication: $closeReason (code: $code)" }
        } else {
            logConnectionLifecycle { "[signaling] Connection closed: $closeReason (code: $code)" }
        }
        transitionLifecycleState(SignalingLifecycleState.CLOSED)
        isAuthenticated = false
        signalingStream = null
        // The exception passed here is the one the peer is given when the connection closes.
        rpcPeer.close(IllegalStateException("Signaling connection closed"))
        // Cancels the telemetry loop and any running handler coroutines; handlers roll back their
        // permits when the cancellation reaches their catch blocks.
        rpcScope.cancel()
    }

    // A send after the socket closed is common during teardown, so it is logged at debug; other
    // errors are logged in full.
    override fun onError(ex: Exception?) {
        if (ex is WebsocketNotConnectedException) {
            logger.debug { "[signaling] WebSocket closed before an outbound frame could be sent" }
            return
        }

        logger.error(ex) { "[signaling] WebSocket error" }
    }

    // The ids are normalized before sending, so an invalid id throws to the caller.
    // closeIfUnavailable is true, so a missing stream closes the whole socket.
    override fun notifyPeerConnected(
        sessionId: String,
        attemptId: String,
    ) {
        sendSignalingStreamMessage(
            message =
                AgentSignalingClientMessage
                    .newBuilder()
                    .setPeerConnected(
                        PeerConnected
                            .newBuilder()
                            .setSessionId(ProtocolUuid.toMessage(normalizeRequiredUuid(sessionId, "peer session id")))
                            .setAttemptId(ProtocolUuid.toMessage(normalizeRequiredUuid(attemptId, "peer attempt id")))
                            .build(),
                    ).build(),
            description = "peer connected",
            closeIfUnavailable = true,
        )
    }

    // Mirrors notifyPeerConnected, including the validation of both ids and closing the socket
    // when the stream is gone.
    override fun notifyPeerDisconnected(
        sessionId: String,
        attemptId: String,
    ) {
        sendSignalingStreamMessage(
            message =
                AgentSignalingClientMessage
                    .newBuilder()
                    .setPeerDisconnected(
                        PeerDisconnected
                            .newBuilder()
                            .setSessionId(ProtocolUuid.toMessage(normalizeRequiredUuid(sessionId, "peer session id")))
                            .setAttemptId(ProtocolUuid.toMessage(normalizeRequiredUuid(attemptId, "peer attempt id")))
                            .build(),
                    ).build(),
            description = "peer disconnected",
            closeIfUnavailable = true,
        )
    }

    // A null SDP is sent as an empty string by buildAnswerMessage, and both ids are validated
    // there.
    override fun sendAnswer(
        sessionId: String,
        attemptId: String,
        sdp: String?,
    ) {
        sendSignalingStreamMessage(
            buildAnswerMessage(sessionId, attemptId, sdp),
            description = "answer",
            closeIfUnavailable = true,
        )
    }

    // Null candidate and mid strings become empty strings; the line index is passed as given.
    override fun sendIceCandidate(
        sessionId: String,
        attemptId: String,
        candidateSdp: String?,
        sdpMid: String?,
        sdpMlineIndex: Int,
    ) {
        sendSignalingStreamMessage(
            buildIceCandidateMessage(sessionId, attemptId, candidateSdp, sdpMid, sdpMlineIndex),
            description = "ICE candidate",
            closeIfUnavailable = true,
        )
    }

    // Starts a normal close and returns without waiting; close errors are only logged, since the
    // caller wants the socket gone either way.
    fun closeWebSocket() {
        try {
            close()
        } catch (exception: Exception) {
            logger.debug(exception) { "[signaling] Error closing WebSocket" }
        }
    }

    // Waits for the close to finish. An already closed socket returns at once.
    fun closeWebSocketBlocking() {
        if (isClosed) {
            return
        }

        try {
            closeBlocking()
        } catch (exception: InterruptedException) {
            // The interrupt flag is restored so the caller's thread still sees the interruption.
            Thread.currentThread().interrupt()
            logger.debug(exception) { "[signaling] Interrupted while closing WebSocket" }
        } catch (exception: Exception) {
            logger.debug(exception) { "[signaling] Error closing WebSocket" }
        }
    }

    // Used when the agent shuts down; closeConnection ends the connection with the abnormal-close
    // code instead of going through close().
    fun terminateWebSocket() {
        if (isClosed) {
            return
        }

        try {
            // onClose still runs afterwards and performs the usual teardown.
            closeConnection(CloseFrame.ABNORMAL_CLOSE, "Agent shutdown")
        } catch (exception: Exception) {
            logger.debug(exception) { "[signaling] Error terminating WebSocket" }
        }
    }

    // Returns whether the message was handed to the stream. closeIfUnavailable chooses between
    // skipping quietly, as for pong, and dropping the connection, as for peer signals.
    private fun sendSignalingStreamMessage(
        message: AgentSignalingClientMessage,
        description: String,
        closeIfUnavailable: Boolean,
    ): Boolean {
        // The volatile field is read once, so a concurrent onClose that clears it cannot change
        // the stream between the null check and the send.
        val stream = signalingStream
        if (stream == null) {
            logger.debug { "[signaling] Skipping $description because the signaling stream is not open" }
            if (closeIfUnavailable) {
                closeWebSocket()
            }
            return false
        }

        // A false result from the stream is handled the same way as a missing stream.
        val sent = stream.send(message)
        if (!sent && closeIfUnavailable) {
            closeWebSocket()
        }
        return sent
    }

    // A plain volatile write; the state order is set only by where each call site runs.
    private fun transitionLifecycleState(nextState: SignalingLifecycleState) {
        lifecycleState = nextState
    }

    // Initialised after the constructor's other members, so trySend must not run before
    // construction completes.
    private val sendLock = Any()

    // Used by rpcPeer for every outbound frame. Returns false instead of throwing when the socket
    // is gone.
    private fun trySend(
        payload: ByteArray,
        description: String,
        closeIfUnavailable: Boolean,
    ): Boolean {
        // The socket can still close between this check and send, which is why the catch below
        // exists.
        if (!isOpen) {
            logger.debug { "[signaling] Skipping $description because the WebSocket is no longer open" }
            if (closeIfUnavailable) {
                closeWebSocket()
            }
            return false
        }

        return try {
            // Frames are sent from many call threads, and the permessage-deflate compressor is
            // shared by the connection, so one frame is compressed and queued at a time.
            synchronized(sendLock) { send(payload) }
            true
        } catch (exception: WebsocketNotConnectedException) {
            logger.debug { "[signaling] Failed to send $description because the WebSocket closed before the frame was queued" }
            if (closeIfUnavailable) {
                closeWebSocket()
            }
            false
        }
    }

    // The timeouts bound the handler calls: console commands 30 s, LuckPerms lookups 10 s, and
    // telemetry runs every 60 s.
    companion object {
        /**
         * Header name used on the WebSocket upgrade request to carry the agent key.
         */
        private const val AGENT_KEY_HEADER = "x-fendarel-agent-key"
        private val logger = KotlinLogging.logger {}
        /**
         * These are plain vals because TimeUnit conversion is a function call, which rules out
         * const.
         */
        private val SERVER_CONSOLE_EXECUTE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30)
        private val SERVER_LUCKPERMS_LOOKUP_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10)

        // Max plugin verification validation wait
        private val SERVER_VERIFICATION_VALIDATE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15)

        private val TELEMETRY_PUBLISH_INTERVAL_MS = TimeUnit.SECONDS.toMillis(60)

        /**
         * A new draft is built for each client so the deflate extension state is not shared
         * between connections.
         */
        internal fun createSignalingDraft(): Draft_6455 =
            Draft_6455(
                listOf(
                    PerMessageDeflateExtension().apply {
                        // A threshold of 0 means payloads of every size are compressed.
                        setThreshold(0)
                    },
                ),
            )

        /**
         * Throws for values that are not valid UUIDs; fieldName names the field in that error.
         */
        internal fun normalizeRequiredUuid(
            rawValue: String,
            fieldName: String?,
        ): String = ProtocolUuid.normalizeRequired(rawValue, fieldName)

        /**
         * Public so other classes can build the same answer envelope; the ids are validated in
         * buildSignalMessage.
         */
        fun buildAnswerMessage(
            sessionId: String,
            attemptId: String,
            sdp: String?,
        ): AgentSignalingClientMessage =
            buildSignalMessage(
                sessionId = sessionId,
                attemptId = attemptId,
                data =
                    SignalData
                        .newBuilder()
                        .setAnswer(
                            SignalAnswer
                                .newBuilder()
                                .setSdp(sdp.orEmpty())
                                .build(),
                        ).build(),
            )

        /**
         * Null strings become empty strings, because protobuf setters reject null.
         */
        fun buildIceCandidateMessage(
            sessionId: String,
            attemptId: String,
            candidateSdp: String?,
            sdpMid: String?,
            sdpMlineIndex: Int,
        ): AgentSignalingClientMessage =
            buildSignalMessage(
                sessionId = sessionId,
                attemptId = attemptId,
                data =
                    SignalData
                        .newBuilder()
                        .setIceCandidate(
                            SignalIceCandidate
                                .newBuilder()
                                .setCandidate(candidateSdp.orEmpty())
                                .setSdpMid(sdpMid.orEmpty())
                                .setSdpMlineIndex(sdpMlineIndex)
                                .build(),
                        ).build(),
            )

        /**
         * Session and attempt ids are normalized before building, so malformed ids fail here with
         * an exception. data must be non-null, because the protobuf setter rejects null.
         */
        internal fun buildSignalMessage(
            sessionId: String,
            attemptId: String,
            data: SignalData?,
        ): AgentSignalingClientMessage {
            val normalizedSessionId = normalizeRequiredUuid(sessionId, "signaling session id")
            val normalizedAttemptId = normalizeRequiredUuid(attemptId, "signaling attempt id")
            return AgentSignalingClientMessage
                .newBuilder()
                .setSignal(
                    Signal
                        .newBuilder()
                        .setAttemptId(ProtocolUuid.toMessage(normalizedAttemptId))
                        .setSessionId(ProtocolUuid.toMessage(normalizedSessionId))
                        .setData(data)
                        .build(),
                ).build()
        }

        /**
         * Only an outcome with status OK counts as success; null and every other status, including
         * UNSPECIFIED, give false.
         */
        internal fun isMutationOk(result: OperationOutcome?): Boolean = result != null && result.status == OperationStatus.OPERATION_STATUS_OK

        /**
         * Returns the message of the deepest cause, not of the outer exception. For example, a
         * wrapper around an exception with message "reset" yields "reset", and if that deepest
         * message is blank or null the fallback is returned.
         */
        internal fun rootMessage(
            throwable: Throwable?,
            fallback: String?,
        ): String? {
            var cause = throwable
            // The identity check stops the walk at an exception that lists itself as its cause.
            while (cause?.cause != null && cause.cause !== cause) {
                cause = cause.cause
            }
            return cause?.message?.takeIf(String::isNotBlank) ?: fallback
        }
    }
}
