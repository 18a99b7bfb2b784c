package com.fendarel.agent.shared.automation

import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AgentStateStore.StoredAutomationDraft
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AutomationServiceTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `a stored automation missed while the agent was down runs at start, and its run is recorded`() {
        AgentStateStore.open(dir.resolve("state.sqlite3")).use { store ->
            val automation = store.createAutomation(
                StoredAutomationDraft(
                    "save", null, true, "* * * * *", "UTC", "game_command", null, null, null, false,
                    null, null, null, null, null, "save-all", "none", 0, 0, null, "latest", 1,
                ),
            )
            store.recordAutomationScheduled(automation.id, System.currentTimeMillis() - 10 * 60_000L)
            val commands = LinkedBlockingQueue<String>()
            val service = AutomationService(
                store,
                AutomationService.AutomationExecutors(
                    { error("no shell expected") },
                    { command ->
                        commands += command
                        ConsoleExecuteResult.newBuilder().setResult(ProtoMetadata.operation(true)).build()
                    },
                ),
            )
            service.start()
            try {
                assertEquals("save-all", commands.poll(10, TimeUnit.SECONDS))
                val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
                while (store.listAutomationRuns(automation.id, 10).none { it.status == "succeeded" } && System.nanoTime() < deadline) {
                    Thread.sleep(50)
                }
                val run = store.listAutomationRuns(automation.id, 10).single()
                assertEquals(listOf("succeeded", "catch_up"), listOf(run.status, run.runReason))
            } finally {
                service.shutdown()
            }
        }
    }

    @Test
    fun `a shutdown that interrupts a run starts no further automation`() {
        AgentStateStore.open(dir.resolve("state.sqlite3")).use { store ->
            repeat(2) { index ->
                val automation = store.createAutomation(
                    StoredAutomationDraft(
                        "save$index", null, true, "* * * * *", "UTC", "game_command", null, null, null, false,
                        null, null, null, null, null, "save-all", "none", 0, 0, null, "latest", 1,
                    ),
                )
                store.recordAutomationScheduled(automation.id, System.currentTimeMillis() - 10 * 60_000L)
            }
            val commands = LinkedBlockingQueue<String>()
            val service = AutomationService(
                store,
                AutomationService.AutomationExecutors(
                    { error("no shell expected") },
                    { command ->
                        commands += command
                        Thread.sleep(60_000)
                        error("not interrupted")
                    },
                ),
            )
            service.start()
            assertEquals("save-all", commands.poll(10, TimeUnit.SECONDS))
            service.shutdown()
            assertEquals(0, commands.size)
        }
    }
}
