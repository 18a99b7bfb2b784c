/*
 * Execution handler for the install command. It hands FendaRelVelocity.runCommandAction the name
 * install and a block. That block takes the agentKey argument from the command context and passes
 * it to handleInstallCommand.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

internal class FendaRelVelocityInstallHandler<C : Any>(private val velocity: FendaRelVelocity) : SuspendingExecutionHandler<C> {
        override suspend fun invoke(ctx: CommandContext<C>) {
            velocity.runCommandAction("install") {
                // The key argument is read only when the action actually runs
                val agentKey = ctx.get<String>("agentKey")
                velocity.handleInstallCommand(agentKey)
            }
        }
    }
