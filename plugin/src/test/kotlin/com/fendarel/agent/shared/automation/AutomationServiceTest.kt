/*
 * Tests AutomationService against an AgentStateStore backed by an SQLite file in a temp dir. Each
 * test creates automations that fire every minute and run the game command "save-all". It then
 * records their last scheduled time ten minutes ago, so a service started afterwards finds them
 * overdue. The service gets two executor lambdas: the shell one fails if it is ever called, and
 * the game-command one records each command in a queue for the test to read. A further test calls
 * the cron parser directly.
 */
package com.fendarel.agent.shared.automation

import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AgentStateStore.StoredAutomationDraft
import java.nio.file.Path
import java.time.Instant
import java.time.ZoneOffset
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
            // Ten minutes back with an every-minute schedule means several due times were missed
            // before start.
            store.recordAutomationScheduled(automation.id, System.currentTimeMillis() - 10 * 60_000L)
            val commands = LinkedBlockingQueue<String>()
            val service = AutomationService(
                store,
                AutomationService.AutomationExecutors(
                    { error("no shell expected") },
                    { command ->
                        commands += command
                        // The game-command executor reports a successful operation, so the run
                        // should be recorded as succeeded.
                        ConsoleExecuteResult.newBuilder().setResult(ProtoMetadata.operation(true)).build()
                    },
                ),
            )
            service.start()
            try {
                // The missed automation must run within 10 s of start.
                assertEquals("save-all", commands.poll(10, TimeUnit.SECONDS))
                // The run record can appear after the command has returned, so the test polls the
                // store for up to 10 s.
                val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
                while (store.listAutomationRuns(automation.id, 10).none { it.status == "succeeded" } && System.nanoTime() < deadline) {
                    Thread.sleep(50)
                }
                // single() requires exactly one run, so the missed due times were caught up with
                // one run, not one per missed minute.
                val run = store.listAutomationRuns(automation.id, 10).single()
                // The run must have succeeded and be marked as a catch-up run.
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
                        // This blocks for 60 s. Only an interrupt from shutdown ends it sooner.
                        Thread.sleep(60_000)
                        error("not interrupted")
                    },
                ),
            )
            service.start()
            // The first automation's command has started.
            assertEquals("save-all", commands.poll(10, TimeUnit.SECONDS))
            // shutdown happens while that command is still blocked.
            service.shutdown()
            // The queue is empty after the first command was taken, so the second automation never
            // started.
            assertEquals(0, commands.size)
        }
    }

    @Test
    fun `a schedule restricting both day fields is due on a day that matches either`() {
        // 2026-06-01 is a Monday; 2026-06-08 a Monday that is not the 1st; 2026-07-01 a Wednesday that is.
        val due = AutomationService.CronSchedule.parse("0 0 1 * 1", ZoneOffset.UTC)
            .dueTimes(Instant.parse("2026-05-31T23:59:00Z"), Instant.parse("2026-07-01T00:00:00Z"), 10)
        assertEquals(
            listOf("2026-06-01", "2026-06-08", "2026-06-15", "2026-06-22", "2026-06-29", "2026-07-01"),
            due.map { it.toString().substring(0, 10) },
        )
    }
}
