/*
 * Runs a player's OAuth login by casting the sender to Player and the challengeCode argument to
 * String, then passing both to FendaRelVelocity.handlePlayerOAuthLogin.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shadow.incendo.cloud.context.CommandContext
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler
import com.velocitypowered.api.proxy.Player

internal class OAuthLoginCommandHandler<C : Any>(
    private val velocity: FendaRelVelocity,
) : SuspendingExecutionHandler<C> {
    override suspend fun invoke(ctx: CommandContext<C>) =
        velocity.handlePlayerOAuthLogin(ctx.sender() as Player, ctx.get("challengeCode") as String)
}
