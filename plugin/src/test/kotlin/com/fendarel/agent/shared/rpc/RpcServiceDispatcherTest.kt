/*
 * Registers one anonymous console service on the dispatcher and drives it through framed sessions.
 * The tests cover unary routing, refusal codes, server streams that end or are cancelled, and a
 * single-use grant carried by two sessions. Each browser gets its own PeerSession, but all of them
 * share reservations, so a grant reserved by one session is seen by the others. Consumed grant ids
 * from every session collect in consumedGrants. Reading stops at the reply without payload, which
 * ends the call.
 */
package com.fendarel.agent.shared.rpc

import com.fendarel.agent.proto.AccessGrant
import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleServiceRpc
import com.fendarel.agent.proto.ConsoleExecuteParams
import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.ConsoleSubscribeParams
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RpcCallData
import com.fendarel.agent.proto.RpcCancel
import com.fendarel.agent.proto.RpcPacket
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.FramedRpcSession
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.connection.RpcPackets
import com.fendarel.agent.shared.connection.RpcPayloadCompression
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test

/**
 * Calls as a browser makes them: framed packets over an in-memory pipe into a PeerSession, routed
 * by the dispatcher to a registered service.
 */
class RpcServiceDispatcherTest {
    private val streams = RpcStreamManager()
    /**
     * Counted down once when the cancelled subscription's callback runs.
     */
    private val cancelled = CountDownLatch(1)
    private val dispatcher = RpcServiceDispatcher(streams).apply {
        registerService(object : ConsoleServiceRpc.ConsoleServiceImplBase() {
            // Echoes the command into the outcome message, for example "list" gives "ran list".
            override suspend fun execute(context: RpcInvocationContext, request: ConsoleExecuteParams) =
                ConsoleExecuteResult.newBuilder()
                    .setResult(OperationOutcome.newBuilder().setStatus(OperationStatus.OPERATION_STATUS_OK).setMessage("ran ${request.command}"))
                    .build()

            // Without a line count the stream stays open until the peer cancels it.
            override fun subscribe(context: RpcInvocationContext, request: ConsoleSubscribeParams, stream: RpcServerStream<ConsoleSubscribeEvent>) {
                // An unset line count reads as 0, so no line events are sent. With lines = 2, two
                // events are sent and then the close, giving three replies.
                repeat(request.lines) { stream.send(ConsoleSubscribeEvent.newBuilder().setLine(ConsoleEntry.getDefaultInstance()).build()) }
                if (request.hasLines()) {
                    stream.close()
                } else {
                    // The callback is registered before the send, so once the peer reads that
                    // message the callback is already in place.
                    stream.onCancel { cancelled.countDown() }
                    stream.send(ConsoleSubscribeEvent.getDefaultInstance())
                }
            }
        })
    }
    /**
     * Shared by every session built by browser(), which is how a single-use grant is seen across
     * sessions.
     */
    private val reservations = AuthorizationEvaluator.GrantReservationState()
    /**
     * Receives the grant ids that sessions report as consumed; CopyOnWriteArrayList allows appends
     * from other threads.
     */
    private val consumedGrants = CopyOnWriteArrayList<String>()

    @AfterEach
    fun stop() = dispatcher.shutdown()

    /** A browser session whose pipe ends in a PeerSession authorized by the given grants. */
    private fun browser(vararg grants: AccessGrant): FramedRpcSession {
        // Same mutual wiring as the host handler tests: each side's output feeds the other, and
        // errors are rethrown.
        lateinit var peer: PeerSession
        val browser = FramedRpcSession({ peer.feed(it) }, {}, { throw it })
        peer = PeerSession(
            UUID.randomUUID(),
            AuthorizationEvaluator(AuthorizationBundle.newBuilder().addAllGrants(grants.toList()).build(), reservations),
            { dispatcher },
            { streams },
            { browser.feed(it) },
            { consumedGrants += it },
        )
        return browser
    }

    /**
     * A grant with a fresh random id for one action, single-use only when asked.
     */
    private fun grant(action: RpcAction, singleUse: Boolean = false): AccessGrant =
        AccessGrant.newBuilder().setGrantId(ProtocolUuid.randomMessage()).addActions(action).setSingleUse(singleUse).build()

    /** Sends one call start and reads the reply packets up to the one that ends the call. */
    private fun FramedRpcSession.call(service: String, method: String, request: ByteArray): List<RpcCallData> {
        // A fresh random call id, so calls on the same session do not collide.
        val call = openCall(ProtocolUuid.randomString())
        call.send(RpcPackets.encodeCallStart(service, method, RpcPayloadCompression.createPayload(request, null)))
        call.closeWrite()
        val replies = mutableListOf<RpcCallData>()
        while (true) {
            // A null packet ends reading early with whatever replies were collected.
            val data = RpcPacket.parseFrom(call.readPacket() ?: return replies).callData
            replies += data
            if (!data.hasPayload()) {
                return replies
            }
        }
    }

    private fun FramedRpcSession.execute(command: String) =
        call("fendarel.protocol.ConsoleService", "Execute", ConsoleExecuteParams.newBuilder().setCommand(command).build().toByteArray())

    @Test
    fun `a unary call routed by service and method is answered, then completed`() {
        // Expected replies: the result with its payload, then a completion without payload.
        val replies = browser(grant(RpcAction.RPC_ACTION_CONSOLE_EXECUTE)).execute("list")

        assertEquals(2, replies.size)
        val result = ConsoleExecuteResult.parseFrom(RpcPayloadCompression.decodePayload(replies[0].payload))
        assertEquals("ran list", result.result.message)
        assertTrue(replies[1].hasComplete())
    }

    @Test
    fun `an unknown method and an action the authorization lacks are refused with their codes`() {
        val session = browser(grant(RpcAction.RPC_ACTION_CONSOLE_SUBSCRIBE))

        // "Reboot" is no method of the service, so the call gets one reply carrying
        // METHOD_NOT_FOUND.
        val unknown = session.call("fendarel.protocol.ConsoleService", "Reboot", ByteArray(0)).single()
        assertEquals(ErrorCode.ERROR_CODE_METHOD_NOT_FOUND, unknown.status.code)
        // The session's only grant covers subscribe, so execute is refused with PERMISSION_DENIED.
        val denied = session.execute("stop").single()
        assertEquals(ErrorCode.ERROR_CODE_PERMISSION_DENIED, denied.status.code)
    }

    @Test
    fun `a server stream delivers its messages and then its end`() {
        val replies = browser(grant(RpcAction.RPC_ACTION_CONSOLE_SUBSCRIBE))
            .call("fendarel.protocol.ConsoleService", "Subscribe", ConsoleSubscribeParams.newBuilder().setLines(2).build().toByteArray())

        assertEquals(3, replies.size)
        // Each of the first two payloads must parse as a line event; a parse failure fails the
        // test.
        replies.take(2).forEach { ConsoleSubscribeEvent.parseFrom(RpcPayloadCompression.decodePayload(it.payload)).line }
        assertTrue(replies[2].hasComplete())
    }

    @Test
    fun `a stream the peer cancels runs its cancel callbacks`() {
        // Opened by hand, since the stream never ends on its own and the helper would wait for its
        // end.
        val call = browser(grant(RpcAction.RPC_ACTION_CONSOLE_SUBSCRIBE)).openCall(ProtocolUuid.randomString())
        // No payload, so lines is unset and the handler keeps the stream open.
        call.send(RpcPackets.encodeCallStart("fendarel.protocol.ConsoleService", "Subscribe", null))
        // The first message shows the handler has run and registered its callback.
        call.readPacket()
        // The cancel is sent only after the first message was read, when the callback is sure to
        // be registered.
        call.send(RpcPacket.newBuilder().setCallCancel(RpcCancel.getDefaultInstance()).build().toByteArray())

        // Waits up to 5 seconds for the cancel callback to run.
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun `a single-use grant carried by two sessions runs once and is reported consumed once`() {
        val once = grant(RpcAction.RPC_ACTION_CONSOLE_EXECUTE, singleUse = true)
        val first = browser(once)
        val second = browser(once)

        // The first session consumes the grant and completes.
        assertTrue(first.execute("say hi").last().hasComplete())
        // The second session carries the same grant id, but the shared reservations already mark
        // it used, so it is refused.
        assertEquals(ErrorCode.ERROR_CODE_PERMISSION_DENIED, second.execute("say hi").single().status.code)
        // The first session is refused too once the grant is consumed.
        assertEquals(ErrorCode.ERROR_CODE_PERMISSION_DENIED, first.execute("say hi").single().status.code)
        // The consumption is reported once, with the normalized grant id.
        assertEquals(listOf(ProtocolUuid.normalizeOrNull(once.grantId)), consumedGrants)
    }
}
