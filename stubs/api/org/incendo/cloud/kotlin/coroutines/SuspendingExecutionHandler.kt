// Stand-in for cloud-kotlin-coroutines' SuspendingExecutionHandler (Incendo cloud): a command handler that is a suspending function.
package org.incendo.cloud.kotlin.coroutines

import org.incendo.cloud.context.CommandContext

fun interface SuspendingExecutionHandler<C> {
    suspend fun invoke(commandContext: CommandContext<C>)
}
