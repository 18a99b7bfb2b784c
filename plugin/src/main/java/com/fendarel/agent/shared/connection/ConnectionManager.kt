/*
 * Keeps one signaling websocket connection alive for the agent and sends plugin requests (IP
 * lookups, OAuth completion, verification challenges) over it. start creates a single-threaded
 * scheduler, installs the public API provider and calls connect. connect sets up the realtime
 * transport once, then builds a SignalingClient whose close or error callbacks call
 * scheduleReconnect, with the delay taken from ReconnectBackoff. Fields that change when
 * connecting, reconnecting or stopping are switched under `lock`, and stop and disableTransport
 * detach the client, registry and scheduler before shutting them down outside the lock. A
 * LinkageError while connecting turns transport off, and nothing in this class turns it back on.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.api.FendaRelApi
import com.fendarel.agent.api.verification.VerificationChallengeCreateRequest
import com.fendarel.agent.api.verification.VerificationChallengeValidationResult
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.IpGeoLookupResponse
import com.fendarel.agent.proto.LuckPermsLookupResult
import com.fendarel.agent.proto.LuckPermsResolvedUserResult
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponse
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.PlayerInfo
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.VerificationChallengeCancelResponse
import com.fendarel.agent.proto.VerificationChallengeCreateResponse
import com.fendarel.agent.proto.VerificationChallengeValidateRequest
import com.fendarel.agent.shared.FendaRelApiImpl
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.console.ConsoleCommandExecutor
import com.fendarel.agent.shared.handler.LuckPermsResolver
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.shared.util.FendaRelThreads
import com.fendarel.agent.shared.verification.VerificationChallengeRegistry

import io.github.oshai.kotlinlogging.KotlinLogging

import java.net.URI
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import java.util.function.Supplier
import java.util.logging.Level
import java.util.logging.Logger

import kotlinx.coroutines.withTimeout

import tel.schich.libdatachannel.LibDataChannelArchDetect

/**
 * Holds connection state for one agent instance; the request methods further down read `client`
 * without taking `lock`, so they see whichever client is current at that moment.
 */
class ConnectionManager(
    val config: FendaRelConfig
) {
    companion object {
        val logger = KotlinLogging.logger {}

        /**
         * Delays in milliseconds, passed to ReconnectBackoff as its starting and maximum wait.
         */
        private const val INITIAL_RECONNECT_DELAY = 500L
        private const val MAX_RECONNECT_DELAY = 60_000L
        /**
         * The same logger name is used for both Log4j and java.util.logging, so the library's
         * output follows debugConnectionLogs whichever backend is active.
         */
        private const val LIBDATACHANNEL_LOGGER_NAME = "tel.schich.libdatachannel.LibDataChannel"
        val LIBDATACHANNEL_JUL_LOGGER: Logger = Logger.getLogger(LIBDATACHANNEL_LOGGER_NAME)

        /**
         * Used whenever setLuckPermsResolver receives null, so luckPermsResolver is never null.
         */
        internal fun unavailableLuckPermsResolver(): LuckPermsResolver = UnavailableLuckPermsResolver()
        /**
         * Used by the reconnect task and by shutdown to drop a detached client's websocket.
         */
        internal fun closeClient(client: SignalingClient) {
            client.terminateWebSocket()
        }

        // Log4j is looked up reflectively because it may not be present on every platform.
        internal fun configureLog4jLoggerLevel(levelName: String) {
            // The level is read as a static field by name ("INFO" or "OFF"), and setLevel is
            // static, so both reflective calls pass null as the receiver.
            runCatching {
                val levelClass = Class.forName("org.apache.logging.log4j.Level")
                val configuratorClass = Class.forName("org.apache.logging.log4j.core.config.Configurator")
                val level = levelClass.getField(levelName).get(null)
                configuratorClass.getMethod("setLevel", String::class.java, levelClass)
                    .invoke(null, LIBDATACHANNEL_LOGGER_NAME, level)
            }.onFailure {
                // Only lookup, linkage and security failures mean Log4j is absent or blocked and
                // are ignored; any other exception is rethrown to the caller.
                if (it !is ReflectiveOperationException && it !is LinkageError && it !is SecurityException) {
                    throw it
                }
            }
        }
    }

    /**
     * Guards running, transportAvailable, client, reconnectFuture, scheduler, peerSessionRegistry
     * and realtimeTransportInitialized during lifecycle changes.
     */
    val lock = Any()
    /**
     * Copy-on-write lets onPeerDisconnect iterate while listeners are added or while stop clears
     * the list.
     */
    val disconnectListeners: MutableList<Consumer<String?>> = CopyOnWriteArrayList()
    /**
     * The same instance is handed to the peer session registry and to every SignalingClient, so
     * they share one reservation state.
     */
    val grantReservationState: AuthorizationEvaluator.GrantReservationState = AuthorizationEvaluator.GrantReservationState()

    @Volatile
    internal var serverInfoSupplier: Supplier<ServerInfo?> = Supplier { null }
    @Volatile
    internal var publicStatusPlayerSupplier: Supplier<List<PlayerInfo>> = Supplier { emptyList() }

    /**
     * The registry reads this and streamManager through lambdas, so values assigned after the
     * registry exists are still seen.
     */
    @Volatile
    var serviceDispatcher: RpcServiceDispatcher? = null

    @Volatile
    var streamManager: RpcStreamManager? = null
    @Volatile
    internal var realtimeTransportInitialized: Boolean = false

    @Volatile
    internal var peerSessionRegistry: PeerSessionRegistry? = null
    @Volatile
    internal var audienceAnalyticsStore: AudienceAnalyticsStore? = null
    @Volatile
    internal var stateStore: AgentStateStore? = null

    /**
     * Once false, connect, scheduleReconnect and initializeRealtimeTransport all return early;
     * only disableTransport writes it, so stop followed by start does not reconnect.
     */
    @Volatile
    internal var transportAvailable = true
    @Volatile
    private var consoleCommandExecutor: ConsoleCommandExecutor = FallbackConsoleCommandExecutor
    @Volatile
    internal var luckPermsResolver: LuckPermsResolver = unavailableLuckPermsResolver()
    internal val verificationChallengeRegistry: VerificationChallengeRegistry = VerificationChallengeRegistry()

    /**
     * Not volatile because it is only read and written inside `lock`.
     */
    private var scheduler: ScheduledExecutorService? = null
    @Volatile
    internal var client: SignalingClient? = null
    /**
     * Non-null while an attempt is pending; scheduleReconnect uses it so several close or error
     * callbacks produce only one attempt.
     */
    private var reconnectFuture: ScheduledFuture<*>? = null
    internal val reconnectBackoff = ReconnectBackoff(INITIAL_RECONNECT_DELAY, MAX_RECONNECT_DELAY)
    @Volatile
    internal var running = false
    @Volatile
    internal var signalingAuthenticatedOnce = false

    /**
     * Lifecycle messages are logged at info when debugConnectionLogs is on and at debug otherwise.
     */
    private fun logConnectionLifecycle(message: () -> Any?) {
        if (config.debugConnectionLogs) {
            logger.info(message)
        } else {
            logger.debug(message)
        }
    }

    /**
     * The running check and scheduler creation happen together under the lock, so a second start
     * is a no-op; if the executor cannot be created, running stays false and no provider is set,
     * so a later start can try again.
     */
    fun start() {
        synchronized(lock) {
            if (running) return
            try {
                scheduler = FendaRelThreads.newSingleThreadScheduledExecutor("fendarel-connection")
            } catch (t: Throwable) {
                logger.error(t) { "[connection] Failed to start the connection scheduler. FendaRel will continue in degraded mode." }
                return
            }
            running = true
        }

        // The analytics store is given as a lambda so a store set after start is still picked up
        // by the API.
        FendaRelApi.setProvider(
            FendaRelApiImpl(
                config,
                { audienceAnalyticsStore },
                this,
                verificationChallengeRegistry
            )
        )

        connect()
    }

    fun setAudienceAnalyticsStore(audienceAnalyticsStore: AudienceAnalyticsStore?) {
        this.audienceAnalyticsStore = audienceAnalyticsStore
    }

    fun setPublicStatusPlayerSupplier(playerSupplier: Supplier<List<PlayerInfo>>) {
        this.publicStatusPlayerSupplier = playerSupplier
    }

    /**
     * running and transportAvailable are checked again after initialization, because stop or
     * disableTransport may have run between the two locked sections.
     */
    private fun connect() {
        try {
            val uri: URI
            synchronized(lock) {
                if (!running || !transportAvailable) return
                // A malformed signalingUrl throws here; the catch below treats it as an ordinary
                // failure and schedules a reconnect.
                uri = URI.create(config.signalingUrl)
            }

            if (!initializeRealtimeTransport()) {
                return
            }

            synchronized(lock) {
                if (!running || !transportAvailable) return

                val registry = peerSessionRegistry
                if (registry == null) {
                    logger.error { "[connection] Peer session registry is not available" }
                    return
                }

                // The client is stored before connect is called, so its later callbacks match
                // `client` in scheduleReconnect; `finally` still schedules a reconnect when the
                // superclass handler throws.
                client = object : SignalingClient(
                    uri,
                    config,
                    this@ConnectionManager,
                    registry,
                    serverInfoSupplier,
                    publicStatusPlayerSupplier,
                    grantReservationState
                ) {
                    override fun onClose(code: Int, reason: String?, remote: Boolean) {
                        try {
                            super.onClose(code, reason, remote)
                        } finally {
                            scheduleReconnect(this)
                        }
                    }

                    override fun onError(ex: Exception?) {
                        try {
                            super.onError(ex)
                        } finally {
                            scheduleReconnect(this)
                        }
                    }
                }

                client!!.connect()
            }
        } catch (t: Throwable) {
            logger.error(t) { "[connection] Failed to connect" }
            // A LinkageError shuts transport down for good; any other failure retries with
            // backoff.
            if (t is LinkageError) {
                disableTransport("[connection] Disabling realtime transport after a fatal linkage failure. Reload or restart after fixing the broken update.", t)
            } else {
                scheduleReconnect()
            }
        }
    }

    /**
     * With no source the request comes from a failed connect or a failed attempt, and the
     * stale-client check is skipped.
     */
    internal fun scheduleReconnect(source: SignalingClient? = null) {
        synchronized(lock) {
            // Requests from a client that has already been replaced are ignored.
            if (source != null && client !== source) return
            // When onClose and onError both fire for one client, the first one schedules and the
            // second finds reconnectFuture set and returns.
            if (!running || !transportAvailable || reconnectFuture != null || scheduler == null) return

            // The delay is read before recordFailure, so each attempt waits the value current
            // before this failure; a delay of 500 ms is logged as 0s because integer division
            // truncates.
            val currentDelay = reconnectBackoff.currentDelayMillis()
            logConnectionLifecycle { "[connection] Reconnecting in ${currentDelay / 1000}s..." }

            try {
                reconnectFuture = scheduler!!.schedule(
                    Runnable {
                        try {
                            // reconnectFuture is cleared first so the new client can schedule
                            // again, and `client` is nulled before the old one is closed, so the
                            // old client's own onClose fails the identity check and is ignored.
                            val oldClient = synchronized(lock) {
                                reconnectFuture = null
                                val current = client
                                client = null
                                current
                            }
                            if (oldClient != null) {
                                closeClient(oldClient)
                            }
                            connect()
                        } catch (t: Throwable) {
                            logger.error(t) { "[connection] Reconnect attempt failed" }
                            if (t is LinkageError) {
                                disableTransport("[connection] Disabling realtime transport after a fatal reconnect linkage failure.", t)
                            } else {
                                // Called without a source, so it is not dropped as stale even
                                // though `client` may now be null.
                                scheduleReconnect()
                            }
                        }
                    },
                    currentDelay,
                    TimeUnit.MILLISECONDS
                )
            } catch (t: Throwable) {
                logger.error(t) { "[connection] Failed to schedule reconnect" }
                // Returning before recordFailure leaves the backoff unchanged when scheduling is
                // rejected, for example after the executor was shut down.
                reconnectFuture = null
                return
            }
            reconnectBackoff.recordFailure()
        }
    }

    /**
     * A successful authentication restarts the backoff at its initial delay; cancel(false) removes
     * a pending attempt without interrupting one already running.
     */
    fun onSignalingAuthenticated() {
        synchronized(lock) {
            signalingAuthenticatedOnce = true
            reconnectBackoff.reset()
            reconnectFuture?.let {
                it.cancel(false)
                reconnectFuture = null
            }
        }
    }

    /**
     * The API provider is cleared before the lock is taken; stateStore, suppliers and resolvers
     * are kept, so a later start reuses them.
     */
    fun stop() {
        FendaRelApi.setProvider(null)
        var oldClient: SignalingClient? = null
        var oldRegistry: PeerSessionRegistry? = null
        var oldScheduler: ScheduledExecutorService? = null

        synchronized(lock) {
            running = false
            reconnectBackoff.reset()
            disconnectListeners.clear()
            reconnectFuture?.let {
                it.cancel(false)
                reconnectFuture = null
            }
            oldClient = client
            client = null
            oldRegistry = peerSessionRegistry
            peerSessionRegistry = null
            audienceAnalyticsStore = null
            realtimeTransportInitialized = false
            oldScheduler = scheduler
            scheduler = null
        }

        // Closing happens outside the lock so client callbacks that take `lock` during shutdown
        // cannot deadlock with this thread.
        shutdownRealtimeResources(oldClient, oldRegistry, oldScheduler)
    }

    fun addDisconnectListener(listener: Consumer<String?>) {
        disconnectListeners.add(listener)
    }

    /**
     * Each listener runs in its own try, so one failing listener does not stop the others from
     * being told.
     */
    fun onPeerDisconnect(sessionId: String?) {
        for (listener in disconnectListeners) {
            try {
                listener.accept(sessionId)
            } catch (t: Throwable) {
                logger.error(t) { "[connection] Disconnect listener error for $sessionId" }
            }
        }
    }

    /**
     * Returns null before transport is initialized and after stop or disableTransport, since the
     * registry is then null.
     */
    fun getPeer(sessionId: String?): PeerSession? {
        return peerSessionRegistry?.getPeer(sessionId)
    }

    /**
     * Null or blank ids and a missing client are silently ignored; send failures are logged only
     * at debug level.
     */
    fun notifyAccessGrantConsumed(sessionId: String?, grantId: String?) {
        if (sessionId.isNullOrBlank() || grantId.isNullOrBlank()) return
        val activeClient = client ?: return
        try {
            activeClient.sendAccessGrantConsumed(sessionId, grantId)
        } catch (t: Throwable) {
            logger.debug(t) { "[connection] Failed to notify signaling server about consumed access grant $grantId for $sessionId" }
        }
    }

    /**
     * A null supplier is replaced by one that returns null, so the field itself is never null.
     */
    fun setServerInfoSupplier(serverInfoSupplier: Supplier<ServerInfo?>?) {
        this.serverInfoSupplier = serverInfoSupplier ?: Supplier { null }
    }

    fun setConsoleCommandExecutor(consoleCommandExecutor: ConsoleCommandExecutor?) {
        this.consoleCommandExecutor = consoleCommandExecutor ?: FallbackConsoleCommandExecutor
    }

    fun setLuckPermsResolver(luckPermsResolver: LuckPermsResolver?) {
        this.luckPermsResolver = luckPermsResolver ?: unavailableLuckPermsResolver()
    }

    fun setStateStore(stateStore: AgentStateStore?) {
        this.stateStore = stateStore
    }

    /**
     * Builds one event with a fresh id and the current time; only domains "oauth" and
     * "verification" are stored, and other domains or a null stateStore drop it. Errors are logged
     * as warnings and never reach the caller.
     */
    fun recordOperationalEvent(
        domain: String,
        eventType: String,
        status: String,
        pluginId: String? = null,
        correlationId: String? = null,
        challengeId: String? = null,
        oauthClientId: String = "unknown",
        decisionCode: String? = null,
        decisionMessage: String? = null,
        hcaptchaPassed: Boolean? = null,
        mobile: Boolean? = null,
        proxy: Boolean? = null,
        hosting: Boolean? = null,
        latencyMs: Long? = null
    ) {
        runCatching {
            val event = AgentStateStore.StoredOperationalEvent(
                ProtocolUuid.randomString(),
                domain,
                eventType,
                status,
                pluginId,
                correlationId,
                challengeId,
                oauthClientId,
                decisionCode,
                decisionMessage,
                hcaptchaPassed,
                mobile,
                proxy,
                hosting,
                latencyMs,
                System.currentTimeMillis()
            )
            when (domain) {
                "oauth" -> stateStore?.appendOAuthHistoryEvent(event)
                "verification" -> stateStore?.appendVerificationHistoryEvent(event)
            }
        }.onFailure {
            logger.warn(it) { "Failed to record operational event" }
        }
    }

    /**
     * The client is read once; with none it throws IllegalStateException, and withTimeout throws
     * TimeoutCancellationException after 10000 ms.
     */
    suspend fun lookupIpGeo(ip: String?): IpGeoLookupResponse {
        val activeClient = client ?: throw IllegalStateException("Signaling client is not available")
        return withTimeout(10000) {
            lookupIpGeoOnClient(activeClient, ip)
        }
    }

    suspend fun completeOAuthLoginChallenge(
        challengeCode: String?,
        playerUuid: UUID?,
        playerName: String?
    ): OAuthLoginChallengeCompleteResponse {
        val activeClient = client ?: throw IllegalStateException("Signaling client is not available")
        // runCatching also catches the timeout, so a timed-out call is recorded as a failure
        // before getOrThrow rethrows the original exception.
        return runCatching {
            withTimeout(10000) {
                completeOAuthLoginChallengeOnClient(activeClient, challengeCode, playerUuid, playerName)
            }
        }.onSuccess { response ->
            val status = if (response.result.status == OperationStatus.OPERATION_STATUS_OK) "success" else "failure"
            // A blank oauthClientId in the response is stored as "unknown", matching the default
            // used on failure.
            recordOperationalEvent("oauth", "login.completed", status, oauthClientId = response.oauthClientId.ifBlank { "unknown" })
        }.onFailure {
            recordOperationalEvent("oauth", "login.completed", "failure")
        }.getOrThrow()
    }

    /**
     * A response with status OK records "created" and any other status records "rejected";
     * exceptions are also recorded as "rejected" and then rethrown.
     */
    suspend fun createVerificationChallenge(request: VerificationChallengeCreateRequest): VerificationChallengeCreateResponse {
        val activeClient = client ?: throw IllegalStateException("Signaling client is not available")
        return runCatching {
            withTimeout(10000) {
                createVerificationChallengeOnClient(activeClient, request)
            }
        }.onSuccess { response ->
            recordOperationalEvent(
                "verification",
                "challenge.created",
                if (response.result.status == OperationStatus.OPERATION_STATUS_OK) "created" else "rejected",
                pluginId = request.pluginId(),
                correlationId = request.correlationId(),
                challengeId = if (response.hasChallenge()) ProtocolUuid.normalizeOrNull(response.challenge.challengeId) else null
            )
        }.onFailure {
            // On exceptions no challengeId is known, so only plugin and correlation ids are
            // stored.
            recordOperationalEvent("verification", "challenge.created", "rejected", pluginId = request.pluginId(), correlationId = request.correlationId())
        }.getOrThrow()
    }

    /**
     * Unlike the two calls above, an exception or timeout here propagates without recording an
     * event; only a returned response is recorded.
     */
    suspend fun cancelVerificationChallenge(challengeId: String): Boolean {
        val activeClient = client ?: throw IllegalStateException("Signaling client is not available")
        val response = withTimeout(10000) {
            cancelVerificationChallengeResponse(activeClient, challengeId)
        }
        val success = response.result.status == OperationStatus.OPERATION_STATUS_OK
        recordOperationalEvent("verification", "challenge.cancelled", if (success) "cancelled" else "rejected", challengeId = challengeId)
        return success
    }

    /**
     * Answered from the local registry, so it works without a signaling client.
     */
    fun validateVerificationChallenge(request: VerificationChallengeValidateRequest): VerificationChallengeValidationResult {
        return verificationChallengeRegistry.validate(request)
    }

    /**
     * Falls back to FallbackConsoleCommandExecutor when no executor has been set.
     */
    suspend fun executeConsoleCommand(command: String): ConsoleExecuteResult {
        return consoleCommandExecutor.execute(command)
    }

    suspend fun lookupLuckPermsUser(username: String): LuckPermsLookupResult {
        return luckPermsResolver.lookupUser(username)
    }

    suspend fun lookupResolvedLuckPermsUser(username: String): LuckPermsResolvedUserResult {
        return luckPermsResolver.lookupResolvedUser(username)
    }

    suspend fun lookupResolvedLuckPermsUser(uuid: UUID): LuckPermsResolvedUserResult {
        return luckPermsResolver.lookupResolvedUser(uuid)
    }

    // Each call goes to the client read once by its caller, so a reconnect mid-call does not move
    // it to another connection.
    private suspend fun lookupIpGeoOnClient(client: SignalingClient, ip: String?): IpGeoLookupResponse = client.lookupIpGeo(ip)

    private suspend fun completeOAuthLoginChallengeOnClient(
        client: SignalingClient,
        challengeCode: String?,
        playerUuid: UUID?,
        playerName: String?
    ): OAuthLoginChallengeCompleteResponse = client.completeOAuthLoginChallenge(challengeCode, playerUuid, playerName)

    private suspend fun createVerificationChallengeOnClient(
        client: SignalingClient,
        request: VerificationChallengeCreateRequest
    ): VerificationChallengeCreateResponse = client.createVerificationChallenge(request)

    private suspend fun cancelVerificationChallengeResponse(client: SignalingClient, challengeId: String): VerificationChallengeCancelResponse =
        client.cancelVerificationChallenge(challengeId)

    /**
     * Returns true right away once initialized; on failure the throwable is kept and
     * disableTransport runs after the lock is released.
     */
    private fun initializeRealtimeTransport(): Boolean {
        var failure: Throwable? = null
        synchronized(lock) {
            if (!transportAvailable) {
                return false
            }
            if (realtimeTransportInitialized) {
                return true
            }

            try {
                configureRealtimeTransportLogging()
                // Runs before the registry is built, so if it throws, peerSessionRegistry stays
                // null and realtimeTransportInitialized stays false.
                LibDataChannelArchDetect.initialize()
                // The registry gets lambdas rather than values, so it always sees the current
                // dispatcher, stream manager and client, including a client created after a
                // reconnect.
                peerSessionRegistry = PeerSessionRegistry(
                    config,
                    { serviceDispatcher },
                    { streamManager },
                    { client },
                    { config.debugConnectionLogs },
                    { sessionId -> onPeerDisconnect(sessionId) },
                    { sessionId, grantId -> notifyAccessGrantConsumed(sessionId, grantId) },
                    grantReservationState
                )
                realtimeTransportInitialized = true
                return true
            } catch (t: Throwable) {
                failure = t
            }
        }
        disableTransport("[connection] Failed to initialize realtime transport. FendaRel will continue without WebRTC/websocket connectivity until restart.", failure)
        return false
    }

    /**
     * Turns the library's logs on at INFO or fully off, in both Log4j and java.util.logging.
     */
    private fun configureRealtimeTransportLogging() {
        if (config.debugConnectionLogs) {
            configureLog4jLoggerLevel("INFO")
            LIBDATACHANNEL_JUL_LOGGER.level = Level.INFO
        } else {
            configureLog4jLoggerLevel("OFF")
            LIBDATACHANNEL_JUL_LOGGER.level = Level.OFF
        }
    }

    /**
     * Detaches the same resources as stop but leaves running, the listeners and the API provider
     * in place; only transportAvailable changes for good.
     */
    private fun disableTransport(message: String?, t: Throwable?) {
        var oldClient: SignalingClient? = null
        var oldRegistry: PeerSessionRegistry? = null
        var oldScheduler: ScheduledExecutorService? = null

        synchronized(lock) {
            transportAvailable = false
            reconnectFuture?.let {
                it.cancel(false)
                reconnectFuture = null
            }
            oldClient = client
            client = null
            oldRegistry = peerSessionRegistry
            peerSessionRegistry = null
            realtimeTransportInitialized = false
            oldScheduler = scheduler
            scheduler = null
        }

        shutdownRealtimeResources(oldClient, oldRegistry, oldScheduler)
        logger.error(t) { message }
    }

    /**
     * Shuts down in order: signaling client, then peer sessions, then the scheduler; null
     * resources give null steps that runSteps receives.
     */
    private fun shutdownRealtimeResources(
        client: SignalingClient?,
        registry: PeerSessionRegistry?,
        scheduler: ScheduledExecutorService?
    ) {
        // Each step runs through FendaRelShutdowns.runSteps. A null resource contributes a null
        // step, for example when the scheduler was never created.
        FendaRelShutdowns.runSteps(
            logger,
            client?.let { activeClient -> FendaRelShutdowns.step("signaling client shutdown") { closeClient(activeClient) } },
            registry?.let { activeRegistry -> FendaRelShutdowns.step("peer session shutdown") { activeRegistry.closeAll() } },
            scheduler?.let { activeScheduler ->
                FendaRelShutdowns.step("connection reconnect scheduler shutdown") {
                    // The scheduler is stopped with shutdownExecutorNow, so a queued reconnect
                    // task is not left waiting to run.
                    FendaRelShutdowns.shutdownExecutorNow(
                        logger,
                        activeScheduler,
                        "fendarel connection reconnect scheduler"
                    )
                }
            }
        )
    }
}
