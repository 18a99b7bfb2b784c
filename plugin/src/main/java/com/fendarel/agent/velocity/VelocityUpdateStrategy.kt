/*
 * Supplies the Velocity-specific parts of the shared update flow: the file keyword, where the
 * downloaded jar is written, how admins are told, and how the host restarts.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.shared.update.UpdateStrategy
import java.nio.file.Path
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor

class VelocityUpdateStrategy(
    private val pluginJar: Path?,
    private val velocity: FendaRelVelocity,
) : UpdateStrategy {
    override fun platformFileKeyword(): String = "Velocity"

    /**
     * When pluginJar is set it is returned and pluginFileName is ignored; otherwise the name is
     * resolved beside the data directory, e.g. plugins/fendarel with X.jar gives plugins/X.jar, or
     * inside it if it has no parent.
     */
    override fun resolveTargetPath(pluginFileName: String): Path =
        pluginJar
            ?: (velocity.dataDirectory.parent ?: velocity.dataDirectory)
                .resolve(pluginFileName)

    /**
     * Always answers false, so an existing file at the target path never causes the update to be
     * skipped.
     */
    override fun shouldSkipExisting(targetPath: Path, newVersion: String) = false

    override fun notifyAdmins(newVersion: String) {
        val message =
            Component.text("[FendaRel] ", NamedTextColor.GOLD)
                .append(
                    Component.text(
                        "v$newVersion has been downloaded. Restart the proxy to apply the update.",
                        NamedTextColor.YELLOW,
                    ),
                )

        // Only online players holding fendarel.admin are told; the console gets no message.
        velocity.server.allPlayers
            .filter { it.hasPermission("fendarel.admin") }
            .forEach { it.sendMessage(message) }
    }

    override fun restartSupported(): Boolean = true

    /**
     * Stops the entire proxy, not just this plugin, which disconnects every connected player.
     */
    override fun restartHost() {
        velocity.server.shutdown()
    }
}
