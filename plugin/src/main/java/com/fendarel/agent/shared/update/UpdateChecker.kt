/*
 * Polls an update manifest on one scheduled thread and compares its version with the running one.
 * When downloading is on, it streams the platform's file to a temporary file beside the strategy's
 * target, checks the file's SHA-256 and moves it into place. Checks, downloads and restarts share
 * that single executor, so runCheck, download and fetchFile never overlap. Other threads only read
 * the volatile fields, downloadedVersion and the StateBus. Each run moves the StateBus from
 * CHECKING to UP_TO_DATE, UPDATE_AVAILABLE, DOWNLOADING, READY or FAILED, and each finished
 * download reaches the listeners as a history entry. start or startVersionCheckOnly begins the
 * periodic checks, and after shutdown the executor rejects new tasks.
 */
package com.fendarel.agent.shared.update

import com.fendarel.agent.proto.UpdaterState
import com.fendarel.agent.proto.UpdaterStatus
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KLogger
import java.io.IOException
import java.io.StringReader
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.DigestInputStream
import java.security.MessageDigest
import java.time.Duration
import java.util.HexFormat
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Checks the update server for a newer agent and, when downloads are on, puts the platform's jar
 * where the strategy says, to be applied at the next restart.
 *
 * The update server answers `GET <updateServerUrl>/latest.properties` with `version=<latest>`, one
 * `file.<name>=<url>` per release file (relative URLs resolve against the manifest) and an
 * optional `sha256.<name>=<hex>` that the download must match.
 */
class UpdateChecker(
    private val logger: KLogger,
    private val strategy: UpdateStrategy,
    updateServerUrl: String,
    private val currentVersion: String,
) {
    /**
     * The trailing slash is trimmed first, so "<base>/" and "<base>" both give
     * "<base>/latest.properties". Relative file URLs in the manifest resolve against this URI.
     */
    private val manifestUri = URI.create(updateServerUrl.trimEnd('/') + "/latest.properties")
    /**
     * The manifest fetch and the download both use this client. NORMAL follows redirects except
     * from HTTPS to HTTP, and the 10-second limit covers connecting only; TIMEOUT is set per
     * request.
     */
    private val http = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()

    // Checks, downloads and restarts all run here, one at a time.
    private val executor = FendaRelThreads.newSingleThreadScheduledExecutor("FendaRel Update Checker")
    /**
     * Stays set while an immediate check waits in the queue, so a burst of scheduleImmediateCheck
     * calls collapses into one queued check.
     */
    private val checkQueued = AtomicBoolean(false)
    private val stateBus = StateBus()
    /**
     * Copy-on-write, so download can iterate over the listeners while another thread adds one.
     */
    private val downloadListeners = CopyOnWriteArrayList<(AgentStateStore.StoredUpdaterHistoryEntry) -> Unit>()

    @Volatile
    private var downloadEnabled = false

    /** The version already downloaded and waiting for a restart; announced to admins on join. */
    @Volatile
    var downloadedVersion: String? = null
        /**
         * Only download assigns this, after a verified move. runCheck compares against it so the
         * same version is not fetched twice.
         */
        private set

    /** Checks periodically and downloads a newer release. */
    fun start() {
        downloadEnabled = true
        schedulePeriodicChecks()
    }

    /** Checks periodically but only reports a newer release (auto-update off). */
    fun startVersionCheckOnly() {
        downloadEnabled = false
        schedulePeriodicChecks()
    }

    /** False when a check is already queued or the checker is shut down. */
    fun scheduleImmediateCheck(): Boolean {
        // Only the caller that flips the flag from false to true queues a task; every other caller
        // gets false while that task waits.
        if (!checkQueued.compareAndSet(false, true)) return false
        return try {
            executor.execute {
                // Cleared when the task starts, not when it ends, so a request made during a
                // running check queues one more check after it.
                checkQueued.set(false)
                runCheck()
            }
            true
        } catch (ex: RejectedExecutionException) {
            // This executor rejects tasks only after shutdown, and clearing the flag keeps it from
            // staying set with nothing queued.
            checkQueued.set(false)
            false
        }
    }

    /** Runs a check (and download) now, after anything already queued, and waits for it. */
    fun checkNow(): UpdaterStatus {
        // Blocks the caller until this task has run, after any check already running on the single
        // thread. After shutdown, submit throws RejectedExecutionException instead.
        executor.submit { runCheck() }.get()
        return stateBus.toProto()
    }

    /** Restarts the host shortly after, so the caller's reply can still leave. */
    fun requestRestart(): Boolean {
        if (!strategy.restartSupported()) return false
        // The restart waits RESTART_DELAY_MS (1 s), and also waits behind any check or download
        // already on the thread.
        executor.schedule({ strategy.restartHost() }, RESTART_DELAY_MS, TimeUnit.MILLISECONDS)
        return true
    }

    fun stateBus(): StateBus = stateBus

    /** Each finished download, successful or not, as an updater history row. */
    fun addDownloadListener(listener: (AgentStateStore.StoredUpdaterHistoryEntry) -> Unit) {
        downloadListeners += listener
    }

    fun shutdown() {
        executor.shutdownNow()
    }

    private fun schedulePeriodicChecks() {
        // Fixed delay: the first check runs 30 s after scheduling, and each later one runs six
        // hours after the previous one ends, so a slow download pushes the next check back.
        executor.scheduleWithFixedDelay(::runCheck, INITIAL_DELAY_MS, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    // Runs on the executor only. Every failure ends in FAILED; none escapes, so the periodic
    // schedule keeps going.
    private fun runCheck() {
        stateBus.transition(UpdaterState.UPDATER_STATE_CHECKING)
        val release = try {
            fetchRelease()
        } catch (t: Throwable) {
            logger.warn { "FendaRel update check failed: ${t.message ?: t}" }
            stateBus.fail(t.message ?: t.javaClass.simpleName)
            return
        }
        // Set only after a successful fetch, so it keeps the time of the last check that read the
        // manifest.
        stateBus.lastCheckedAt = System.currentTimeMillis()
        stateBus.latestVersion = release.version
        // Example: a latest "1.2.0" against a running "1.2.0-SNAPSHOT" counts as newer, but "1.2"
        // against "1.2.0" does not.
        if (!isNewer(release.version, currentVersion)) {
            stateBus.transition(UpdaterState.UPDATER_STATE_UP_TO_DATE)
            return
        }
        // A version already downloaded is not fetched again; the state returns to READY until a
        // restart applies it.
        if (release.version == downloadedVersion) {
            stateBus.transition(UpdaterState.UPDATER_STATE_READY)
            return
        }
        stateBus.transition(UpdaterState.UPDATER_STATE_UPDATE_AVAILABLE)
        // With downloads off, the state stays UPDATE_AVAILABLE and only a log line is written.
        if (!downloadEnabled) {
            logger.info { "FendaRel v${release.version} is available (running v$currentVersion)." }
            return
        }
        download(release)
    }

    private fun fetchRelease(): Release {
        val response = http.send(HttpRequest.newBuilder(manifestUri).timeout(TIMEOUT).GET().build(), HttpResponse.BodyHandlers.ofString())
        // Any status other than 200, including other 2xx codes, fails the check.
        if (response.statusCode() != 200) throw IOException("Update server answered HTTP ${response.statusCode()}")
        // A missing or blank version key fails the check below, and the runCheck catch turns that
        // into FAILED.
        val manifest = Properties().apply { load(StringReader(response.body())) }
        val version = manifest.getProperty("version")?.trim().takeUnless { it.isNullOrEmpty() }
            ?: throw IOException("Update manifest has no version")
        val keyword = strategy.platformFileKeyword()
        // Names are sorted so the choice is stable when several match, and the match ignores case.
        // Example: with file.agent-bukkit.jar, file.agent-velocity.jar and the keyword "Velocity",
        // "agent-velocity.jar" is chosen. With no match, the file name, URI and checksum are all
        // null.
        val fileName = manifest.stringPropertyNames()
            .filter { it.startsWith("file.") }
            .map { it.removePrefix("file.") }
            .sorted()
            .firstOrNull { it.contains(keyword, ignoreCase = true) }
        return Release(
            version = version,
            fileName = fileName,
            uri = fileName?.let { manifestUri.resolve(manifest.getProperty("file.$it").trim()) },
            sha256 = fileName?.let { manifest.getProperty("sha256.$it")?.trim()?.lowercase() },
        )
    }

    private fun download(release: Release) {
        val startedAt = System.currentTimeMillis()
        var bytes: Long? = null
        var sha256: String? = null
        val error = try {
            // A release with no matching file fails inside the try, so it still produces a FAILED
            // history entry.
            val fileName = release.fileName ?: throw IOException("Release ${release.version} has no ${strategy.platformFileKeyword()} file")
            val target = strategy.resolveTargetPath(fileName)
            // A kept file ends the run as UP_TO_DATE and returns before downloadEnded and the
            // listeners, so a skip leaves no history entry.
            if (Files.exists(target) && strategy.shouldSkipExisting(target, release.version)) {
                logger.info { "Skipping FendaRel v${release.version} download: $target is kept." }
                stateBus.transition(UpdaterState.UPDATER_STATE_UP_TO_DATE)
                return
            }
            stateBus.downloadStarted(startedAt)
            val result = fetchFile(release, target)
            bytes = result.first
            sha256 = result.second
            null
        } catch (t: Throwable) {
            // bytes and sha256 are assigned only from fetchFile's return value, so they stay null
            // for every failure, including a checksum mismatch.
            t.message ?: t.javaClass.simpleName
        }
        val endedAt = System.currentTimeMillis()
        // Runs on success and failure alike, so downloadEndedAt also marks where a failed download
        // ended.
        stateBus.downloadEnded(endedAt, bytes)
        if (error == null) {
            downloadedVersion = release.version
            stateBus.transition(UpdaterState.UPDATER_STATE_READY)
            logger.info { "Downloaded FendaRel v${release.version}; it applies at the next restart." }
            // A failure to notify admins is only logged; the download still counts as READY.
            runCatching { strategy.notifyAdmins(release.version) }.onFailure { logger.warn(it) { "Failed to notify admins of the update" } }
        } else {
            logger.warn { "FendaRel update download failed: $error" }
            stateBus.fail(error)
        }
        // terminalState stores the enum name, such as "UPDATER_STATE_FAILED".
        val entry = AgentStateStore.StoredUpdaterHistoryEntry(
            id = ProtocolUuid.randomString(),
            version = release.version,
            terminalState = (if (error == null) UpdaterState.UPDATER_STATE_READY else UpdaterState.UPDATER_STATE_FAILED).name,
            startedAt = startedAt,
            endedAt = endedAt,
            bytesTotal = bytes,
            error = error,
            sourceUrl = release.uri?.toString(),
            sha256 = sha256,
        )
        // Each listener runs in its own runCatching, so one that throws does not stop the rest.
        downloadListeners.forEach { listener ->
            runCatching { listener(entry) }.onFailure { logger.warn(it) { "Failed to record the update download" } }
        }
    }

    /** Downloads beside the target and moves it into place only when complete and matching. */
    private fun fetchFile(release: Release, target: Path): Pair<Long, String> {
        val uri = requireNotNull(release.uri)
        val response = http.send(HttpRequest.newBuilder(uri).timeout(TIMEOUT).GET().build(), HttpResponse.BodyHandlers.ofInputStream())
        if (response.statusCode() != 200) {
            // The body is an open stream, so it is closed before throwing.
            response.body().close()
            throw IOException("Download of ${release.fileName} answered HTTP ${response.statusCode()}")
        }
        // When the header is absent, bytesTotal stays null, because downloadStarted cleared it.
        response.headers().firstValueAsLong("Content-Length").ifPresent { stateBus.bytesTotal = it }
        val directory = target.toAbsolutePath().parent
        Files.createDirectories(directory)
        // Created in the target's own directory so the move stays on one file store, which
        // ATOMIC_MOVE needs. A partial file never sits at the target path.
        val temp = Files.createTempFile(directory, ".fendarel-update", ".part")
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            // The digest is updated as bytes stream through, so the file is not read a second
            // time. Files.copy returns the byte count.
            val bytes = DigestInputStream(response.body(), digest).use { input -> Files.copy(input, temp, StandardCopyOption.REPLACE_EXISTING) }
            val actual = HexFormat.of().formatHex(digest.digest())
            // With no expected checksum, any content is accepted, and the computed hash only goes
            // into the history entry.
            if (release.sha256 != null && release.sha256 != actual) {
                throw IOException("Checksum mismatch for ${release.fileName}: expected ${release.sha256}, got $actual")
            }
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            return bytes to actual
        } finally {
            // After a successful move this finds nothing to delete; on any failure it removes the
            // partial file.
            Files.deleteIfExists(temp)
        }
    }

    private data class Release(val version: String, val fileName: String?, val uri: URI?, val sha256: String?)

    /** The updater's state as the server info and the updater service report it. */
    inner class StateBus {
        /**
         * fields are written on the executor while toProto may run on other threads. The state
         * stays IDLE until the first check.
         */
        @Volatile private var state = UpdaterState.UPDATER_STATE_IDLE
        @Volatile private var lastTransitionAt: Long? = null
        @Volatile internal var lastCheckedAt: Long? = null
        @Volatile internal var latestVersion: String? = null
        @Volatile internal var bytesTotal: Long? = null
        @Volatile private var downloadStartedAt: Long? = null
        @Volatile private var downloadEndedAt: Long? = null
        @Volatile private var bytesDownloaded: Long? = null
        @Volatile private var lastError: String? = null

        /**
         * Every state change stamps lastTransitionAt, and any state other than FAILED clears the
         * previous error.
         */
        internal fun transition(next: UpdaterState) {
            state = next
            lastTransitionAt = System.currentTimeMillis()
            if (next != UpdaterState.UPDATER_STATE_FAILED) lastError = null
        }

        internal fun fail(error: String) {
            transition(UpdaterState.UPDATER_STATE_FAILED)
            lastError = error
        }

        /**
         * Clears the previous download's end time and byte counts, so a status read mid-download
         * does not show the old values.
         */
        internal fun downloadStarted(at: Long) {
            transition(UpdaterState.UPDATER_STATE_DOWNLOADING)
            downloadStartedAt = at
            downloadEndedAt = null
            bytesDownloaded = null
            bytesTotal = null
        }

        internal fun downloadEnded(at: Long, bytes: Long?) {
            downloadEndedAt = at
            bytesDownloaded = bytes
        }

        // The builder has members of the same names, so the bus's own fields are named through bus.
        fun toProto(): UpdaterStatus {
            val bus = this
            return UpdaterStatus.newBuilder()
                .setState(bus.state)
                .setCurrentVersion(currentVersion)
                .setDownloadEnabled(downloadEnabled)
                .setRestartSupported(strategy.restartSupported())
                .apply {
                    bus.latestVersion?.let(::setLatestVersion)
                    (downloadedVersion ?: bus.latestVersion?.takeIf { isNewer(it, this@UpdateChecker.currentVersion) })?.let(::setTargetVersion)
                    bus.lastCheckedAt?.let { setLastCheckedAt(ProtoMetadata.timestamp(it)) }
                    bus.lastTransitionAt?.let { setLastTransitionAt(ProtoMetadata.timestamp(it)) }
                    bus.downloadStartedAt?.let { setDownloadStartedAt(ProtoMetadata.timestamp(it)) }
                    bus.downloadEndedAt?.let { setDownloadEndedAt(ProtoMetadata.timestamp(it)) }
                    bus.bytesDownloaded?.let(::setBytesDownloaded)
                    bus.bytesTotal?.let(::setBytesTotal)
                    bus.lastError?.let(::setLastError)
                }
                .build()
        }
    }

    companion object {
        private val TIMEOUT = Duration.ofMinutes(2)
        private const val INITIAL_DELAY_MS = 30_000L
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms, or six hours.
         */
        private const val CHECK_INTERVAL_MS = 6L * 60L * 60L * 1000L
        private const val RESTART_DELAY_MS = 1_000L

        /**
         * Compares the dotted numbers; on a tie a plain release beats a qualified one, so
         * 1.2.0 is newer than 1.2.0-SNAPSHOT.
         */
        internal fun isNewer(candidate: String, current: String): Boolean {
            val a = numbers(candidate)
            val b = numbers(current)
            for (i in 0 until maxOf(a.size, b.size)) {
                // Missing parts count as 0, so "1.2" and "1.2.0" tie. For "1.10.0" against
                // "1.9.2", the numbers differ at index 1, where 10 > 9, so the result is true.
                val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
                if (diff != 0) return diff > 0
            }
            // Reached only on a numeric tie, and true only for a plain candidate against a
            // hyphenated current version; "1.2.0-rc1" against "1.2.0" gives false.
            return !candidate.contains('-') && current.contains('-')
        }

        /**
         * Strips a leading "v" and any "-" or "+" suffix, and counts a non-numeric part as 0, so
         * "v2.1.x+build" gives [2, 1, 0].
         */
        private fun numbers(version: String): List<Int> =
            version.removePrefix("v").substringBefore('-').substringBefore('+').split('.').map { it.toIntOrNull() ?: 0 }
    }
}
