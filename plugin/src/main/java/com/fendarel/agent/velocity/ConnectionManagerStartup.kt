/*
 * Adapts a ConnectionManager to FendaRelVelocity.ThrowingRunnable, so running it only calls start
 * on that manager.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.connection.ConnectionManager

internal class ConnectionManagerStartup(
            private val connectionManager: ConnectionManager
        ) : FendaRelVelocity.ThrowingRunnable {
            override fun run() {
                connectionManager.start()
            }
        }
