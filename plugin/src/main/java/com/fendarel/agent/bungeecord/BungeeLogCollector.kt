/*
 * Adapts java.util.logging records from the proxy logger into a ConsoleLogBuffer and exposes that
 * buffer through ConsoleLogHandle. attach and detach add and remove this handler on the logger.
 * publish turns each record into a formatted message and one of four log levels. Every other
 * ConsoleLogHandle method forwards unchanged to the one buffer, and detach also clears the
 * buffer's stream manager.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shared.log.ConsoleLogBuffer
import com.fendarel.agent.shared.log.ConsoleLogHandle
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.logging.SimpleFormatter

/**
 * The console capture of BungeeCord. BungeeCord logs through java.util.logging and ships no Log4j,
 * which LogCollector is an appender of, so this handler on the proxy's logger (the parent of every
 * plug-in logger, and where the console writes) feeds the same kind of buffer.
 */
class BungeeLogCollector(private val proxyLogger: Logger) : Handler(), ConsoleLogHandle {
    /**
     * This single buffer backs both capture and every query. It lives as long as the handler does,
     * across any number of attach and detach calls.
     */
    private val buffer = ConsoleLogBuffer()
    /**
     * Used only through formatMessage, which fills a record's parameters into its message text; it
     * is not used to format full log lines.
     */
    private val messageFormatter = SimpleFormatter()

    override fun attach() {
        // Removing first keeps a second attach from adding the handler twice.
        proxyLogger.removeHandler(this)
        proxyLogger.addHandler(this)
    }

    override fun detach() {
        proxyLogger.removeHandler(this)
        buffer.setStreamManager(null)
    }

    /**
     * The handler receives records from the proxy logger and from child loggers that pass records
     * up to it. A null or blank message after formatting is dropped.
     */
    override fun publish(record: LogRecord) {
        val message = ConsoleLogBuffer.formatMessage(messageFormatter.formatMessage(record), record.thrown)
        if (message.isNullOrBlank()) return
        // Levels are mapped by numeric value, so custom levels fall into the band below them.
        // SEVERE (1000) and above becomes error, WARNING (900) becomes warn, INFO (800) becomes
        // info, and CONFIG and finer become debug. For example, a custom level of 850 maps to
        // info.
        val level = record.level.intValue()
        val logLevel = when {
            level >= Level.SEVERE.intValue() -> LogLevel.LOG_LEVEL_ERROR
            level >= Level.WARNING.intValue() -> LogLevel.LOG_LEVEL_WARN
            level >= Level.INFO.intValue() -> LogLevel.LOG_LEVEL_INFO
            else -> LogLevel.LOG_LEVEL_DEBUG
        }
        // The record's own timestamp is kept, not the time of publishing. loggerName is passed as
        // is and may be null for anonymous loggers.
        buffer.record(record.millis, logLevel, record.loggerName, message)
    }

    /**
     * Records go straight into the buffer, so there is nothing to flush. close leaves the buffer
     * and its stores untouched.
     */
    override fun flush() = Unit

    override fun close() = Unit

    override fun setStreamManager(streamManager: RpcStreamManager?) = buffer.setStreamManager(streamManager)

    override fun attachConsoleStore(consoleStore: ConsoleLogStore?, loader: String?, serverName: String?, mcVersion: String?) =
        buffer.attachConsoleStore(consoleStore, loader, serverName, mcVersion)

    override fun closeConsoleSession(cleanShutdown: Boolean) = buffer.closeConsoleSession(cleanShutdown)

    override fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? = buffer.getHistoryPage(params)

    override fun getHistory(maxLines: Int): List<ConsoleEntry> = buffer.getHistory(maxLines)

    override fun addSubscription(streamId: String) = buffer.addSubscription(streamId)

    override fun removeSubscription(streamId: String) = buffer.removeSubscription(streamId)

    override fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) =
        buffer.addHistorySubscription(streamId, params)

    override fun removeHistorySubscription(streamId: String) = buffer.removeHistorySubscription(streamId)
}
