/*
 * Runs UpdateChecker against a local HttpServer that serves a latest.properties manifest for
 * version 2.0.0 and the Velocity jar. The strategy picks the Velocity file from the manifest,
 * writes it under plugins in the temp dir, and releases a latch when admins are notified. One test
 * queues a check and waits for the download. The other uses UpdaterHandler to show that a
 * version-only check records nothing, and that a check after start() records a history entry with
 * the jar's hash and size.
 */
package com.fendarel.agent.shared.update

import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.UpdaterHistoryParams
import com.fendarel.agent.proto.UpdaterState
import com.fendarel.agent.proto.UpdaterTriggerParams
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.handler.UpdaterHandler
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.store.AgentStateStore
import com.sun.net.httpserver.HttpServer
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.HexFormat
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The checker against an update server on 127.0.0.1 that offers v2.0.0 of two platforms' jars. */
class UpdateCheckerTest {

    @TempDir
    lateinit var dir: Path

    /**
     * The jar body that is served, downloaded and hashed; the test checks the file content, the
     * manifest hash and the history size against it.
     */
    private val jar = "velocity jar v2".toByteArray()
    /**
     * Port 0 lets the system choose a free port, which the checker's URL reads back below. The
     * server starts while the field is initialised.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/updates/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/updates/latest.properties" ->
                    ("version=2.0.0\nfile.FendaRel-Bukkit-2.0.0.jar=files/bukkit.jar\n" +
                        "file.FendaRel-Velocity-2.0.0.jar=files/velocity.jar\n" +
                        "sha256.FendaRel-Velocity-2.0.0.jar=${sha256(jar)}\n").toByteArray()
                "/updates/files/velocity.jar" -> jar
                else -> null
            }
            // A length of -1 tells HttpServer there is no body, which is how the 404 for unknown
            // paths is sent. For 200 the exact byte count is given.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        start()
    }
    /**
     * Released by notifyAdmins; the first test waits on it to know that the download has finished.
     */
    private val notified = CountDownLatch(1)
    private val strategy = object : UpdateStrategy {
        // This keyword picks the file.FendaRel-Velocity-2.0.0.jar entry out of the manifest's file
        // lines.
        override fun platformFileKeyword() = "Velocity"
        override fun resolveTargetPath(pluginFileName: String): Path = dir.resolve("plugins").resolve(pluginFileName)
        // Never skipping means an existing file under plugins cannot stop the download.
        override fun shouldSkipExisting(targetPath: Path, newVersion: String) = false
        override fun notifyAdmins(newVersion: String) = notified.countDown()
        override fun restartSupported() = false
        override fun restartHost() = Unit
    }
    /**
     * The running version 1.4.2 is older than the manifest's 2.0.0, so the check finds an update.
     */
    private val checker = UpdateChecker(
        KotlinLogging.logger {}, strategy, "http://127.0.0.1:${server.address.port}/updates", "1.4.2",
    )

    @AfterEach
    fun stop() {
        // Shuts the checker down before the server it talks to is stopped.
        checker.shutdown()
        server.stop(0)
    }

    @Test
    fun `a queued check finds the newer version and downloads the platform's jar`() {
        checker.start()
        // True means the immediate check was accepted onto the queue.
        assertTrue(checker.scheduleImmediateCheck())

        // Up to 10 seconds for the notification, which here arrives after the download.
        assertTrue(notified.await(10, TimeUnit.SECONDS))
        // The file name is the manifest key after "file.", written under the strategy's plugins
        // folder.
        assertEquals("velocity jar v2", Files.readString(dir.resolve("plugins/FendaRel-Velocity-2.0.0.jar")))
        assertEquals("2.0.0", checker.downloadedVersion)
        val status = checker.stateBus().toProto()
        assertEquals(UpdaterState.UPDATER_STATE_READY, status.state)
        assertEquals("2.0.0", status.latestVersion)
    }

    @Test
    fun `a trigger through the updater service records the download, and history reads it back`() = runBlocking {
        AgentStateStore.open(dir.resolve("state.sqlite3")).use { store ->
            val handler = UpdaterHandler(checker, store)
            checker.startVersionCheckOnly()
            // The peer has an empty authorization bundle, and its dispatcher and stream-manager
            // lambdas return null; only the handler's two calls use this context.
            val context = RpcInvocationContext(
                PeerSession(
                    UUID.randomUUID(),
                    AuthorizationEvaluator(AuthorizationBundle.getDefaultInstance(), AuthorizationEvaluator.GrantReservationState()),
                    { null }, { null }, {}, {},
                ),
                UUID.randomUUID(),
            )

            // With downloads off the check only reports the newer version, and nothing is recorded.
            assertEquals(UpdaterState.UPDATER_STATE_UPDATE_AVAILABLE, handler.trigger(context, UpdaterTriggerParams.getDefaultInstance()).status.state)
            // Zero entries: the version-only check has stored no history.
            assertEquals(0, handler.history(context, UpdaterHistoryParams.getDefaultInstance()).entriesCount)

            // After start() the same trigger downloads, so the state moves on to READY.
            checker.start()
            assertEquals(UpdaterState.UPDATER_STATE_READY, handler.trigger(context, UpdaterTriggerParams.getDefaultInstance()).status.state)
            // single() requires that the one download produced exactly one history entry.
            val entry = handler.history(context, UpdaterHistoryParams.getDefaultInstance()).entriesList.single()
            assertEquals("2.0.0", entry.version)
            assertEquals(UpdaterState.UPDATER_STATE_READY, entry.terminalState)
            // The recorded hash matches the one listed in the manifest for the Velocity jar.
            assertEquals(sha256(jar), entry.sha256)
            assertEquals(jar.size.toLong(), entry.bytesTotal)
        }
    }

    /**
     * Gives lowercase hex, the same form that is written into the manifest.
     */
    private fun sha256(bytes: ByteArray) = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes))
}
