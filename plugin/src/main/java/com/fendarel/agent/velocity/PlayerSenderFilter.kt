/*
 * Packages the player-only restriction as a function value that can be applied to any cloud
 * command builder.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shadow.incendo.cloud.Command
import com.velocitypowered.api.command.CommandSource
import com.velocitypowered.api.proxy.Player

// Restricts a command builder to player senders.
object PlayerSenderFilter : (Command.Builder<CommandSource>) -> Command.Builder<Player> {
    /**
     * Cloud then rejects console and other non-player sources before any handler runs.
     */
    override fun invoke(it: Command.Builder<CommandSource>): Command.Builder<Player> =
        it.senderType(Player::class.java)
}
