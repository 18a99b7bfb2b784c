package com.fendarel.agent.bukkit

import com.fendarel.agent.shared.update.UpdateStrategy
import java.nio.file.Path
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.plugin.java.JavaPlugin

class BukkitUpdateStrategy(
    private val plugin: JavaPlugin,
) : UpdateStrategy {
    override fun platformFileKeyword(): String = "Bukkit"

    /**
     * Bukkit replaces a plug-in jar at the next start from its update folder, and only under the
     * running jar's own file name, so that name wins over the release's when it is known.
     */
    override fun resolveTargetPath(pluginFileName: String): Path {
        val runningJar = runCatching { Path.of(plugin.javaClass.protectionDomain.codeSource.location.toURI()) }.getOrNull()
        val fileName = runningJar?.fileName?.toString()?.takeIf { it.endsWith(".jar") } ?: pluginFileName
        return plugin.server.updateFolderFile.toPath().resolve(fileName)
    }

    /**
     * An existing file is always replaced, whatever version it holds.
     */
    override fun shouldSkipExisting(targetPath: Path, newVersion: String) = false

    override fun notifyAdmins(newVersion: String) {
        val message =
            Component.text("[FendaRel] ", NamedTextColor.GOLD)
                .append(
                    Component.text(
                        "v$newVersion has been downloaded. Restart the server to apply the update.",
                        NamedTextColor.YELLOW,
                    ),
                )

        // Only online players holding fendarel.admin are told; the console gets no message.
        plugin.server.onlinePlayers
            .filter { it.hasPermission("fendarel.admin") }
            .forEach { it.sendMessage(message) }
    }

    override fun restartSupported(): Boolean = true

    override fun restartHost() {
        plugin.server.shutdown()
    }
}
