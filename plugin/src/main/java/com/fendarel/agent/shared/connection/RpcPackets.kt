package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.RpcCallData
import com.fendarel.agent.proto.RpcCallStart
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.proto.RpcPayload
import com.fendarel.agent.proto.RpcStatus
import com.fendarel.agent.shadow.protobuf.Empty

/**
 * Serialised RpcPackets, the bodies of FramedRpcFrame.packet.
 */
object RpcPackets {
    fun encodeCallStart(service: String, method: String, payload: RpcPayload?): ByteArray {
        val start = RpcCallStart.newBuilder().setRpcService(service).setRpcMethod(method)
        payload?.let(start::setPayload)
        return RpcPacket.newBuilder().setCallStart(start).build().toByteArray()
    }

    /**
     * RpcCallData.frame is a oneof, so one packet carries one of status, payload or complete, in
     * that order of precedence: an error is a status alone, and a reply with its completion takes
     * two packets.
     */
    fun encodeCallData(payload: RpcPayload?, complete: Boolean, code: ErrorCode, message: String): ByteArray {
        val data = RpcCallData.newBuilder()
        when {
            code != ErrorCode.ERROR_CODE_UNSPECIFIED || message.isNotEmpty() ->
                data.setStatus(RpcStatus.newBuilder().setCode(code).setMessage(message))
            payload != null -> data.setPayload(payload)
            complete -> data.setComplete(Empty.getDefaultInstance())
        }
        return RpcPacket.newBuilder().setCallData(data).build().toByteArray()
    }
}
