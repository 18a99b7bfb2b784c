/*
 * Starts a local HttpServer that answers every path with a fixed address plus a newline. It then
 * checks that PublicIpDiscoveryService reports and stores the address without the newline, while a
 * service built with lookupUrl = null reports nothing. The class-level 30-second timeout bounds
 * the polling loop.
 */
package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

@Timeout(30)
class PublicIpDiscoveryServiceTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `the address the echo service answers is kept and stored, and without the setting nothing is asked`() {
        // Port 0 lets the system pick a free port, which the service URL reads back from
        // echo.address.
        val echo = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val body = "203.0.113.7\n".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        AgentTelemetryStore.open(dir.resolve("telemetry.sqlite3")).use { store ->
            val unset = PublicIpDiscoveryService(store, lookupUrl = null).apply { start() }
            val service = PublicIpDiscoveryService(store, "http://127.0.0.1:${echo.address.port}/").apply { start() }
            // Polls every 20 ms until the lookup has completed.
            while (service.publicIp() == null) {
                Thread.sleep(20)
            }
            service.close()
            echo.stop(0)

            assertEquals("203.0.113.7", store.latestPublicIp())
            // The service without a lookup URL still returns null, even after the other service's
            // lookup completed against the same store.
            assertNull(unset.publicIp())
        }
    }
}
