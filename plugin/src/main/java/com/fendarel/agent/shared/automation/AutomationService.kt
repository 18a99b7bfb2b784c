package com.fendarel.agent.shared.automation

import com.fendarel.agent.proto.ConsoleExecuteResult
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * Runs the automations stored in the state DB on their cron schedules: a host shell command, a
 * web request or a game console command, retried as the definition says, each run recorded.
 * Missed runs are caught up once at start as the definition's catch-up mode allows.
 */
class AutomationService(
    private val store: AgentStateStore,
    private val executors: AutomationExecutors,
) {
    fun interface ShellExecutor {
        fun execute(command: String): ShellResult
    }

    fun interface ConsoleExecutor {
        fun execute(command: String): ConsoleExecuteResult
    }

    class AutomationExecutors(
        val executeHostShell: ShellExecutor,
        val executeConsoleCommand: ConsoleExecutor,
    )

    data class ShellResult(val exitCode: Int, val output: String)

    /** Told of each run row as it finishes, scheduled or run now. */
    fun interface RunListener {
        fun finished(run: AgentStateStore.StoredAutomationRun)
    }

    @Volatile
    var runListener: RunListener? = null

    private val scheduler = FendaRelThreads.newSingleThreadScheduledExecutor("FendaRel Automation")
    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()

    // The minute boundary up to which schedules have been handled.
    @Volatile
    private var handledUntil: Instant = Instant.now().truncatedTo(ChronoUnit.MINUTES)

    fun start() {
        scheduler.execute(::catchUp)
        val untilNextMinute = Duration.between(Instant.now(), handledUntil.plus(1, ChronoUnit.MINUTES)).toMillis()
        scheduler.scheduleAtFixedRate(::tick, untilNextMinute, 60_000L, TimeUnit.MILLISECONDS)
    }

    // Waits for a run under way, so it does not reach the state store after the store is closed.
    fun shutdown() {
        FendaRelShutdowns.shutdownExecutorNow(logger, scheduler, "automation scheduler")
    }

    /**
     * Runs the automation at once, with its retries, as a scheduled run would, and returns its last
     * attempt. It runs on the scheduler's thread, so shutdown waits for it as for a scheduled run.
     */
    fun runNow(automationId: String): AgentStateStore.StoredAutomationRun =
        scheduler.submit(Callable { run(store.getAutomation(automationId), Instant.now(), "manual") }).get()

    /** Runs every automation with a scheduled minute in (handledUntil, now]. */
    private fun tick() {
        val now = Instant.now().truncatedTo(ChronoUnit.MINUTES)
        val from = handledUntil
        handledUntil = now
        eachEnabled { automation, cron ->
            cron.dueTimes(from, now, 1).firstOrNull()?.let { run(automation, it, "scheduled") }
        }
    }

    /**
     * "none" skips what was missed while the agent was down; "latest" runs the latest missed
     * time; "all" runs the missed times, oldest first; both at most catchUpMaxStartupRuns.
     */
    private fun catchUp() {
        eachEnabled { automation, cron ->
            val since = automation.lastScheduledAt?.let(Instant::ofEpochMilli) ?: return@eachEnabled
            val limit = automation.catchUpMaxStartupRuns.coerceAtLeast(0)
            val missed = when (automation.catchUpMode) {
                "latest" -> cron.dueTimes(since, handledUntil, Int.MAX_VALUE).takeLast(1)
                "all" -> cron.dueTimes(since, handledUntil, limit)
                else -> emptyList()
            }
            missed.take(limit).forEach { run(automation, it, "catch_up") }
        }
    }

    private fun eachEnabled(block: (AgentStateStore.StoredAutomationDefinition, CronSchedule) -> Unit) {
        val automations = runCatching { store.listAutomations() }
            .onFailure { logger.warn(it) { "Failed to load automations" } }
            .getOrDefault(emptyList())
        automations.filter { it.enabled && !it.scheduleCronExpression.isNullOrBlank() }.forEach { automation ->
            runCatching {
                val zone = automation.scheduleTimezone?.takeIf { it.isNotBlank() }?.let(ZoneId::of) ?: ZoneId.systemDefault()
                block(automation, CronSchedule.parse(automation.scheduleCronExpression!!, zone))
            }.onFailure {
                // Shutdown interrupted a run: no further automation starts in this pass.
                if (it is InterruptedException) throw it
                logger.warn(it) { "Automation ${automation.id} (${automation.name}) could not run" }
            }
        }
    }

    /** One run with its retries; each attempt is a run row of its own. */
    private fun run(automation: AgentStateStore.StoredAutomationDefinition, scheduledFor: Instant, reason: String): AgentStateStore.StoredAutomationRun {
        val scheduledAt = scheduledFor.toEpochMilli()
        store.recordAutomationScheduled(automation.id, scheduledAt)
        var attempt = 1
        while (true) {
            val startedAt = System.currentTimeMillis()
            val running = AgentStateStore.StoredAutomationRun(
                id = ProtocolUuid.randomString(), automationId = automation.id, scheduledFor = scheduledAt,
                startedAt = startedAt, finishedAt = null, status = "running", attemptNumber = attempt, runReason = reason,
                failureReason = null, requestPayloadJson = null, resultSummaryJson = null, createdAt = startedAt,
            )
            store.insertAutomationRun(running)
            store.recordAutomationAttempted(automation.id, startedAt)
            val outcome = runCatching { execute(automation) }
            val finishedAt = System.currentTimeMillis()
            val failure = outcome.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName }
                ?: outcome.getOrNull()?.takeUnless { it.success }?.summary
            val finished = running.copy(
                finishedAt = finishedAt,
                status = if (failure == null) "succeeded" else "failed",
                failureReason = failure,
                resultSummaryJson = outcome.getOrNull()?.let { """{"success":${it.success},"summary":${jsonString(it.summary)}}""" },
            )
            store.updateAutomationRun(finished)
            runListener?.finished(finished)
            outcome.exceptionOrNull()?.let { if (it is InterruptedException) throw it }
            if (failure == null) {
                store.recordAutomationSucceeded(automation.id, finishedAt)
                return finished
            }
            if (attempt > automation.retryMaxRetries || automation.retryStrategy == "none") {
                logger.warn { "Automation ${automation.name} failed: $failure" }
                return finished
            }
            Thread.sleep(retryDelayMillis(automation, attempt))
            attempt++
        }
    }

    private data class ActionOutcome(val success: Boolean, val summary: String)

    private fun execute(automation: AgentStateStore.StoredAutomationDefinition): ActionOutcome =
        when (automation.actionType) {
            "shell" -> executors.executeHostShell.execute(requireNotNull(automation.shellCommand) { "No shell command" })
                .let { ActionOutcome(it.exitCode == 0, "exit ${it.exitCode}: ${it.output.takeLast(SUMMARY_LIMIT)}") }
            "game_command" -> executors.executeConsoleCommand.execute(requireNotNull(automation.gameCommand) { "No game command" })
                .let { ActionOutcome(it.result.status == OperationStatus.OPERATION_STATUS_OK, it.result.message) }
            "web_request" -> webRequest(automation)
            else -> throw IllegalArgumentException("Unknown automation action type: ${automation.actionType}")
        }

    /** Headers are stored one "Name: value" a line; any 2xx answer is a success. */
    private fun webRequest(automation: AgentStateStore.StoredAutomationDefinition): ActionOutcome {
        val body = automation.webRequestBody
        val request = HttpRequest.newBuilder(URI.create(requireNotNull(automation.webRequestUrl) { "No web request URL" }))
            .timeout(Duration.ofSeconds((automation.webRequestTimeoutSeconds ?: 30).toLong()))
            .method(automation.webRequestMethod ?: "GET", body?.let(HttpRequest.BodyPublishers::ofString) ?: HttpRequest.BodyPublishers.noBody())
            .apply {
                automation.webRequestHeaders?.lines()?.filter { ':' in it }?.forEach { line ->
                    header(line.substringBefore(':').trim(), line.substringAfter(':').trim())
                }
            }
            .build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofString())
        return ActionOutcome(response.statusCode() in 200..299, "HTTP ${response.statusCode()}: ${response.body().take(SUMMARY_LIMIT)}")
    }

    /** "exponential" doubles the delay each attempt up to retryMaxDelaySeconds; otherwise it is fixed. */
    private fun retryDelayMillis(automation: AgentStateStore.StoredAutomationDefinition, attempt: Int): Long {
        val base = automation.retryDelaySeconds.coerceAtLeast(0).toLong()
        val delay = if (automation.retryStrategy == "exponential") base shl (attempt - 1).coerceAtMost(20) else base
        return (automation.retryMaxDelaySeconds?.let { delay.coerceAtMost(it.toLong()) } ?: delay) * 1000L
    }

    /** Five-field cron (minute hour day-of-month month day-of-week) with lists, ranges and steps. */
    internal class CronSchedule private constructor(private val fields: List<Set<Int>>, private val zone: ZoneId) {

        /** The matching minutes in (from, until], oldest first, at most limit of them. */
        fun dueTimes(from: Instant, until: Instant, limit: Int): List<Instant> {
            val due = ArrayList<Instant>()
            var time = ZonedDateTime.ofInstant(from, zone).truncatedTo(ChronoUnit.MINUTES).plusMinutes(1)
            val end = ZonedDateTime.ofInstant(until, zone)
            while (!time.isAfter(end) && due.size < limit) {
                if (matches(time)) due += time.toInstant()
                time = time.plusMinutes(1)
            }
            return due
        }

        private fun matches(t: ZonedDateTime): Boolean {
            val dayOfMonth = t.dayOfMonth in fields[2]
            val dayOfWeek = t.dayOfWeek.value % 7 in fields[4]
            // As in cron, when both day fields are restricted, a day that matches either one is due.
            val day = if (fields[2].size < 31 && fields[4].size < 7) dayOfMonth || dayOfWeek else dayOfMonth && dayOfWeek
            return t.minute in fields[0] && t.hour in fields[1] && day && t.monthValue in fields[3]
        }

        companion object {
            private val RANGES = listOf(0..59, 0..23, 1..31, 1..12, 0..7)

            fun parse(expression: String, zone: ZoneId): CronSchedule {
                val parts = expression.trim().split(Regex("\\s+"))
                require(parts.size == 5) { "Cron expression needs 5 fields: $expression" }
                val fields = parts.mapIndexed { index, part -> parseField(part, RANGES[index]) }.toMutableList()
                // Sunday is both 0 and 7.
                fields[4] = fields[4].map { it % 7 }.toSet()
                return CronSchedule(fields, zone)
            }

            private fun parseField(field: String, range: IntRange): Set<Int> = field.split(',').flatMap { item ->
                val step = item.substringAfter('/', "1").toInt()
                val span = item.substringBefore('/')
                val values = when {
                    span == "*" -> range
                    '-' in span -> span.substringBefore('-').toInt()..span.substringAfter('-').toInt()
                    item.contains('/') -> span.toInt()..range.last
                    else -> span.toInt()..span.toInt()
                }
                require(values.first in range && values.last in range && step > 0) { "Cron field out of range: $field" }
                values step step
            }.toSet()
        }
    }

    companion object {
        private val logger = KotlinLogging.logger {}
        private const val SUMMARY_LIMIT = 2000

        /** Runs the command in the host's shell and waits for it; output and errors are merged. */
        fun executeHostShellCommand(command: String): ShellResult {
            val shell = if (System.getProperty("os.name").startsWith("Windows")) listOf("cmd.exe", "/c", command) else listOf("/bin/sh", "-c", command)
            val process = ProcessBuilder(shell).redirectErrorStream(true).start()
            process.outputStream.close()
            val output = process.inputStream.bufferedReader().use { it.readText() }
            return ShellResult(process.waitFor(), output)
        }

        private fun jsonString(value: String): String =
            "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t") + "\""
    }
}
