/*
 * Adapts an IpGeoLookupService to FendaRelShutdowns.ThrowingRunnable; unlike the handler wrappers,
 * running it calls close rather than shutdown.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.analytics.IpGeoLookupService
import com.fendarel.agent.shared.util.FendaRelShutdowns

internal class IpGeoLookupShutdown(
    private val target: IpGeoLookupService,
) : FendaRelShutdowns.ThrowingRunnable {
    override fun run() {
        target.close()
    }
}
