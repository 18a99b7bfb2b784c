/*
 * Acts as the browser side of a connection for tests. A FramedRpcSession and a PeerSession are
 * wired back to back, so each one's outgoing frames are fed into the other, and the peer serves
 * calls on the given dispatcher. The peer's authorization holds one grant listing the given
 * actions. Calls are opened with open, which sends the whole request; replies are then pulled one
 * at a time with next, and unary combines the two.
 */
package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.AccessGrant
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RpcCallData
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.FramedRpcCall
import com.fendarel.agent.shared.connection.FramedRpcSession
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.connection.RpcPackets
import com.fendarel.agent.shared.connection.RpcPayloadCompression
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import java.util.UUID

/** A browser session with standing grants, piped into a PeerSession that the dispatcher serves. */
internal class TestBrowser(dispatcher: RpcServiceDispatcher, vararg actions: RpcAction) {
    private val session: FramedRpcSession

    init {
        // Declared before the session and assigned after it, because each side's send lambda needs
        // the other side. The session's lambda reads peer only when it sends, by which time peer
        // has been set.
        lateinit var peer: PeerSession
        // The third lambda rethrows whatever it is given, so a failure shows up in the test rather
        // than being swallowed.
        session = FramedRpcSession({ peer.feed(it) }, {}, { throw it })
        // Each browser gets a grant with a fresh random id that holds all of the given actions.
        val grant = AccessGrant.newBuilder().setGrantId(ProtocolUuid.randomMessage()).addAllActions(actions.toList())
        // The dispatcher and its stream manager are given as lambdas, and the peer's replies are
        // fed straight back into the browser's session.
        peer = PeerSession(
            UUID.randomUUID(),
            AuthorizationEvaluator(AuthorizationBundle.newBuilder().addGrants(grant).build(), null),
            { dispatcher },
            { dispatcher.streamManager },
            { session.feed(it) },
            {},
        )
    }

    /**
     * Each call gets a random id. The request goes out as an uncompressed payload inside a single
     * call-start packet.
     */
    fun open(service: String, method: String, request: Message): FramedRpcCall =
        session.openCall(ProtocolUuid.randomString()).also {
            it.send(RpcPackets.encodeCallStart(service, method, RpcPayloadCompression.createPayload(request.toByteArray(), null)))
            // Closes the write side straight after the start packet, so the request is complete
            // after one message.
            it.closeWrite()
        }

    /** The next reply of the call, which must carry a message. */
    fun next(call: FramedRpcCall): ByteArray {
        // Blocks on the call's next packet and takes its call data.
        val data: RpcCallData = RpcPacket.parseFrom(call.readPacket()).callData
        check(data.hasPayload()) { "expected a message, got $data" }
        // A payload check has already passed, so the non-null assertion fails only if decoding
        // itself returns null.
        return RpcPayloadCompression.decodePayload(data.payload)!!
    }

    fun unary(service: String, method: String, request: Message): ByteArray = next(open(service, method, request))
}
