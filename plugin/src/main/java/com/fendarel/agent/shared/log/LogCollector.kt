/*
 * Captures every event reaching the Log4j root logger and turns it into console entries. It does
 * this by registering a single appender instance, which formats each event's message and
 * throwable, maps its level, and records the result in its ConsoleLogBuffer. Console history, live
 * subscriptions, the RPC stream manager and the console store are all passed straight through to
 * that buffer. Callers reach the shared instance through stateless GlobalHandle objects.
 */
package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.proto.LogLevel
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.Logger
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.config.Property

/**
 * The constructor is private, so GLOBAL_INSTANCE is the only collector. Passing ignoreExceptions
 * as true makes Log4j report append failures internally instead of throwing them into the logging
 * caller.
 */
class LogCollector private constructor() : AbstractAppender(
    "FendaRelLogCollector", null, null, true, Property.EMPTY_ARRAY
) {

    /**
     * Holds 0 when detached and 1 when attached. It is a volatile Int because attachedUpdater
     * changes it atomically.
     */
    @Volatile
    private var attached = 0

    val buffer = ConsoleLogBuffer()

    fun attach() {
        // Only the 0-to-1 transition goes on, so repeated or concurrent attach calls register the
        // appender once.
        if (!attachedUpdater.compareAndSet(this, 0, 1)) return
        // Starts the appender before it is added to the root logger, so it is already started when
        // the first event arrives.
        start()
        rootLogger()?.addAppender(this)
    }

    fun detach() {
        if (!attachedUpdater.compareAndSet(this, 1, 0)) return
        // Removes the appender before stopping it, so events are not delivered to a stopped
        // appender.
        rootLogger()?.removeAppender(this)
        stop()
        // Detaching also clears the stream manager, so it must be set again after a later attach.
        buffer.setStreamManager(null)
    }

    fun setStreamManager(streamManager: RpcStreamManager?) {
        buffer.setStreamManager(streamManager)
    }

    fun attachConsoleStore(
        consoleStore: ConsoleLogStore?,
        platform: String?,
        runtime: String?,
        serverVersion: String?
    ) {
        buffer.attachConsoleStore(consoleStore, platform, runtime, serverVersion)
    }

    fun closeConsoleSession(cleanShutdown: Boolean) {
        buffer.closeConsoleSession(cleanShutdown)
    }

    override fun append(event: LogEvent) {
        val message = event.message ?: return
        val text = ConsoleLogBuffer.formatMessage(message.formattedMessage, event.thrown)
        // Events whose formatted text is null or blank are dropped and never reach the buffer.
        if (text.isNullOrBlank()) return
        buffer.record(event.timeMillis, mapLevel(event.level), event.loggerName, text)
    }

    fun getHistory(lines: Int): List<ConsoleEntry> = buffer.getHistory(lines)

    fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult? = buffer.getHistoryPage(params)

    fun addSubscription(subscriptionId: String) {
        buffer.addSubscription(subscriptionId)
    }

    fun removeSubscription(subscriptionId: String) {
        buffer.removeSubscription(subscriptionId)
    }

    fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) {
        buffer.addHistorySubscription(streamId, params)
    }

    fun removeHistorySubscription(streamId: String) {
        buffer.removeHistorySubscription(streamId)
    }

    interface Handle : ConsoleLogHandle

    /**
     * Keeps no state of its own; every call is forwarded to GLOBAL_INSTANCE.
     */
    class GlobalHandle : Handle {
        override fun attach() = GLOBAL_INSTANCE.attach()
        override fun detach() = GLOBAL_INSTANCE.detach()
        override fun setStreamManager(streamManager: RpcStreamManager?) =
            GLOBAL_INSTANCE.setStreamManager(streamManager)
        override fun attachConsoleStore(consoleStore: ConsoleLogStore?, platform: String?, runtime: String?, serverVersion: String?) =
            GLOBAL_INSTANCE.attachConsoleStore(consoleStore, platform, runtime, serverVersion)
        override fun closeConsoleSession(cleanShutdown: Boolean) =
            GLOBAL_INSTANCE.closeConsoleSession(cleanShutdown)
        override fun getHistoryPage(params: ConsoleHistoryParams) =
            GLOBAL_INSTANCE.getHistoryPage(params)
        override fun getHistory(maxLines: Int): List<ConsoleEntry> =
            GLOBAL_INSTANCE.getHistory(maxLines)
        override fun addSubscription(streamId: String) = GLOBAL_INSTANCE.addSubscription(streamId)
        override fun removeSubscription(streamId: String) = GLOBAL_INSTANCE.removeSubscription(streamId)
        override fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?) =
            GLOBAL_INSTANCE.addHistorySubscription(streamId, params)
        override fun removeHistorySubscription(streamId: String) =
            GLOBAL_INSTANCE.removeHistorySubscription(streamId)
    }

    companion object {
        private val attachedUpdater = AtomicIntegerFieldUpdater.newUpdater(
            LogCollector::class.java, "attached"
        )

        val GLOBAL_INSTANCE = LogCollector()

        /**
         * Each call returns a new handle, but all handles drive the same collector.
         */
        fun global(): Handle = GlobalHandle()

        internal fun rootLogger(): Logger? {
            return LogManager.getRootLogger() as? Logger
        }

        /**
         * isMoreSpecificThan checks severity at or above the given level. For example, FATAL maps
         * to ERROR, WARN maps to WARN, and DEBUG or TRACE fall through to DEBUG.
         */
        internal fun mapLevel(level: Level): LogLevel {
            return when {
                level.isMoreSpecificThan(Level.ERROR) -> LogLevel.LOG_LEVEL_ERROR
                level.isMoreSpecificThan(Level.WARN) -> LogLevel.LOG_LEVEL_WARN
                level.isMoreSpecificThan(Level.INFO) -> LogLevel.LOG_LEVEL_INFO
                else -> LogLevel.LOG_LEVEL_DEBUG
            }
        }
    }
}
