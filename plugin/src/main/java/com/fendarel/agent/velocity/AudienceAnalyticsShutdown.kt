/*
 * Adapts an AudienceAnalyticsCollector to FendaRelShutdowns.ThrowingRunnable, so running the step
 * calls the collector's shutdown.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.velocity.handler.AudienceAnalyticsCollector

internal class AudienceAnalyticsShutdown(
    private val target: AudienceAnalyticsCollector,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.shutdown()
    }
}
