package com.fendarel.agent.shared.update

import java.nio.file.Path

/** What differs between platforms when the agent updates itself. */
interface UpdateStrategy {
    /** Part of the release file name that marks this platform's jar, e.g. "Velocity". */
    fun platformFileKeyword(): String

    fun resolveTargetPath(pluginFileName: String): Path

    fun shouldSkipExisting(targetPath: Path, newVersion: String): Boolean

    fun notifyAdmins(newVersion: String)

    fun restartSupported(): Boolean

    fun restartHost()
}
