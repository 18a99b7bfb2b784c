/*
 * Maps the agent's RPC client interface onto a SignalingRpcPeer. Unary calls wait for the peer's
 * request result, and duplex streams pass the peer's callbacks on to the caller's observer.
 * Client-streaming calls are refused. Each call falls back to RpcCallOptions.DEFAULT when no
 * options are given, and its description and closeConnectionOnTransportFailure flag go with every
 * request and every message sent.
 */
package com.fendarel.agent.shared.connection

import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.rpc.RpcCallOptions
import com.fendarel.agent.shared.rpc.RpcClientStream
import com.fendarel.agent.shared.rpc.RpcClientStreamingCall
import com.fendarel.agent.shared.rpc.RpcClientTransport
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcResponseObserver

/** The agent's own calls as framed RPC over the signaling WebSocket. */
class SignalingRpcClientTransport(private val peer: SignalingRpcPeer) : RpcClientTransport {

    override suspend fun <I : Message, O : Message> unary(method: RpcMethodDescriptor<I, O>, request: I, options: RpcCallOptions?): O {
        val callOptions = options ?: RpcCallOptions.DEFAULT
        // The caller suspends here until the peer's call completes with the typed response.
        return peer.request(method, request, callOptions.description, callOptions.closeConnectionOnTransportFailure).await()
    }

    /**
     * This always throws, so over this transport only unary and openStreaming calls work.
     */
    override fun <I : Message, O : Message> openClientStreaming(
        method: RpcMethodDescriptor<I, O>,
        options: RpcCallOptions?,
    ): RpcClientStreamingCall<I, O> =
        throw UnsupportedOperationException("Signaling RPC transport does not support client-streaming calls")

    override fun <I : Message, O : Message> openStreaming(
        method: RpcMethodDescriptor<I, O>,
        observer: RpcResponseObserver<O>,
        options: RpcCallOptions?,
    ): RpcClientStream<I> {
        val callOptions = options ?: RpcCallOptions.DEFAULT
        val stream = peer.openClientDuplexStream(
            method,
            object : SignalingRpcPeer.ClientStreamListener<O> {
                override fun onMessage(message: O) = observer.onNext(message)

                override fun onComplete() = observer.onCompleted()

                // A null error still reaches the observer, as an IllegalStateException naming the
                // method.
                override fun onError(error: Throwable?) =
                    observer.onError(error ?: IllegalStateException("${method.fullName()} failed"))
            },
            callOptions.description,
            callOptions.closeConnectionOnTransportFailure,
        )
        // Every later send reuses the options fixed when the stream was opened.
        return RpcClientStream { message -> stream.send(message, callOptions.description, callOptions.closeConnectionOnTransportFailure) }
    }
}
