package com.fendarel.agent.velocity

import com.fendarel.agent.shared.update.UpdateChecker
import kotlin.jvm.internal.FunctionAdapter

/**
 * Equality only holds against other FendaRelVelocity.ThrowingRunnable adapters with an equal
 * delegate.
 */
internal class FendaRelVelocityShutdownUpdateCheckerRunnable(private val handler: UpdateChecker) : FendaRelVelocity.ThrowingRunnable, FunctionAdapter {
    override fun run() {
        handler.shutdown()
    }

    override fun getFunctionDelegate(): Function<*> = handler::shutdown

    // Equal to any adapter that wraps the same bound function reference
    override fun equals(other: Any?): Boolean =
        other is FendaRelVelocity.ThrowingRunnable && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the delegate, keeping equal adapters' hashes equal.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
