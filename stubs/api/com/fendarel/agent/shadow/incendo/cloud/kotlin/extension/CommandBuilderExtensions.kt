// Stand-in for cloud-kotlin-extensions' commandBuilder and senderType extensions (Incendo cloud).
// Written in the relocated package: shading does not rewrite the package names in Kotlin's
// META-INF/*.kotlin_module, without which the compiler cannot find top-level functions.
package com.fendarel.agent.shadow.incendo.cloud.kotlin.extension

import kotlin.reflect.KClass
import org.incendo.cloud.Command
import org.incendo.cloud.CommandManager
import org.incendo.cloud.kotlin.MutableCommandBuilder

/** A builder for the root literal [name], not registered itself; its registerCopy calls register commands. */
fun <C : Any> CommandManager<C>.commandBuilder(
    name: String,
    lambda: MutableCommandBuilder<C>.() -> Unit,
): MutableCommandBuilder<C> = MutableCommandBuilder(commandBuilder(name), this).apply(lambda)

fun <C : Any, N : C> Command.Builder<C>.senderType(type: KClass<N>): Command.Builder<N> = senderType(type.java)
