/*
 * Works out the absolute paths for the agent's SQLite databases and its console chunk storage.
 * Each public resolver passes a main name and a prefixed fallback name to resolveStoragePath. A
 * non-blank storage base directory variable takes priority; otherwise the name is placed next to
 * the config file. Environment lookup is a parameter that defaults to System.getenv, so callers
 * can pass any lookup function.
 */
package com.fendarel.agent.shared.store

import java.nio.file.Path

object AgentPaths {
    const val STORAGE_BASE_DIR_ENVIRONMENT_VARIABLE: String = "FENDAREL_STORAGE_BASE_DIR"

    fun resolveStateDbPath(
        configPath: Path,
        environment: (String) -> String? = System::getenv,
    ): Path = resolveStoragePath(
        configPath = configPath,
        environment = environment,
        fileName = "state.sqlite3",
        fallbackFileName = "fendarel-state.sqlite3",
    )

    fun resolveTelemetryDbPath(
        configPath: Path,
        environment: (String) -> String? = System::getenv,
    ): Path = resolveStoragePath(
        configPath = configPath,
        environment = environment,
        fileName = "telemetry.sqlite3",
        fallbackFileName = "fendarel-telemetry.sqlite3",
    )

    fun resolveConsoleDbPath(
        configPath: Path,
        environment: (String) -> String? = System::getenv,
    ): Path = resolveStoragePath(
        configPath = configPath,
        environment = environment,
        fileName = "console.sqlite3",
        fallbackFileName = "fendarel-console.sqlite3",
    )

    fun resolveConsoleChunksPath(
        configPath: Path,
        environment: (String) -> String? = System::getenv,
    ): Path = resolveStoragePath(
        configPath = configPath,
        environment = environment,
        fileName = "console-chunks",
        fallbackFileName = "fendarel-console-chunks",
    )

    private fun resolveStoragePath(
        configPath: Path,
        environment: (String) -> String?,
        fileName: String,
        fallbackFileName: String,
    ): Path {
        // Whitespace-only values count as unset: "  " trims to empty, becomes null and falls
        // through to the config-relative path. Path.of can throw InvalidPathException for
        // malformed input.
        val configuredDirectory = environment(STORAGE_BASE_DIR_ENVIRONMENT_VARIABLE)
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let(Path::of)
        if (configuredDirectory != null) {
            // Only this branch normalizes, so a base of "/data/../srv" yields
            // "/srv/state.sqlite3".
            return configuredDirectory
                .toAbsolutePath()
                .normalize()
                .resolve(fileName)
        }
        // A bare config name such as "agent.conf" has no parent. The prefixed fallback name is
        // then resolved against the working directory.
        val parent = configPath.parent ?: return Path.of(fallbackFileName).toAbsolutePath()
        // A relative parent "conf" gives "<cwd>/conf/state.sqlite3". This path is made absolute
        // but not normalized.
        return parent.resolve(fileName).toAbsolutePath()
    }
}
