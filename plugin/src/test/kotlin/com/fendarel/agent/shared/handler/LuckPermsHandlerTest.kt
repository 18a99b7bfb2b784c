/*
 * Tests the LuckPerms service that LuckPermsBridge creates and registers on an
 * RpcServiceDispatcher, calling it through a TestBrowser granted the user, node-remove and
 * subscribe actions. browser() registers LuckPermsStandIn before creating the bridge, so the first
 * two tests see the users it holds. The third test never registers it and expects the bridge to
 * report LuckPerms unavailable. stop() runs after every test, shutting down the dispatcher and
 * unregistering, so no registration carries over between tests.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.LuckPermsNode
import com.fendarel.agent.proto.LuckPermsNodeParams
import com.fendarel.agent.proto.LuckPermsServiceRpc
import com.fendarel.agent.proto.LuckPermsUserEvent
import com.fendarel.agent.proto.LuckPermsUserParams
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.stubs.luckperms.LuckPermsStandIn
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test

/** The LuckPerms service as the bridge creates and registers it, over the LuckPerms stand-in. */
class LuckPermsHandlerTest {
    private val streams = RpcStreamManager()
    private val dispatcher = RpcServiceDispatcher(streams)
    /**
     * A request for the user "Steve": the first two tests expect this user to be found, and the
     * third expects the lookup to find no one.
     */
    private val steve = LuckPermsUserParams.newBuilder().setUsername("Steve").build()

    @AfterEach
    fun stop() {
        dispatcher.shutdown()
        LuckPermsStandIn.unregister()
    }

    /**
     * register is called before create and register, so the bridge is built and registered while
     * LuckPermsStandIn is present.
     */
    private fun browser(): TestBrowser {
        LuckPermsStandIn.register()
        LuckPermsBridge.register(LuckPermsBridge.create(streams), dispatcher)
        // The browser is authorized for exactly these three actions.
        return TestBrowser(dispatcher, RpcAction.RPC_ACTION_LUCKPERMS_USER, RpcAction.RPC_ACTION_LUCKPERMS_NODE_REMOVE, RpcAction.RPC_ACTION_LUCKPERMS_SUBSCRIBE)
    }

    @Test
    fun `an unknown user is not found`() {
        val browser = browser()

        // A failed call surfaces as an IllegalStateException, and the test checks only that its
        // message contains the error code name.
        val failure = assertFailsWith<IllegalStateException> {
            browser.unary(SERVICE, "User", LuckPermsUserParams.newBuilder().setUsername("Nobody").build())
        }

        assertTrue("ERROR_CODE_NOT_FOUND" in failure.message.orEmpty(), failure.message)
    }

    @Test
    fun `a node removed from a user leaves its nodes and reaches its stream, and removing it again fails`() {
        val browser = browser()
        // The stream's first event is a snapshot of Steve before any change, and its uuid
        // addresses the removal below.
        val stream = browser.open(SERVICE, "Subscribe", steve)
        val before = LuckPermsUserEvent.parseFrom(browser.next(stream)).snapshot
        val node = LuckPermsNode.newBuilder().setKey("essentials.home").setValue(true)
        val remove = LuckPermsNodeParams.newBuilder().setUser(before.uuid).setNode(node).build()

        val removed = OperationOutcome.parseFrom(browser.unary(SERVICE, "NodeRemove", remove))
        // The same request is sent twice: the first removes the node and reports OK, and the
        // second finds it already gone and reports FAILED.
        val again = OperationOutcome.parseFrom(browser.unary(SERVICE, "NodeRemove", remove))

        assertEquals(listOf("essentials.home", "group.default"), before.nodesList.map { it.key })
        // After the removal the stream's next event holds only group.default, so the change
        // reached the subscriber.
        assertEquals(listOf("group.default"), LuckPermsUserEvent.parseFrom(browser.next(stream)).snapshot.nodesList.map { it.key })
        assertEquals(OperationStatus.OPERATION_STATUS_OK to OperationStatus.OPERATION_STATUS_FAILED, removed.status to again.status)
    }

    @Test
    fun `without LuckPerms the lookups find no one and no LuckPerms service is served`() {
        val resolver = LuckPermsBridge.create(streams)
        LuckPermsBridge.register(resolver, dispatcher)

        // With nothing registered, isAvailable is false and lookupUser returns found = false
        // rather than throwing. A User call through the dispatcher still fails.
        assertFalse(LuckPermsBridge.isAvailable())
        assertFalse(runBlocking { resolver.lookupUser("Steve") }.found)
        assertFailsWith<IllegalStateException> {
            TestBrowser(dispatcher, RpcAction.RPC_ACTION_LUCKPERMS_USER).unary(SERVICE, "User", steve)
        }
    }

    private companion object {
        /**
         * The service name that every call in this class is routed by.
         */
        const val SERVICE = LuckPermsServiceRpc.SERVICE_NAME
    }
}
