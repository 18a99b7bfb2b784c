package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleEntry
import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.proto.ConsoleHistoryResult
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.ConsoleLogStore

/**
 * What the platforms and console handlers hold of the log capture: the appender's lifecycle, the
 * stored console session, recent and paged history, and the stream subscriptions it pushes to.
 */
interface ConsoleLogHandle {
    fun attach()

    fun detach()

    fun setStreamManager(streamManager: RpcStreamManager?)

    /** Opens a console session in consoleStore for this start; a null store keeps lines in memory only. */
    fun attachConsoleStore(consoleStore: ConsoleLogStore?, loader: String?, serverName: String?, mcVersion: String?)

    fun closeConsoleSession(cleanShutdown: Boolean)

    fun getHistoryPage(params: ConsoleHistoryParams): ConsoleHistoryResult?

    fun getHistory(maxLines: Int): List<ConsoleEntry>

    fun addSubscription(streamId: String)

    fun removeSubscription(streamId: String)

    fun addHistorySubscription(streamId: String, params: ConsoleHistoryParams?)

    fun removeHistorySubscription(streamId: String)
}
