/*
 * Packages the console-only restriction as a function value that can be applied to any cloud
 * command builder.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shadow.incendo.cloud.Command
import com.velocitypowered.api.command.CommandSource
import com.velocitypowered.api.proxy.ConsoleCommandSource

// Restricts a command builder to console senders.
object ConsoleSenderFilter : (Command.Builder<CommandSource>) -> Command.Builder<ConsoleCommandSource> {
    /**
     * Cloud then rejects player and other non-console sources before any handler runs.
     */
    override fun invoke(it: Command.Builder<CommandSource>): Command.Builder<ConsoleCommandSource> =
        it.senderType(ConsoleCommandSource::class.java)
}
