package com.fendarel.agent.bukkit

import com.fendarel.agent.shared.log.LogCollector
import io.papermc.paper.plugin.bootstrap.BootstrapContext
import io.papermc.paper.plugin.bootstrap.PluginBootstrap

class FendaRelBukkitBootstrap: PluginBootstrap {
    companion object {
        private val logCollector = LogCollector.global()

        init {
            // Any Throwable is caught so that a failed attach is only printed to stderr and never
            // stops this class from loading.
            try {
                logCollector.attach()
            } catch (t: Throwable) {
                System.err.println("[FendaRel] Failed to attach bootstrap log collector: ${t.message}")
                t.printStackTrace(System.err)
            }
        }
    }

    // Nothing to do here; the log collector is attached when the class is loaded.
    override fun bootstrap(context: BootstrapContext) { }
}
