package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.AuthorizationBundleRefresh
import com.fendarel.agent.proto.PeerJoin
import com.fendarel.agent.proto.PeerLeave
import com.fendarel.agent.proto.Signal
import com.fendarel.agent.proto.SignalData
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.IOException
import java.net.URI
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import tel.schich.libdatachannel.DataChannel
import tel.schich.libdatachannel.DataChannelCallback
import tel.schich.libdatachannel.PeerConnection
import tel.schich.libdatachannel.PeerConnectionConfiguration
import tel.schich.libdatachannel.PeerState
import tel.schich.libdatachannel.SessionDescriptionType

/**
 * The browser sessions the dashboard announces on the signaling stream, one [PeerSession] per
 * session id, kept across WebSocket reconnects.
 *
 * The browser always offers: the dashboard relays its offer and ICE candidates, the agent answers
 * through the signaling sink, and the data channel the offer names carries the session's frames.
 * A session ends once, whichever comes first of its channel closing, its peer connection failing
 * or closing, a `peer_leave`, a join replacing it, or shutdown: the first to take it out of the
 * map ends it.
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
    private inner class Peer(sessionUuid: UUID, val attemptId: String, authorization: AuthorizationBundle) {
        /** Created by the first offer; later offers (renegotiation) go to the same connection. */
        @Volatile
        var connection: PeerConnection? = null

        /** Null until the channel opens: frames written before that fail the call that wrote them. */
        @Volatile
        var channel: DataChannel? = null

        val session = PeerSession(
            sessionUuid,
            AuthorizationEvaluator(authorization, grantReservationState),
            dispatcher,
            streamManager,
            ::send,
            { grantId -> onGrantConsumed(sessionUuid.toString(), grantId) },
        )

        private fun send(bytes: ByteArray) {
            val open = channel ?: throw IOException("No data channel is attached to peer session ${session.sessionId}")
            try {
                open.sendMessage(ByteBuffer.wrap(bytes))
            } catch (exception: IllegalStateException) {
                // The channel closed under the write; the framed session only handles IOExceptions.
                throw IOException(exception.message, exception)
            }
        }
    }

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
        peers[sessionId] = Peer(sessionUuid, attemptId, join.authorization)
        logLifecycle { "[peer] Session $sessionId joined (attempt $attemptId)" }
    }

    fun handleAuthorizationBundleRefresh(refresh: AuthorizationBundleRefresh) {
        val peer = ProtocolUuid.normalizeOrNull(refresh.sessionId)?.let { peers[it] } ?: return
        peer.session.authorizer = AuthorizationEvaluator(refresh.authorization, grantReservationState)
    }

    /** Signals for a session not held, or for an attempt a later join replaced, are dropped. */
    fun handleSignal(signal: Signal) {
        val sessionId = ProtocolUuid.normalizeOrNull(signal.sessionId)
        val peer = sessionId?.let { peers[it] }
        if (peer == null || (signal.hasAttemptId() && peer.attemptId != ProtocolUuid.normalizeOrNull(signal.attemptId))) {
            logLifecycle { "[peer] Ignoring ${signal.data.payloadCase} for unknown session $sessionId" }
            return
        }
        try {
            when (signal.data.payloadCase) {
                SignalData.PayloadCase.OFFER -> connect(peer).setRemoteDescription(signal.data.offer.sdp, SessionDescriptionType.OFFER)
                SignalData.PayloadCase.ICE_CANDIDATE -> peer.connection?.addRemoteCandidate(signal.data.iceCandidate.candidate, signal.data.iceCandidate.sdpMid)
                else -> logLifecycle { "[peer] Ignoring ${signal.data.payloadCase} for $sessionId: the agent only answers" }
            }
        } catch (exception: RuntimeException) {
            logger.warn(exception) { "[peer] Could not apply ${signal.data.payloadCase} for $sessionId" }
            leave(peer)
        }
    }

    private fun connect(peer: Peer): PeerConnection {
        peer.connection?.let { return it }
        val sessionId = peer.session.sessionId
        val configuration = PeerConnectionConfiguration.DEFAULT.withIceServers(iceServers.map(URI::create))
        val connection = PeerConnection.createPeer(configuration)
        peer.connection = connection
        connection.onLocalDescription.register { _, sdp, type ->
            if (type == SessionDescriptionType.ANSWER) {
                signalingSink()?.sendAnswer(sessionId, peer.attemptId, sdp)
            }
        }
        connection.onLocalCandidate.register { _, candidate, mediaId ->
            signalingSink()?.sendIceCandidate(sessionId, peer.attemptId, candidate, mediaId, 0)
        }
        connection.onStateChange.register { _, state ->
            logLifecycle { "[peer] Session $sessionId peer connection $state" }
            if (state == PeerState.RTC_FAILED || state == PeerState.RTC_CLOSED) {
                leave(peer)
            }
        }
        connection.onDataChannel.register { _, channel -> attach(peer, channel) }
        return connection
    }

    private fun attach(peer: Peer, channel: DataChannel) {
        val session = peer.session
        channel.onOpen.register {
            peer.channel = channel
            logLifecycle { "[peer] Session ${session.sessionId} data channel ${channel.label()} open" }
            signalingSink()?.notifyPeerConnected(session.sessionId, peer.attemptId)
        }
        channel.onMessage.register(
            DataChannelCallback.Message.handleBinary { _, message ->
                session.feed(ByteArray(message.remaining()).also(message::get))
            },
        )
        channel.onClosed.register { leave(peer) }
    }

    /** Ends [peer] unless something else already took it out of the map. */
    private fun leave(peer: Peer) {
        if (peers.remove(peer.session.sessionId, peer)) {
            end(peer)
        }
    }

    /** A leave for an earlier attempt does not end the session a later join replaced it with. */
    fun handlePeerLeave(leave: PeerLeave) {
        val sessionId = ProtocolUuid.normalizeOrNull(leave.sessionId) ?: return
        val peer = peers[sessionId] ?: return
        if (peer.attemptId == ProtocolUuid.normalizeOrNull(leave.attemptId)) {
            leave(peer)
        }
    }

    /** Shutdown: the signaling socket is already gone, so the dashboard is not told. */
    fun closeAll() {
        for ((sessionId, peer) in peers) {
            if (peers.remove(sessionId, peer)) {
                peer.session.close()
                peer.connection?.close()
                onPeerDisconnect(sessionId)
            }
        }
    }

    private fun end(peer: Peer) {
        val sessionId = peer.session.sessionId
        peer.session.close()
        peer.connection?.close()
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
