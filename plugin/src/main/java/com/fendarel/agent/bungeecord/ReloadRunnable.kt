package com.fendarel.agent.bungeecord

/** The "fendarel reload" action that ReloadCommandHandler hands to the plug-in. */
class ReloadRunnable(private val plugin: FendaRelBungeeCord) : FendaRelBungeeCord.ThrowingRunnable {
    override fun run() = plugin.handleReloadCommand()
}
