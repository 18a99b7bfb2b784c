package com.fendarel.agent.shared.host

import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Finds the address this host is reached at from outside by asking an echo service, which answers
 * a GET with the caller's address as plain text. The service is a setting (`-Dfendarel.publicIpUrl`
 * or `FENDAREL_PUBLIC_IP_URL`); without it nothing is asked and no address is known. Each new
 * address is written to the telemetry store, so the next start knows it before its first lookup.
 */
class PublicIpDiscoveryService(
    private val telemetryStore: AgentTelemetryStore,
    private val lookupUrl: String? = (System.getProperty("fendarel.publicIpUrl") ?: System.getenv("FENDAREL_PUBLIC_IP_URL"))
        ?.takeIf { it.isNotBlank() },
) : AutoCloseable {

    @Volatile
    private var publicIp: String? = null

    @Volatile
    private var worker: Thread? = null

    fun publicIp(): String? = publicIp

    @Synchronized
    fun start() {
        val url = lookupUrl ?: return
        if (worker != null) return
        publicIp = try {
            telemetryStore.latestPublicIp()
        } catch (exception: Exception) {
            logger.debug(exception) { "Failed to read the last known public IP" }
            null
        }
        worker = FendaRelThreads.start("fendarel-public-ip") {
            try {
                while (true) {
                    lookUp(url)
                    Thread.sleep(LOOKUP_INTERVAL_MS)
                }
            } catch (_: InterruptedException) {
                // Closed.
            }
        }
    }

    @Synchronized
    override fun close() {
        worker?.interrupt()
        worker = null
    }

    /** A failed lookup keeps the address known so far; only a changed one is stored. */
    private fun lookUp(url: String) {
        try {
            val response = HttpClient.newBuilder().connectTimeout(TIMEOUT).build().use { client ->
                client.send(
                    HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build(),
                    HttpResponse.BodyHandlers.ofString(),
                )
            }
            val address = response.body().trim()
            if (response.statusCode() != 200 || !ADDRESS.matches(address)) {
                logger.debug { "Public IP lookup answered ${response.statusCode()} without an address" }
                return
            }
            if (address != publicIp) {
                publicIp = address
                telemetryStore.recordPublicIp(address, System.currentTimeMillis())
                logger.info { "Public IP is $address" }
            }
        } catch (exception: InterruptedException) {
            throw exception
        } catch (exception: Exception) {
            logger.debug(exception) { "Public IP lookup failed" }
        }
    }

    companion object {
        private val logger = KotlinLogging.logger {}
        private const val LOOKUP_INTERVAL_MS = 60L * 60 * 1000
        private val TIMEOUT: Duration = Duration.ofSeconds(10)
        // An IPv4 or IPv6 literal; anything else (an HTML error page, say) is not taken as one.
        private val ADDRESS = Regex("^[0-9A-Fa-f:.]{2,45}$")
    }
}
