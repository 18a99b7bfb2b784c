// Stand-in for the dashboard's browser: one peer session that calls an agent's RPC services over a data channel.
package com.fendarel.agent.stubs.dashboard

import com.fendarel.agent.proto.AgentSignalingServerMessage
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FramedRpcFrame
import com.fendarel.agent.proto.PeerJoin
import com.fendarel.agent.proto.PeerLeave
import com.fendarel.agent.proto.Rpc
import com.fendarel.agent.proto.RpcCallStart
import com.fendarel.agent.proto.RpcCancel
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.proto.Signal
import com.fendarel.agent.proto.SignalData
import com.fendarel.agent.proto.SignalIceCandidate
import com.fendarel.agent.proto.SignalOffer
import com.fendarel.agent.shadow.protobuf.Descriptors
import com.fendarel.agent.shadow.protobuf.DynamicMessage
import com.fendarel.agent.shadow.protobuf.util.JsonFormat
import java.nio.ByteBuffer
import java.nio.file.FileSystemNotFoundException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import tel.schich.libdatachannel.DataChannel
import tel.schich.libdatachannel.DataChannelCallback
import tel.schich.libdatachannel.PeerConnection
import tel.schich.libdatachannel.PeerConnectionConfiguration
import tel.schich.libdatachannel.SessionDescriptionType

/**
 * Joins with peer_join, then offers one data channel through signal messages, as a browser does (the agent only
 * answers). Each call is a FramedRpcFrame call on the channel: call_start with the request, then the agent's
 * payloads until complete or a status; the browser keeps its side open so that it can still cancel.
 */
class BrowserPeer(private val dashboard: DashboardStandIn, private val agent: AgentConnection, authorization: AuthorizationBundle) {
    /**
     * A fresh random session id is made for each BrowserPeer, and onAgentSignal uses it to route
     * the agent's answers to this peer.
     */
    val sessionId: String = UUID.randomUUID().toString()
    private val attemptId = UUID.randomUUID().toString()
    private val connection = PeerConnection.createPeer(PeerConnectionConfiguration.DEFAULT)
    private val channel: DataChannel
    /** Calls still running: their method, whose output type the replies are printed as. */
    private val calls = ConcurrentHashMap<String, Descriptors.MethodDescriptor>()
    @Volatile
    private var lastCall: String? = null

    init {
        agent.sendSignaling(AgentSignalingServerMessage.newBuilder().setPeerJoin(
            PeerJoin.newBuilder().setSessionId(uuid(sessionId)).setAttemptId(uuid(attemptId)).setAuthorization(authorization),
        ).build())
        dashboard.say("browser peer $sessionId joined ${agent.describe()} with ${json(authorization)}")
        connection.onLocalDescription.register { _, sdp, type ->
            if (type == SessionDescriptionType.OFFER) signal(SignalData.newBuilder().setOffer(SignalOffer.newBuilder().setSdp(sdp)))
        }
        connection.onLocalCandidate.register { _, candidate, mediaId ->
            signal(SignalData.newBuilder().setIceCandidate(SignalIceCandidate.newBuilder().setCandidate(candidate).setSdpMid(mediaId)))
        }
        channel = connection.createDataChannel("fendarel-rpc")
        channel.onOpen.register { dashboard.say("browser peer data channel open") }
        channel.onClosed.register { dashboard.say("browser peer data channel closed") }
        channel.onMessage.register(DataChannelCallback.Message.handleBinary { _, message -> onFrame(ByteArray(message.remaining()).also(message::get)) })
    }

    fun onSignal(signal: Signal) {
        when (signal.data.payloadCase) {
            SignalData.PayloadCase.ANSWER -> connection.setRemoteDescription(signal.data.answer.sdp, SessionDescriptionType.ANSWER)
            SignalData.PayloadCase.ICE_CANDIDATE -> connection.addRemoteCandidate(signal.data.iceCandidate.candidate, signal.data.iceCandidate.sdpMid)
            else -> dashboard.say("browser peer ignores ${signal.data.payloadCase}")
        }
    }

    fun call(service: String, method: String, requestJson: String) {
        val serviceName = if ('.' in service) service else "$PROTOCOL_PACKAGE.$service"
        val descriptor = findMethod(serviceName, method)
        val request = DynamicMessage.newBuilder(descriptor.inputType).also { JsonFormat.parser().merge(requestJson, it) }.build()
        val id = UUID.randomUUID().toString()
        calls[id] = descriptor
        lastCall = id
        val start = RpcCallStart.newBuilder().setRpcService(serviceName).setRpcMethod(method).setPayload(payloadOf(request))
        dashboard.say("call $id: $serviceName/$method")
        send(frame(id).setPacket(RpcPacket.newBuilder().setCallStart(start).build().toByteString()))
    }

    fun cancel() {
        // Only the most recent call can be cancelled; once that call has finished, this throws
        // even if earlier calls are still listed in calls.
        val id = lastCall?.takeIf(calls::containsKey) ?: throw IllegalStateException("no call running")
        val cancel = RpcCancel.newBuilder().setCode(ErrorCode.ERROR_CODE_CANCELED).setMessage("Cancelled by the browser")
        send(frame(id).setPacket(RpcPacket.newBuilder().setCallCancel(cancel).build().toByteString()))
    }

    fun leave() {
        agent.sendSignaling(AgentSignalingServerMessage.newBuilder().setPeerLeave(
            PeerLeave.newBuilder().setSessionId(uuid(sessionId)).setAttemptId(uuid(attemptId)),
        ).build())
        connection.close()
        dashboard.say("browser peer $sessionId left")
    }

    private fun onFrame(bytes: ByteArray) {
        val frame = FramedRpcFrame.parseFrom(bytes)
        val id = frame.requestId
        // Frames for an id not in calls are dropped without a message, including anything that
        // arrives after a call's complete or status.
        val method = calls[id] ?: return
        // Any frame other than a packet or a close is treated as a reset and ends the call,
        // including a frame with nothing set.
        when (frame.frameCase) {
            FramedRpcFrame.FrameCase.PACKET -> {
                // A packet whose body is not call_data reads as empty call data here, so none of
                // the branches below matches and the call stays in calls.
                val data = RpcPacket.parseFrom(frame.packet).callData
                when {
                    data.hasPayload() -> dashboard.say("call $id reply: ${json(DynamicMessage.parseFrom(method.outputType, decodePayload(data.payload)))}")
                    data.hasComplete() -> calls.remove(id).also { dashboard.say("call $id complete") }
                    data.hasStatus() -> calls.remove(id).also { dashboard.say("call $id failed: ${data.status.code} ${data.status.message}") }
                }
            }
            FramedRpcFrame.FrameCase.CLOSE -> calls.remove(id).also { dashboard.say("call $id closed by the agent") }
            else -> calls.remove(id).also { dashboard.say("call $id reset: ${frame.reset.message}") }
        }
    }

    private fun signal(data: SignalData.Builder) {
        agent.sendSignaling(AgentSignalingServerMessage.newBuilder().setSignal(
            Signal.newBuilder().setSessionId(uuid(sessionId)).setAttemptId(uuid(attemptId)).setData(data),
        ).build())
    }

    private fun frame(id: String) = FramedRpcFrame.newBuilder().setRequestId(id)

    private fun send(frame: FramedRpcFrame.Builder) = channel.sendMessage(ByteBuffer.wrap(frame.build().toByteArray()))

    private companion object {
        /** Every service of the generated outer classes (the classes beside Rpc with a static FileDescriptor). */
        val services: Map<String, Descriptors.ServiceDescriptor> by lazy {
            val folder = Rpc::class.java.getResource("Rpc.class")!!.toURI().let { uri ->
                if (uri.scheme == "jar") {
                    try { FileSystems.getFileSystem(uri) } catch (_: FileSystemNotFoundException) { FileSystems.newFileSystem(uri, emptyMap<String, Any>()) }
                }
                Path.of(uri).parent
            }
            Files.list(folder).use { files ->
                files.map { it.fileName.toString() }.filter { it.endsWith(".class") && '$' !in it }.toList()
            }.mapNotNull { file ->
                val outer = Class.forName("${Rpc::class.java.packageName}.${file.removeSuffix(".class")}", false, Rpc::class.java.classLoader)
                outer.methods.firstOrNull { it.name == "getDescriptor" && it.returnType == Descriptors.FileDescriptor::class.java }
                    ?.invoke(null) as Descriptors.FileDescriptor?
            }.flatMap { it.services }.associateBy { it.fullName }
        }

        fun findMethod(service: String, method: String): Descriptors.MethodDescriptor =
            services[service]?.findMethodByName(method) ?: throw IllegalArgumentException("no method $service/$method in the schema")
    }
}
