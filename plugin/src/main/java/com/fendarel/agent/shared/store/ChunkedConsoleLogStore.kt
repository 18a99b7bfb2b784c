/*
 * Keeps a persistent console history and hands back paged reads of it. open creates the chunk
 * directory, applies the console migrations and resumes numbering. append writes one
 * tab-separated, escaped record per line into the open chunk, and starts a new chunk when the
 * session changes or the chunk is full. Starting a chunk registers it in console_chunk, opens its
 * file and prunes the oldest chunks. The open chunk and nextSequence are shared by every method,
 * which are all @Synchronized so the two stay consistent.
 */
package com.fendarel.agent.shared.store

import com.fendarel.agent.shared.store.ConsoleLogStore.StoredConsoleLine
import com.fendarel.agent.shared.util.JdbcConnections
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.BufferedWriter
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.sql.Connection
import java.sql.SQLException
import java.sql.Statement

/**
 * Console lines go to append-only chunk files under chunksPath, one line of text per entry; the
 * SQLite file at dbPath indexes sessions and chunks. Whole chunks are dropped once there are more
 * than MAX_CHUNKS, so the history keeps a bounded size without rewriting any file.
 */
class ChunkedConsoleLogStore private constructor(
    val chunksPath: Path,
    private val connection: Connection,
    private var nextSequence: Long,
) : ConsoleLogStore {

    /**
     * lines counts only records written through this writer, because a chunk always starts at 0;
     * it is checked against CHUNK_LINES to decide when to roll over.
     */
    private class OpenChunk(val sessionId: Long, val writer: BufferedWriter, var lines: Int)

    private var chunk: OpenChunk? = null

    @Synchronized
    override fun openSession(platform: String?, runtime: String?, serverVersion: String?, startedAt: Long): Long =
        connection.prepareStatement(
            "INSERT INTO console_session (platform, runtime, server_version, started_at) VALUES (?, ?, ?, ?)",
            Statement.RETURN_GENERATED_KEYS,
        ).use {
            it.setString(1, platform)
            it.setString(2, runtime)
            it.setString(3, serverVersion)
            it.setLong(4, startedAt)
            it.executeUpdate()
            it.generatedKeys.use { keys -> keys.next(); keys.getLong(1) }
        }

    @Synchronized
    override fun closeSession(sessionId: Long, endedAt: Long, cleanShutdown: Boolean) {
        if (chunk?.sessionId == sessionId) closeChunk()
        connection.prepareStatement("UPDATE console_session SET ended_at = ?, clean_shutdown = ? WHERE id = ?").use {
            it.setLong(1, endedAt)
            it.setBoolean(2, cleanShutdown)
            it.setLong(3, sessionId)
            it.executeUpdate()
        }
    }

    @Synchronized
    override fun append(sessionId: Long, timeMillis: Long, level: String, loggerName: String?, message: String): Long {
        // A new chunk starts when none is open, when the line belongs to another session, or when
        // the chunk already holds CHUNK_LINES records. For example, record 5,000 still goes into
        // the current file, and record 5,001 opens a new one.
        val open = chunk?.takeIf { it.sessionId == sessionId && it.lines < CHUNK_LINES } ?: startChunk(sessionId, timeMillis)
        // The sequence is taken after startChunk, so the first record of a new chunk carries the
        // number that chunk's file name and first_sequence were built from.
        val sequence = nextSequence++
        open.writer.write(
            listOf(sequence.toString(), sessionId.toString(), timeMillis.toString(), level, loggerName.orEmpty(), message)
                .joinToString("\t", transform = ::escape),
        )
        open.writer.newLine()
        // Flushed per line: a reader pages through the files, and a crash loses nothing written.
        open.writer.flush()
        open.lines++
        return sequence
    }

    /** Reads every chunk, newest first, as the total has to count all matches. */
    @Synchronized
    override fun readPage(
        matches: (StoredConsoleLine) -> Boolean,
        offset: Int,
        limit: Int,
    ): ConsoleLogStore.StoredConsolePage {
        val page = ArrayDeque<StoredConsoleLine>()
        var total = 0
        for (fileName in chunkFilesNewestFirst()) {
            // Files are read newest first and each file is reversed, so matches are counted from
            // the newest line backwards across all chunks.
            for (line in readChunk(chunksPath, fileName).asReversed()) {
                if (!matches(line)) continue
                // With offset 10 and limit 5, the matches counted 10 to 14 are kept. addFirst
                // leaves them oldest first, and total keeps counting every later match.
                if (total >= offset && page.size < limit) page.addFirst(line)
                total++
            }
        }
        return ConsoleLogStore.StoredConsolePage(page.toList(), total)
    }

    @Synchronized
    override fun close() {
        // The connection is closed even if closing the writer throws.
        try {
            closeChunk()
        } finally {
            connection.close()
        }
    }

    private fun startChunk(sessionId: Long, timeMillis: Long): OpenChunk {
        closeChunk()
        // Naming the file after nextSequence ties it to the sequence of its first record, which
        // open relies on when an empty chunk is the newest.
        val fileName = "$nextSequence.log"
        connection.prepareStatement(
            "INSERT OR REPLACE INTO console_chunk (session_id, file_name, first_sequence, first_time) VALUES (?, ?, ?, ?)",
        ).use {
            it.setLong(1, sessionId)
            it.setString(2, fileName)
            it.setLong(3, nextSequence)
            it.setLong(4, timeMillis)
            it.executeUpdate()
        }
        val writer = Files.newBufferedWriter(
            chunksPath.resolve(fileName), StandardOpenOption.CREATE, StandardOpenOption.APPEND,
        )
        // Pruning runs after the new row is inserted, so the new chunk counts among the MAX_CHUNKS
        // that are kept.
        dropOldChunks()
        return OpenChunk(sessionId, writer, 0).also { chunk = it }
    }

    private fun closeChunk() {
        chunk?.writer?.close()
        chunk = null
    }

    private fun dropOldChunks() {
        // In SQLite, LIMIT -1 means no limit, so this skips the MAX_CHUNKS newest chunks and
        // returns all older ones. With 201 chunks, only the oldest is returned.
        val dropped = connection.prepareStatement(
            "SELECT id, file_name FROM console_chunk ORDER BY first_sequence DESC LIMIT -1 OFFSET ?",
        ).use {
            it.setInt(1, MAX_CHUNKS)
            it.executeQuery().use { rows -> buildList { while (rows.next()) add(rows.getLong(1) to rows.getString(2)) } }
        }
        for ((id, fileName) in dropped) {
            Files.deleteIfExists(chunksPath.resolve(fileName))
            connection.prepareStatement("DELETE FROM console_chunk WHERE id = ?").use {
                it.setLong(1, id)
                it.executeUpdate()
            }
        }
    }

    private fun chunkFilesNewestFirst(): List<String> =
        connection.createStatement().use { statement ->
            statement.executeQuery("SELECT file_name FROM console_chunk ORDER BY first_sequence DESC")
                .use { rows -> buildList { while (rows.next()) add(rows.getString(1)) } }
        }

    companion object {
        private val logger = KotlinLogging.logger {}
        /**
         * Records per chunk file. A chunk holds fewer when its session ends or changes first.
         */
        internal const val CHUNK_LINES = 5_000
        /**
         * Together with CHUNK_LINES, this caps the history at 200 × 5,000 = 1,000,000 records.
         */
        internal const val MAX_CHUNKS = 200

        @Throws(IOException::class, SQLException::class)
        fun open(dbPath: Path, chunksPath: Path): ChunkedConsoleLogStore {
            // The directory must exist before startChunk opens a file in it.
            Files.createDirectories(chunksPath)
            val connection = JdbcConnections.openMigratedSqlite(dbPath, "db/migration/console")
            // Numbering goes on after the newest stored line, or at an empty chunk's first number.
            val nextSequence = connection.createStatement().use { statement ->
                statement.executeQuery("SELECT file_name, first_sequence FROM console_chunk ORDER BY first_sequence DESC LIMIT 1")
                    .use { rows ->
                        if (!rows.next()) 1L
                        else readChunk(chunksPath, rows.getString(1)).lastOrNull()?.sequence?.plus(1) ?: rows.getLong(2)
                    }
            }
            return ChunkedConsoleLogStore(chunksPath, connection, nextSequence)
        }

        /**
         * A line cut short by a crash, or a file removed by hand, reads as nothing. Decoded leniently,
         * as the cut can fall inside a multi-byte character, which readAllLines would throw on.
         */
        private fun readChunk(chunksPath: Path, fileName: String): List<StoredConsoleLine> =
            try {
                // A final newline leaves a trailing empty string, which fails the field count in
                // parseLine and is dropped.
                String(Files.readAllBytes(chunksPath.resolve(fileName)), Charsets.UTF_8).lines().mapNotNull(::parseLine)
            } catch (ex: NoSuchFileException) {
                logger.debug { "Console chunk $fileName is gone" }
                emptyList()
            }

        private fun escape(text: String): String =
            text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r")

        private fun unescape(text: String): String = buildString(text.length) {
            var i = 0
            while (i < text.length) {
                val c = text[i++]
                // A lone backslash at the very end is kept as it is.
                if (c != '\\' || i == text.length) {
                    append(c)
                    continue
                }
                // Any other escaped character stands for itself, which turns a doubled backslash
                // back into one.
                append(when (val e = text[i++]) { 't' -> '\t'; 'n' -> '\n'; 'r' -> '\r'; else -> e })
            }
        }

        private fun parseLine(line: String): StoredConsoleLine? {
            val parts = line.split('\t')
            // escape removes every tab from the fields, so a well-formed record always splits into
            // exactly six parts.
            if (parts.size != 6) return null
            return StoredConsoleLine(
                sequence = parts[0].toLongOrNull() ?: return null,
                sessionId = parts[1].toLongOrNull() ?: return null,
                timeMillis = parts[2].toLongOrNull() ?: return null,
                level = unescape(parts[3]),
                loggerName = unescape(parts[4]).ifEmpty { null },
                message = unescape(parts[5]),
            )
        }
    }
}
