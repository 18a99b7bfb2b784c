/*
 * Runs the install command: inside plugin.runCommandAction under the name "install", it reads the
 * sender, cast to a BungeeCord CommandSender (throws if it is not one), and the "agentKey"
 * argument, and passes both to plugin.handleInstallCommand.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

import net.md_5.bungee.api.CommandSender

/**
 * Handler for the install command, which takes an agent key argument.
 */
class InstallCommandHandler<C>(private val plugin: FendaRelBungeeCord) : SuspendingExecutionHandler<C> {
    override suspend fun invoke(ctx: CommandContext<C>) {
        plugin.runCommandAction("install") {
            val sender  = ctx.sender() as CommandSender
            val agentKey = ctx.get<String>("agentKey")
            plugin.handleInstallCommand(sender, agentKey)
        }
    }
}
