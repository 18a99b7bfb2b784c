/*
 * Runs the reload command by handing a new ReloadRunnable for the plugin to
 * plugin.runCommandAction under the name "reload"; nothing is read from the context.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

/**
 * Handler for the reload command.
 */
class ReloadCommandHandler<C>(private val plugin: FendaRelBungeeCord) : SuspendingExecutionHandler<C> {
    override suspend fun invoke(ctx: CommandContext<C>) {
        plugin.runCommandAction("reload", ReloadRunnable(plugin))
    }
}
