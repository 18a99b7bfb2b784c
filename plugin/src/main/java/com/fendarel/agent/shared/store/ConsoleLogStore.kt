package com.fendarel.agent.shared.store

import java.io.IOException
import java.sql.SQLException

/**
 * Where the console's lines outlive the process: sessions, one per agent start, and their lines,
 * numbered in one sequence across sessions so history can be paged backwards from any line.
 */
interface ConsoleLogStore : AutoCloseable {

    data class StoredConsoleLine(
        val sequence: Long,
        val sessionId: Long,
        val timeMillis: Long,
        val level: String,
        val loggerName: String?,
        val message: String,
    )

    /** Returns the new session's id, which every line of that start is appended under. */
    @Throws(IOException::class, SQLException::class)
    fun openSession(platform: String?, runtime: String?, serverVersion: String?, startedAt: Long): Long

    @Throws(IOException::class, SQLException::class)
    fun closeSession(sessionId: Long, endedAt: Long, cleanShutdown: Boolean)

    /** Returns the sequence number the line was stored under. */
    @Throws(IOException::class, SQLException::class)
    fun append(sessionId: Long, timeMillis: Long, level: String, loggerName: String?, message: String): Long

    /** One page of the lines that matched, oldest first, and how many matched in all. */
    data class StoredConsolePage(val lines: List<StoredConsoleLine>, val totalMatches: Int)

    /**
     * Counting from the newest line that matches, skips offset matches and returns up to limit
     * more.
     */
    @Throws(IOException::class, SQLException::class)
    fun readPage(matches: (StoredConsoleLine) -> Boolean, offset: Int, limit: Int): StoredConsolePage

    @Throws(IOException::class, SQLException::class)
    override fun close()
}
