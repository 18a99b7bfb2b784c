/*
 * Attaches the global LogCollector to Log4j and to a ChunkedConsoleLogStore, logs two error lines,
 * then closes the console session and the store. It reopens the same SQLite file and chunk
 * directory and reads the lines back through getHistoryPage. open is a function, so both phases
 * use identical paths and the second phase acts as a restart.
 */
package com.fendarel.agent.shared.log

import com.fendarel.agent.proto.ConsoleHistoryParams
import com.fendarel.agent.shared.store.ChunkedConsoleLogStore
import java.nio.file.Path
import kotlin.test.assertEquals
import org.apache.logging.log4j.LogManager
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LogCollectorTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `console lines logged while attached reach the console store and read back after a restart`() {
        val collector = LogCollector.global()
        val open = { ChunkedConsoleLogStore.open(dir.resolve("console.sqlite3"), dir.resolve("console-chunks")) }
        open().use { store ->
            collector.attach()
            collector.attachConsoleStore(store, "velocity", "java", "3.4.0")
            // Log4j's default configuration passes ERROR and above.
            LogManager.getLogger("server").error("Disk almost full")
            LogManager.getLogger("server").error("Failed", IllegalStateException("boom"))
            // The session is closed before detaching and before use closes the store.
            collector.closeConsoleSession(cleanShutdown = true)
            collector.detach()
        }
        open().use { store ->
            collector.attachConsoleStore(store, "velocity", "java", "3.4.0")
            // The lowercase query "disk" is expected to match only the capitalized line.
            val page = collector.getHistoryPage(ConsoleHistoryParams.newBuilder().setQuery("disk").build())!!
            assertEquals(listOf("Disk almost full"), page.entriesList.map { it.message })
            val all = collector.getHistoryPage(ConsoleHistoryParams.getDefaultInstance())!!
            // The exception's type and message follow the log message in the same entry, after a
            // newline.
            assert(all.entriesList.last().message.startsWith("Failed\njava.lang.IllegalStateException: boom"))
            collector.closeConsoleSession(cleanShutdown = true)
        }
    }
}
