/*
 * Checks that AgentTelemetryStore and AudienceAnalyticsStore can be open on one database file at
 * the same time, and that player observations survive reopening. A player has one finished
 * session, one still-open session under a new name, and some activity; a second id has only a
 * denied login. After both stores are reopened, the snapshots, the player's origin host, and the
 * fact that a denied-only player has no snapshot are all checked.
 */
package com.fendarel.agent.shared.store

import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AudienceAnalyticsStoreTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `the telemetry file takes both stores, and reopening keeps what was observed`() {
        // The file path is derived from the config file's location; the lambda given here returns
        // null.
        val dbPath = AgentPaths.resolveTelemetryDbPath(dir.resolve("config.yml")) { null }
        val alex = "00000000-0000-0000-0000-00000000000a"
        AgentTelemetryStore.open(dbPath).use { telemetry ->
            AudienceAnalyticsStore.open(dbPath).use { analytics ->
                assertEquals(dbPath, telemetry.dbPath())
                // The first session runs from 1 000 to 2 000 ms. The second starts at 3 000 ms
                // under the name "Alex2" and is never ended.
                analytics.beginPlayerSession(alex, "Alex", 1_000, "play.example.net:25565", 767)
                analytics.recordPlayerActivity(alex, "Alex", 1_500, "chat", "Sent a chat message", "lobby", null, 1)
                analytics.endPlayerSession(alex, "Alex", 2_000, "DISCONNECTED", true)
                analytics.beginPlayerSession(alex, "Alex2", 3_000, "mc.example.net", 767)
                // The only record for the second id is a denied login.
                analytics.recordDeniedLogin("00000000-0000-0000-0000-00000000000b", "Blocked", 3_500, null, "banned", null)
            }
        }

        // Opens the telemetry store on the existing file and closes it right away, before the
        // analytics store is reopened.
        AgentTelemetryStore.open(dbPath).close()
        AudienceAnalyticsStore.open(dbPath).use { analytics ->
            // The open session counts as seen now; the name is the latest one.
            val expected = AudienceAnalyticsStore.PlayerObservedSnapshot("Alex2", 1_000, 9_000)
            assertEquals(mapOf(alex to expected), analytics.queryObservedPlayerSnapshots(9_000))
            // With nowMs 0, last seen comes out as 3 000, the start of the open session.
            assertEquals(expected.copy(lastSeenAt = 3_000), analytics.queryObservedPlayerSnapshot(alex, nowMs = 0))
            // The origin host is the one from the most recent session, not the one with a port
            // from the first.
            assertEquals("mc.example.net", analytics.playerOriginEnricher().rawHost(alex))
            // A denied login on its own does not produce a snapshot.
            assertNull(analytics.queryObservedPlayerSnapshot("00000000-0000-0000-0000-00000000000b", nowMs = 0))
        }
    }
}
