/*
 * A singleton ThrowingSupplier; each get call builds and returns a new HostServiceHandler.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.host.HostServiceHandler

internal object HostServiceHandlerSupplier : FendaRelVelocity.ThrowingSupplier<HostServiceHandler> {
            override fun get(): HostServiceHandler = HostServiceHandler()
        }
