package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.AuthorizationBundleRefresh
import com.fendarel.agent.proto.PeerJoin
import com.fendarel.agent.proto.PeerLeave
import com.fendarel.agent.proto.Signal
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * The browser sessions the dashboard announces on the signaling stream, one [PeerSession] per
 * session id, kept across WebSocket reconnects.
 *
 * Not attached yet: the WebRTC data channel. [handleSignal] drops offers and ICE candidates, so
 * no channel opens and a session's frames have nowhere to go.
 */
class PeerSessionRegistry(
    @Suppress("UNUSED_PARAMETER") config: FendaRelConfig,
    private val dispatcher: () -> RpcServiceDispatcher?,
    private val streamManager: () -> RpcStreamManager?,
    private val signalingSink: () -> PeerSignalingSink?,
    private val debugConnectionLogs: () -> Boolean,
    private val onPeerDisconnect: (sessionId: String?) -> Unit,
    private val onGrantConsumed: (sessionId: String?, grantId: String?) -> Unit,
    private val grantReservationState: AuthorizationEvaluator.GrantReservationState,
) {
    private class Peer(val session: PeerSession, val attemptId: String)

    private val peers: MutableMap<String, Peer> = ConcurrentHashMap()

    /** ICE server URIs from the last registration, for the peer connections. */
    @Volatile
    var iceServers: List<String> = emptyList()
        private set

    fun getPeer(sessionId: String?): PeerSession? = ProtocolUuid.normalizeOrNull(sessionId)?.let { peers[it]?.session }

    fun updateIceServers(servers: List<String>) {
        iceServers = servers.toList()
    }

    /** A join for a session already held replaces it: the earlier attempt ends first. */
    fun handlePeerJoin(join: PeerJoin) {
        val sessionUuid = ProtocolUuid.parseOrNull(join.sessionId)
        val attemptId = ProtocolUuid.normalizeOrNull(join.attemptId)
        if (sessionUuid == null || attemptId == null) {
            logger.warn { "[peer] Ignoring peer join with an invalid session or attempt id" }
            return
        }
        val sessionId = sessionUuid.toString()
        peers.remove(sessionId)?.let(::end)
        val session = PeerSession(
            sessionUuid,
            AuthorizationEvaluator(join.authorization, grantReservationState),
            dispatcher,
            streamManager,
            { throw IOException("No data channel is attached to peer session $sessionId") },
            { grantId -> onGrantConsumed(sessionId, grantId) },
        )
        peers[sessionId] = Peer(session, attemptId)
        logLifecycle { "[peer] Session $sessionId joined (attempt $attemptId)" }
    }

    fun handleAuthorizationBundleRefresh(refresh: AuthorizationBundleRefresh) {
        val peer = ProtocolUuid.normalizeOrNull(refresh.sessionId)?.let { peers[it] } ?: return
        peer.session.authorizer = AuthorizationEvaluator(refresh.authorization, grantReservationState)
    }

    fun handleSignal(signal: Signal) {
        logLifecycle { "[peer] Ignoring ${signal.data.payloadCase} for ${ProtocolUuid.normalizeOrNull(signal.sessionId)}: no data channel support" }
    }

    /** A leave for an earlier attempt does not end the session a later join replaced it with. */
    fun handlePeerLeave(leave: PeerLeave) {
        val sessionId = ProtocolUuid.normalizeOrNull(leave.sessionId) ?: return
        val peer = peers[sessionId] ?: return
        if (peer.attemptId != ProtocolUuid.normalizeOrNull(leave.attemptId)) {
            return
        }
        if (peers.remove(sessionId, peer)) {
            end(peer)
        }
    }

    /** Shutdown: the signaling socket is already gone, so the dashboard is not told. */
    fun closeAll() {
        for ((sessionId, peer) in peers) {
            if (peers.remove(sessionId, peer)) {
                peer.session.close()
                onPeerDisconnect(sessionId)
            }
        }
    }

    private fun end(peer: Peer) {
        val sessionId = peer.session.sessionId
        peer.session.close()
        try {
            signalingSink()?.notifyPeerDisconnected(sessionId, peer.attemptId)
        } catch (exception: RuntimeException) {
            logger.debug(exception) { "[peer] Could not report $sessionId disconnected" }
        }
        onPeerDisconnect(sessionId)
        logLifecycle { "[peer] Session $sessionId ended (attempt ${peer.attemptId})" }
    }

    private fun logLifecycle(message: () -> Any?) {
        if (debugConnectionLogs()) {
            logger.info(message)
        } else {
            logger.debug(message)
        }
    }

    companion object {
        private val logger = KotlinLogging.logger {}
    }
}
