/*
 * A singleton ThrowingSupplier; each get call builds and returns a new HostUserHandler.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.host.HostUserHandler

internal object HostUserHandlerSupplier : FendaRelVelocity.ThrowingSupplier<HostUserHandler> {
            override fun get(): HostUserHandler = HostUserHandler()
        }
