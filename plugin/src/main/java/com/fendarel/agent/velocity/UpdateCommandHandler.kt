package com.fendarel.agent.velocity

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

internal class UpdateCommandHandler<C : Any>(
    private val velocity: FendaRelVelocity,
) : SuspendingExecutionHandler<C> {
    /**
     * The command context is unused; every call starts a fresh FendaRelVelocityUpdateAction under
     * the "update" action name.
     */
    override suspend fun invoke(it: CommandContext<C>) {
        velocity.runCommandAction("update", FendaRelVelocityUpdateAction(velocity))
    }
}
