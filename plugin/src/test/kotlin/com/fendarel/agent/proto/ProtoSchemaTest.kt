/*
 * Checks the generated protocol classes. A call-start packet is wrapped in a FramedRpcFrame,
 * serialized, parsed back and compared at each nesting level. The test then reads the rpcAction
 * option of several service methods from their file descriptors. Finally it checks the field
 * layout of FramedRpcFrame and that the Signaling and Container message classes build and report
 * their set fields.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.Descriptors
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class ProtoSchemaTest {

    /**
     * Finds the service by name, then the method, and reads the rpcAction extension from the
     * method's options.
     */
    private fun action(file: Descriptors.FileDescriptor, service: String, method: String): RpcAction =
        file.findServiceByName(service).findMethodByName(method).options.getExtension(Rpc.rpcAction)

    @Test
    fun `a framed call start survives the wire and the checked-in descriptors load`() {
        val packet =
            RpcPacket.newBuilder()
                .setCallStart(
                    RpcCallStart.newBuilder()
                        .setRpcService("fendarel.protocol.OAuthHistoryService")
                        .setRpcMethod("List")
                        .setPayload(
                            RpcPayload.newBuilder()
                                .setData(OperationalHistoryListParams.newBuilder().setLimit(5).build().toByteString()),
                        ),
                ).build()
        // Uses the Kotlin DSL builder for the frame. The packet travels as serialized bytes inside
        // it.
        val frame = framedRpcFrame {
            requestId = "call-1"
            this.packet = packet.toByteString()
        }

        val decoded = FramedRpcFrame.parseFrom(frame.toByteArray())
        // frameCase shows which member of the frame's oneof is set.
        assertEquals(FramedRpcFrame.FrameCase.PACKET, decoded.frameCase)
        assertEquals("call-1", decoded.requestId)
        // The payload is nested twice: the frame holds the packet bytes, and the packet's call
        // start holds the payload data bytes.
        val start = RpcPacket.parseFrom(decoded.packet).callStart
        assertEquals(packet.callStart, start)
        assertEquals(5, OperationalHistoryListParams.parseFrom(start.payload.data).limit)

        assertEquals(RpcAction.RPC_ACTION_OAUTH_HISTORY, action(OperationalHistory.getDescriptor(), "OAuthHistoryService", "List"))
        assertEquals(RpcAction.RPC_ACTION_PLUGIN_LINK_UPSERT, action(Plugins.getDescriptor(), "PluginLinkService", "Upsert"))
        assertEquals(RpcAction.RPC_ACTION_PROCESS_SIGNAL, action(Process.getDescriptor(), "ProcessService", "Signal"))
        // Field order matters here: the list is compared in the declaration order of the
        // descriptor.
        assertEquals(listOf("request_id", "packet", "close", "reset"), Rpc.getDescriptor().findMessageTypeByName("FramedRpcFrame").fields.map { it.name })
        // The checked-in classes of the Signaling and Container files read their fields through those descriptors.
        assertEquals(2, ServerTelemetryPlayer.newBuilder().setName("Steve").setPing(20).build().allFields.size)
        assertEquals(1, ContainerExecOpenParams.newBuilder().setProvider(ContainerProvider.CONTAINER_PROVIDER_DOCKER).build().allFields.size)
    }
}
