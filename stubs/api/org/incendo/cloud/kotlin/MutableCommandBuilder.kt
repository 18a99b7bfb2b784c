// Stand-in for cloud-kotlin-extensions' MutableCommandBuilder (Incendo cloud): a mutable wrapper of a cloud-core Command.Builder.
package org.incendo.cloud.kotlin

import org.incendo.cloud.Command
import org.incendo.cloud.CommandManager
import com.fendarel.agent.shadow.incendo.cloud.kotlin.extension.senderType
import org.incendo.cloud.parser.ParserDescriptor

class MutableCommandBuilder<C : Any>(
    @PublishedApi internal var builder: Command.Builder<C>,
    private val commandManager: CommandManager<C>,
) {
    /** Registers a copy of this builder with [literal] appended and [lambda] applied; this one is left as it is. */
    fun registerCopy(literal: String, lambda: MutableCommandBuilder<C>.() -> Unit): MutableCommandBuilder<C> {
        val copy = MutableCommandBuilder(builder.literal(literal), commandManager).apply(lambda)
        commandManager.command(copy.builder)
        return copy
    }

    fun permission(permission: String): MutableCommandBuilder<C> = apply {
        builder = builder.permission(permission)
    }

    fun <T> required(name: String, parser: ParserDescriptor<C, T>): MutableCommandBuilder<C> = apply {
        builder = builder.required(name, parser)
    }

    /** Only senders of type [T] may run the command; cloud refuses the others. The builder keeps its sender type C. */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T : C> senderType(): MutableCommandBuilder<C> = apply {
        builder = builder.senderType(T::class) as Command.Builder<C>
    }
}
