package com.fendarel.agent.shared.connection

import com.fendarel.agent.proto.RpcCompressionCodec
import com.fendarel.agent.proto.RpcPayload
import com.fendarel.agent.shadow.protobuf.ByteString
import java.io.IOException

/**
 * RpcPayload bodies. The agent tells the dashboard at registration which codecs it reads; it
 * names only NONE, so payloads travel uncompressed both ways.
 */
object RpcPayloadCompression {
    fun supportedCodecs(): Iterable<RpcCompressionCodec> = listOf(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE)

    /** A null codec means NONE, the only one written. */
    fun createPayload(bytes: ByteArray, codec: RpcCompressionCodec?): RpcPayload {
        require(codec == null || codec == RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE) {
            "Unsupported RPC compression codec $codec"
        }
        return RpcPayload.newBuilder()
            .setData(ByteString.copyFrom(bytes))
            .setCompressionCodec(RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE)
            .setUncompressedSize(bytes.size)
            .build()
    }

    /** Null when the payload has no body, which callers read as "no payload". */
    fun decodePayload(payload: RpcPayload): ByteArray? {
        val codec = payload.compressionCodec
        if (codec != RpcCompressionCodec.RPC_COMPRESSION_CODEC_NONE && codec != RpcCompressionCodec.RPC_COMPRESSION_CODEC_UNSPECIFIED) {
            throw IOException("Unsupported RPC compression codec $codec")
        }
        return when (payload.bodyCase) {
            RpcPayload.BodyCase.DATA -> payload.data.toByteArray()
            RpcPayload.BodyCase.EMPTY -> ByteArray(0)
            else -> null
        }
    }
}
