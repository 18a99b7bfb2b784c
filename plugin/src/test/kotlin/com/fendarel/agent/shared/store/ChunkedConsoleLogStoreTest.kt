/*
 * Tests ChunkedConsoleLogStore, which keeps session records in SQLite and console lines in files
 * under a chunk folder. The first test appends lines across two store opens and two sessions, then
 * reads pages by offset and with a filter. The second test appends a partial line to a chunk file,
 * cut inside a UTF-8 character, and checks that the whole line from before can still be read.
 */
package com.fendarel.agent.shared.store

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ChunkedConsoleLogStoreTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `lines written in two starts read back in order, page by page and filtered`() {
        val dbPath = dir.resolve("console.sqlite3")
        val chunks = dir.resolve("console-chunks")
        // Holds a real newline, a real tab and a literal backslash-n. The chunk line format shown
        // in the second test uses tabs as separators, so the message has to come back unchanged.
        val trace = "Boom\n\tat a.B(C.java:1)\\n"
        ChunkedConsoleLogStore.open(dbPath, chunks).use { store ->
            val session = store.openSession("velocity", "java 25", "3.4.0", 0)
            store.append(session, 1, "INFO", "server", "Done")
            store.append(session, 2, "ERROR", null, trace)
            store.closeSession(session, 3, cleanShutdown = true)
        }
        ChunkedConsoleLogStore.open(dbPath, chunks).use { store ->
            val session = store.openSession("velocity", "java 25", "3.4.0", 4)
            // The return value is 3 because the count carries on past the two lines written before
            // the reopen.
            assertEquals(3, store.append(session, 5, "WARN", "server", "Again"))

            // Offset 0 with limit 2 gives the two newest lines, oldest first: the trace, then
            // "Again". Offset 2 then reaches "Done".
            val newest = store.readPage({ true }, 0, 2)
            assertEquals(3, newest.totalMatches)
            assertEquals(listOf(trace, "Again"), newest.lines.map { it.message })
            // The null logger name of the trace line is read back as null and not as an empty
            // string.
            assertEquals(listOf(null, "server"), newest.lines.map { it.loggerName })
            assertEquals(listOf("Done"), store.readPage({ true }, 2, 2).lines.map { it.message })
            // The level filter leaves only the one WARN line.
            assertEquals(listOf("Again"), store.readPage({ it.level == "WARN" }, 0, 10).lines.map { it.message })
        }
    }

    @Test
    fun `a line cut inside a multi-byte character leaves the chunk readable`() {
        val dbPath = dir.resolve("console.sqlite3")
        val chunks = dir.resolve("console-chunks")
        ChunkedConsoleLogStore.open(dbPath, chunks).use { store ->
            store.append(store.openSession(null, null, null, 0), 1, "INFO", "server", "Done")
        }
        // The section sign takes two bytes in UTF-8.
        val cut = "2\t1\t2\tINFO\tserver\t\u00a7".toByteArray()
        // The last byte is dropped, so chunk file 1.log ends partway through a character and has
        // no line end after it.
        Files.write(chunks.resolve("1.log"), cut.copyOf(cut.size - 1), StandardOpenOption.APPEND)
        ChunkedConsoleLogStore.open(dbPath, chunks).use { store ->
            assertEquals("Done", store.readPage({ true }, 0, 10).lines.first().message)
        }
    }
}
