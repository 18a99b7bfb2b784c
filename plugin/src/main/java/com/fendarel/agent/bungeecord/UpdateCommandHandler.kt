/*
 * Runs the update command by handing a new UpdateRunnable for the plugin to
 * plugin.runCommandAction under the name "update"; nothing is read from the context.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

/**
 * Handler for the update command.
 */
class UpdateCommandHandler<C>(private val plugin: FendaRelBungeeCord) : SuspendingExecutionHandler<C> {
    override suspend fun invoke(ctx: CommandContext<C>) {
        plugin.runCommandAction("update", UpdateRunnable(plugin))
    }
}
