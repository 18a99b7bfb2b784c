/*
 * Execution handler for the reload command. It does not read the command context; it passes the
 * name reload and a new FendaRelVelocityReloadAction to runCommandAction.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

internal class FendaRelVelocityReloadHandler<C : Any>(private val velocity: FendaRelVelocity) : SuspendingExecutionHandler<C> {
        override suspend fun invoke(ctx: CommandContext<C>) {
            velocity.runCommandAction("reload", FendaRelVelocityReloadAction(velocity))
        }
    }
