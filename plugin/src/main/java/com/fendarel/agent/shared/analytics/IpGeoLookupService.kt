package com.fendarel.agent.shared.analytics

import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Asks the dashboard where a login's IP is and writes the answer onto the login attempt. The
 * lookup runs in the background so a join never waits for it, and a failed lookup only leaves
 * the attempt without an origin.
 */
class IpGeoLookupService(
    private val config: FendaRelConfig,
    private val manager: ConnectionManager,
    private val store: AudienceAnalyticsStore,
) : AutoCloseable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun enrichLoginAttemptAsync(loginAttemptId: Long, ip: String?) {
        if (ip.isNullOrBlank()) return
        scope.launch {
            try {
                val response = manager.lookupIpGeo(ip)
                if (response.result.status != OperationStatus.OPERATION_STATUS_OK) {
                    debug { "IP geo lookup for login attempt $loginAttemptId refused: ${response.result.message}" }
                    return@launch
                }
                store.recordLoginAttemptGeo(loginAttemptId, response)
            } catch (ex: Exception) {
                debug { "IP geo lookup for login attempt $loginAttemptId failed: ${ex.message}" }
            }
        }
    }

    /** Lookups still running are dropped; their attempts keep no origin. */
    override fun close() {
        scope.cancel()
    }

    private fun debug(message: () -> String) {
        if (config.isDebugInformation) logger.info(message) else logger.debug(message)
    }

    private companion object {
        val logger = KotlinLogging.logger {}
    }
}
