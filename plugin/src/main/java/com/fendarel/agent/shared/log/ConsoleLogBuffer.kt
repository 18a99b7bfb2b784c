package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.ConsoleHistorySubscribeEvent
import com.fendarel.agent.proto.ConsoleSubscribeEvent
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import com.fendarel.agent.shared.store.ConsoleLogStore.StoredConsoleLine
import com.fendarel.agent.shared.util.SerialSqlWriteQueue
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the latest console lines in memory, writes every line to the attached console store and
 * pushes it to the live and history streams subscribed to it.
 */
class ConsoleLogBuffer {

    private val recent = ArrayDeque<StoredConsoleLine>()
    private var nextMemorySequence = 1L

    @Volatile
    private var streamManager: RpcStreamManager? = null
    private val liveSubscriptions = ConcurrentHashMap.newKeySet<String>()
    private val historySubscriptions = ConcurrentHashMap<String, ConsoleHistoryParams>()

    /**
     * The store and session of one start. Store writes go through its own queue, off the logging
     * thread, so a slow disk never holds up the server's logging.
     */
    private class Attachment(val store: ConsoleLogStore, val writes: SerialSqlWriteQueue) {
        @Volatile
        var sessionId: Long? = null
    }

    @Volatile
    private var attachment: Attachment? = null

    fun setStreamManager(streamManager: RpcStreamManager?) {
        this.streamManager = streamManager
    }

    fun attachConsoleStore(consoleStore: ConsoleLogStore?, platform: String?, runtime: String?, serverVersion: String?) {
        closeConsoleSession(cleanShutdown = false)
        consoleStore ?: return
        val startedAt = System.currentTimeMillis()
        val attached = Attachment(consoleStore, SerialSqlWriteQueue("fendarel-console-writes", logger, "Failed to store console line"))
        attached.writes.submit { attached.sessionId = consoleStore.openSession(platform, runtime, serverVersion, startedAt) }
        attachment = attached
    }

    /**
     * Drains the queued lines, then closes the session, so the platform may close the store next.
     * The wait runs outside any lock: the queue's own failures are logged back into record().
     */
    fun closeConsoleSession(cleanShutdown: Boolean) {
        val attached = synchronized(this) { attachment.also { attachment = null } } ?: return
        val endedAt = System.currentTimeMillis()
        attached.writes.submit { attached.sessionId?.let { attached.store.closeSession(it, endedAt, cleanShutdown) } }
        attached.writes.close()
    }

    fun record(timeMillis: Long, level: LogLevel, loggerName: String?, message: String) {
        val line = synchronized(this) {
            val line = StoredConsoleLine(nextMemorySequence++, 0, timeMillis, level.name, loggerName, message)
            recent.addLast(line)
            if (recent.size > MEMORY_LINES) recent.removeFirst()
            // The write queue reports its failures through this class's logger; storing those
            // lines again would fail again, without end.
            val attached = attachment
            if (attached != null && loggerName != logger.name) {
                attached.writes.submit {
                    attached.sessionId?.let { attached.store.append(it, timeMillis, level.name, loggerName, message) }
                }
            }
            line
        }
        push(line)
    }

    @Synchronized
    fun getHistory(maxLines: Int): List<ConsoleEntry> = recent.takeLast(maxLines.coerceAtLeast(0)).map(::toEntry)

    /** Pages the stored history, or the lines in memory when no store is attached. */
    fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? {
        val numbered = params.page.numbered
        val page = if (numbered.hasPage()) numbered.page.coerceAtLeast(0) else 0
        val pageSize = if (numbered.hasPageSize()) numbered.pageSize.coerceIn(1, MAX_PAGE_SIZE) else DEFAULT_PAGE_SIZE
        val matches = filter(params)
        // Held in the Int range, so a page far out is empty rather than a wrapped offset.
        val offset = (page.toLong() * pageSize).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val stored = attachment?.store?.readPage(matches, offset, pageSize)
            ?: synchronized(this) {
                val all = recent.filter(matches)
                val end = (all.size - offset).coerceAtLeast(0)
                ConsoleLogStore.StoredConsolePage(all.subList((end - pageSize).coerceAtLeast(0), end), all.size)
            }
        return ConsoleHistoryResult.newBuilder()
            .addAllEntries(stored.lines.map(::toEntry))
            .setPage(
                ProtoMetadata.page(
                    page = page,
                    pageSize = pageSize,
                    totalElements = stored.totalMatches,
                    hasMore = (page + 1L) * pageSize < stored.totalMatches,
                ),
            )
            .build()
    }

    fun addSubscription(streamId: String) {
        liveSubscriptions += streamId
    }

    fun removeSubscription(streamId: String) {
        liveSubscriptions -= streamId
    }

    /** The same filter applies to the later lines pushed to this stream. */
    fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) {
        historySubscriptions[streamId] = params ?: ConsoleHistoryParams.getDefaultInstance()
    }

    fun removeHistorySubscription(streamId: String) {
        historySubscriptions -= streamId
    }

    private fun push(line: StoredConsoleLine) {
        val streams = streamManager ?: return
        if (liveSubscriptions.isEmpty() && historySubscriptions.isEmpty()) return
        val entry = toEntry(line)
        for (streamId in liveSubscriptions) {
            send(streams, streamId) { ConsoleSubscribeEvent.newBuilder().setLine(entry).build() }
        }
        for ((streamId, params) in historySubscriptions) {
            if (filter(params)(line)) {
                send(streams, streamId) { ConsoleHistorySubscribeEvent.newBuilder().setEntry(entry).build() }
            }
        }
    }

    /** A stream that can no longer take lines is dropped; logging it here would only feed back in. */
    private fun send(streams: RpcStreamManager, streamId: String, event: () -> Message) {
        try {
            streams.sendMessage(streamId, event())
        } catch (ex: RuntimeException) {
            liveSubscriptions -= streamId
            historySubscriptions -= streamId
        }
    }

    companion object {
        private val logger = KotlinLogging.logger {}
        private const val MEMORY_LINES = 1_000
        private const val DEFAULT_PAGE_SIZE = 100
        private const val MAX_PAGE_SIZE = 500

        /** The message with the stack trace of thrown after it, if any. */
        fun formatMessage(message: String?, thrown: Throwable?): String? {
            thrown ?: return message
            val trace = thrown.stackTraceToString().trimEnd()
            return if (message.isNullOrBlank()) trace else "$message\n$trace"
        }

        /** An empty query and an empty level list match every line; the query ignores case. */
        private fun filter(params: ConsoleHistoryParams): (StoredConsoleLine) -> Boolean {
            val query = params.query.takeIf { params.hasQuery() && it.isNotBlank() }
            val levels = params.levelsList.map { it.name }.toSet()
            return { line ->
                (levels.isEmpty() || line.level in levels) &&
                    (query == null || line.message.contains(query, ignoreCase = true))
            }
        }

        private fun toEntry(line: StoredConsoleLine): ConsoleEntry = ConsoleEntry.newBuilder()
            .setTimestamp(ProtoMetadata.timestamp(line.timeMillis))
            .setLevel(LogLevel.valueOf(line.level))
            .setLogger(line.loggerName.orEmpty())
            .setMessage(line.message)
            .build()
    }
}
