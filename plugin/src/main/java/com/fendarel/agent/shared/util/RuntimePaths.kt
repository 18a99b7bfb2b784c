/*
 * Finds the process's working directory as a Path, a File or a slash-separated display string. The
 * /proc/self/cwd link is tried first, which resolves only where procfs exists; otherwise the
 * user.dir property, or "." when that is null or blank, is made absolute and normalized.
 */
package com.fendarel.agent.shared.util

import java.io.File
import java.nio.file.Path
import java.util.function.Supplier

object RuntimePaths {

    fun resolveWorkingDirectory(): File = resolveWorkingDirectoryPath(
        procSelfCwdResolver = { resolveProcSelfCwd() },
        userDir = System.getProperty("user.dir"),
    ).toFile()

    fun resolveWorkingDirectoryDisplayPath(): String = normalizeDisplayPath(resolveWorkingDirectory().canonicalPath)

    // Prefers the resolved cwd, then the user.dir property, then the current directory
    fun resolveWorkingDirectoryPath(
        procSelfCwdResolver: Supplier<Path?>,
        userDir: String?,
    ): Path {
        // A non-null result is returned as is, without a further normalize step.
        procSelfCwdResolver.get()?.let { cwd -> return cwd }

        return when {
            !userDir.isNullOrBlank() -> Path.of(userDir).toAbsolutePath().normalize()
            else -> Path.of(".").toAbsolutePath().normalize()
        }
    }

    /**
     * Any failure, such as /proc not existing on the system, yields null so the caller falls back
     * to user.dir.
     */
    private fun resolveProcSelfCwd(): Path? = try {
        Path.of("/proc/self/cwd").toRealPath()
    } catch (ignored: Exception) {
        null
    }

    /**
     * Turns Windows separators into slashes, e.g. C:\work becomes C:/work.
     */
    internal fun normalizeDisplayPath(path: String): String = path.replace('\\', '/')
}
