/*
 * Tests AutomationHandler's Create and Update through a TestBrowser against a fresh state store
 * and AutomationService per test. withBrowser opens the store with use, so it closes after the
 * dispatcher and service shut down in its finally. Each test then reads the store directly to see
 * what the handler persisted.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.Automation
import com.fendarel.agent.proto.AutomationDefinition
import com.fendarel.agent.proto.AutomationServiceRpc
import com.fendarel.agent.proto.AutomationUpdateParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.automation.AutomationService
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.shared.store.AgentStateStore
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AutomationHandlerTest {

    @TempDir
    lateinit var dir: Path

    /**
     * A valid baseline that runs every 5 minutes. Each test changes single fields of it through
     * toBuilder.
     */
    private val definition = AutomationDefinition.newBuilder().setName("save").setEnabled(true).setScheduleCronExpression("*/5 * * * *")
        .setActionType("game_command").setGameCommand("save-all").setRetryStrategy("none").setCatchUpMode("none").build()

    private fun withBrowser(block: (TestBrowser, AgentStateStore) -> Unit) = AgentStateStore.open(dir.resolve("state.sqlite3")).use { store ->
        val service = AutomationService(store, AutomationService.AutomationExecutors({ error("no shell") }, { error("no console") }))
        val dispatcher = RpcServiceDispatcher(RpcStreamManager()).apply { registerService(AutomationHandler(store, service)) }
        try {
            // The browser is granted only create and update.
            block(TestBrowser(dispatcher, RpcAction.RPC_ACTION_AUTOMATION_CREATE, RpcAction.RPC_ACTION_AUTOMATION_UPDATE), store)
        } finally {
            dispatcher.shutdown()
            service.shutdown()
        }
    }

    @Test
    fun `a cron expression the scheduler cannot parse is refused and nothing is stored`() = withBrowser { browser, store ->
        listOf("*/5 * * *", "61 * * * *", "a b c d e").forEach { cron ->
            val refused = assertFailsWith<IllegalStateException> {
                browser.unary(AutomationServiceRpc.SERVICE_NAME, "Create", definition.toBuilder().setScheduleCronExpression(cron).build())
            }
            // A refused call surfaces as IllegalStateException whose message carries the error
            // code name.
            assertTrue("ERROR_CODE_INVALID_ARGUMENT" in refused.message!!, refused.message)
        }
        // None of the three refused creates left a row behind.
        assertEquals(emptyList(), store.listAutomations())
    }

    @Test
    fun `an update that disables an automation replaces its stored definition`() = withBrowser { browser, store ->
        val created = Automation.parseFrom(browser.unary(AutomationServiceRpc.SERVICE_NAME, "Create", definition))

        // clearGameCommand sends no game command at all, so a stored null shows the definition was
        // replaced, not merged with the old one.
        val update = AutomationUpdateParams.newBuilder().setId(created.id).setDefinition(definition.toBuilder().setEnabled(false).clearGameCommand())
        val updated = Automation.parseFrom(browser.unary(AutomationServiceRpc.SERVICE_NAME, "Update", update.build()))

        assertEquals(created.id, updated.id)
        val stored = store.listAutomations().single()
        assertEquals(listOf(false, null), listOf(stored.enabled, stored.gameCommand))
        assertEquals(stored.enabled, updated.definition.enabled)
    }
}
