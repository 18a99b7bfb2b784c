// Stand-in for cloud-kotlin-coroutines' suspendingHandler extension (Incendo cloud).
// Written in the relocated package: shading does not rewrite the package names in Kotlin's
// META-INF/*.kotlin_module, without which the compiler cannot find top-level functions.
package com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.extension

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future
import org.incendo.cloud.kotlin.MutableCommandBuilder
import org.incendo.cloud.kotlin.coroutines.SuspendingExecutionHandler

/**
 * The command's handler runs [handler] as a coroutine in [scope]; cloud's execution completes when
 * it returns, and fails with its exception (or a cancellation once the scope is cancelled).
 */
fun <C : Any> MutableCommandBuilder<C>.suspendingHandler(
    scope: CoroutineScope,
    handler: SuspendingExecutionHandler<C>,
): MutableCommandBuilder<C> = apply {
    builder = builder.futureHandler { context ->
        scope.future { handler.invoke(context) }.thenApply { null }
    }
}
