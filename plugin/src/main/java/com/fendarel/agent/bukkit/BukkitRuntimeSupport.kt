package com.fendarel.agent.bukkit

/**
 * Probes for optional classes (other plug-ins' APIs, Folia's region server) without initializing
 * them. Under paper-plugin.yml this loader sees only the plug-ins declared with join-classpath.
 */
object BukkitRuntimeSupport {
    fun classExists(className: String): Boolean =
        try {
            Class.forName(className, false, BukkitRuntimeSupport::class.java.classLoader)
            true
        } catch (_: ClassNotFoundException) {
            false
        } catch (_: LinkageError) {
            false
        }
}
