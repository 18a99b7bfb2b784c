package com.fendarel.agent.shared.connection

/** Where a browser peer's answer, local candidates and channel state go back to the dashboard. */
interface PeerSignalingSink {
    fun notifyPeerConnected(sessionId: String, attemptId: String)

    fun notifyPeerDisconnected(sessionId: String, attemptId: String)

    fun sendAnswer(sessionId: String, attemptId: String, sdp: String?)

    fun sendIceCandidate(sessionId: String, attemptId: String, candidateSdp: String?, sdpMid: String?, sdpMlineIndex: Int)
}
