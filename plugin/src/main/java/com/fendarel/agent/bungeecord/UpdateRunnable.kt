package com.fendarel.agent.bungeecord

/** The "fendarel update" action that UpdateCommandHandler hands to the plug-in. */
class UpdateRunnable(private val plugin: FendaRelBungeeCord) : FendaRelBungeeCord.ThrowingRunnable {
    override fun run() = plugin.handleUpdateCommand()
}
