/*
 * Runs the plugin on a BungeeCord host against a dashboard and an HTTP update server, both on
 * ephemeral local ports, and checks the host log and the dashboard output. Each test writes
 * config.yml with the agent key, the signaling WebSocket URL and the update URL, then starts the
 * host. The tests wait by polling for expected lines in the dashboard's output, up to 30 seconds
 * each. The class timeout of 90 seconds bounds a whole test. Teardown stops the host, then the
 * dashboard, then the update server.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.stubs.bungee.BungeeHost
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import com.fendarel.agent.stubs.dashboard.ServerRecord
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/** The plug-in on the BungeeCord host stand-in, against the dashboard and an update server on 127.0.0.1. */
@Timeout(90)
class FendaRelBungeeCordTest {
    @TempDir
    lateinit var dir: File

    /**
     * Port 0 lets the system pick a port, and start returns it. The dashboard accepts both keys,
     * which the reload test switches between.
     */
    private val dashboard = DashboardStandIn(0, listOf("bungee-key", "other-key"))
    private val port = dashboard.start()
    /**
     * These bytes are served as the newer jar, and the update test compares the downloaded file
     * against them.
     */
    private val newJar = "FendaRel BungeeCord v99".toByteArray()
    private val updates = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // latest.properties names version 99.0.0 and maps the release jar name to the relative
        // path files/bungee.jar, which this same context serves.
        createContext("/updates/") { exchange ->
            val body = when (exchange.requestURI.path) {
                "/updates/latest.properties" -> "version=99.0.0\nfile.FendaRel-BungeeCord-99.0.0.jar=files/bungee.jar\n".toByteArray()
                "/updates/files/bungee.jar" -> newJar
                else -> null
            }
            // Any other path answers 404 with length -1, which tells HttpServer there is no body.
            // A 200 answer sends the exact body size.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            // The response stream is closed in both cases, which completes the exchange.
            exchange.responseBody.use { out -> body?.let(out::write) }
        }
        start()
    }
    private val host = BungeeHost()
    private val configFile get() = File(dir, "plugins/FendaRel/config.yml")

    private fun startPlugin(agentKey: String) {
        configFile.parentFile.mkdirs()
        configFile.writeText(
            "agentKey: '$agentKey'\nsignalingUrl: ws://127.0.0.1:$port/ws\n" +
                "updateServerUrl: http://127.0.0.1:${updates.address.port}/updates\n",
        )
        host.start(dir)
    }

    /**
     * Polls every 50 ms. After 30 s, given as 30_000_000_000 ns, check throws
     * IllegalStateException naming what was awaited.
     */
    private fun awaitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.nanoTime() + 30_000_000_000
        while (!condition()) {
            check(System.nanoTime() < deadline) { "Timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    /**
     * Counts matching lines, so repeated messages add up. The reload test relies on this to tell
     * the second stream from the first.
     */
    private fun dashboardSaid(text: String) = dashboard.output.count { text in it }

    private fun awaitSignaling(count: Int = 1) = awaitUntil("signaling stream $count") { dashboardSaid("signaling stream open") >= count }

    @AfterEach
    fun tearDown() {
        host.stop()
        dashboard.stop()
        updates.stop(0)
    }

    @Test
    fun `without an agent key it enables and warns, and connects nowhere`() {
        startPlugin("")
        // The plugin must log the not-configured warning.
        assertTrue(host.output.any { "FendaRel agent not configured. Run 'fendarel install <agentKey>'" in it })
        // The plugin must still enable.
        assertTrue(host.output.any { "Enabled plugin FendaRel" in it })
        // The dashboard must never report a connection.
        assertEquals(0, dashboardSaid("agent connected"))
    }

    @Test
    fun `fendarel install saves the key and connects`() {
        startPlugin("")
        // command returns true once the host has handled the command.
        assertTrue(host.command("fendarel install bungee-key"))
        awaitSignaling()
        // The dashboard must authenticate exactly one BungeeCord server, under the server id
        // derived from the installed key.
        assertEquals(1, dashboardSaid("authenticated BungeeCord (${ServerRecord("bungee-key").serverId})"))
        // The install command writes the key back into config.yml.
        assertContains(configFile.readText(), "agentKey: bungee-key")
    }

    @Test
    fun `the dashboard runs console commands through the proxy`() {
        startPlugin("bungee-key")
        awaitSignaling()
        // One known and one unknown command are sent. Their replies are read in the same order,
        // the first succeeding and the second failing.
        dashboard.command("console fendarel update")
        dashboard.command("console nosuchcommand")
        val replies = dashboard.output.filter { it.startsWith("console reply") }
        assertContains(replies[0], "\"commandResult\":\"CONSOLE_COMMAND_RESULT_SUCCESS\"")
        assertContains(replies[1], "\"commandResult\":\"CONSOLE_COMMAND_RESULT_FAILED\"")
    }

    @Test
    fun `fendarel reload reconnects with the key config yml holds now`() {
        startPlugin("bungee-key")
        awaitSignaling()
        // Only the file changes here, so the new key can reach the agent only if reload reads
        // config.yml again.
        configFile.writeText(configFile.readText().replace("bungee-key", "other-key"))
        host.command("fendarel reload")
        // Waiting for a second "signaling stream open" line confirms the agent reconnected after
        // the reload.
        awaitSignaling(2)
        assertEquals(1, dashboardSaid("authenticated BungeeCord (${ServerRecord("other-key").serverId})"))
    }

    @Test
    fun `fendarel update downloads the newer release over the plug-in's jar`() {
        // The update check needs no agent key.
        startPlugin("")
        host.command("fendarel update")
        val jar = File(dir, "plugins/FendaRel.jar")
        // The update test passes only once the jar in plugins holds exactly the served bytes, not
        // just once the file exists.
        awaitUntil("the downloaded jar") { jar.isFile && jar.readBytes().contentEquals(newJar) }
    }

    @Test
    fun `disable disconnects and stops every agent thread`() {
        // Threads alive before the plugin starts are taken as a baseline, so only threads it
        // started are checked.
        val before = Thread.getAllStackTraces().keys
        startPlugin("bungee-key")
        awaitSignaling()
        host.stop()
        awaitUntil("the disconnect") { dashboardSaid("disconnected") == 1 }
        awaitUntil("the agent threads to end") {
            // Every new, live thread whose name contains fendarel, in any case, must have ended.
            Thread.getAllStackTraces().keys.none { it !in before && it.isAlive && it.name.contains("fendarel", ignoreCase = true) }
        }
    }
}
