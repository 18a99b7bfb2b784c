/*
 * Fills a temporary analytics store with player sessions, serves it through a dispatcher with
 * AudienceAnalyticsHandler registered, and queries it through a TestBrowser granted only the
 * audience actions. Requests go through unary as protobuf messages, and the returned bytes are
 * parsed back into the response types before the checks run.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.AudienceAnalyticsServiceRpc
import com.fendarel.agent.proto.AudienceOverview
import com.fendarel.agent.proto.AudiencePlayerParams
import com.fendarel.agent.proto.AudiencePlayerProfile
import com.fendarel.agent.proto.AudienceRangeParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.TimeRange
import com.fendarel.agent.shadow.protobuf.util.Timestamps
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class AudienceAnalyticsHandlerTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `a time range leaves out the sessions that began before it, so a player first seen earlier is returning`() {
        AudienceAnalyticsStore.open(dir.resolve("telemetry.sqlite3")).use { store ->
            val steve = UUID.randomUUID().toString()
            // Steve joins at 1 000 and 5 000, another player at 6 000. Each session ends 500 ms
            // after it began.
            listOf(steve to 1_000L, steve to 5_000L, UUID.randomUUID().toString() to 6_000L).forEach { (uuid, at) ->
                store.beginPlayerSession(uuid, "p", at, "play.example.net", 769)
                store.endPlayerSession(uuid, "p", at + 500, "left", true)
            }
            val dispatcher = RpcServiceDispatcher(RpcStreamManager()).apply { registerService(AudienceAnalyticsHandler(store)) }
            val browser = TestBrowser(dispatcher, RpcAction.RPC_ACTION_AUDIENCE_OVERVIEW, RpcAction.RPC_ACTION_AUDIENCE_PLAYER_PROFILE)
            // The range starts at 3 000 and sets no end, so only Steve's first session at 1 000
            // falls before it.
            val range = TimeRange.newBuilder().setStartAt(ProtoMetadata.timestamp(3_000)).build()

            val overview = AudienceOverview.parseFrom(
                browser.unary(AudienceAnalyticsServiceRpc.SERVICE_NAME, "Overview", AudienceRangeParams.newBuilder().setRange(range).build()),
            )
            val profile = AudiencePlayerProfile.parseFrom(
                browser.unary(
                    AudienceAnalyticsServiceRpc.SERVICE_NAME, "PlayerProfile",
                    AudiencePlayerParams.newBuilder().setPlayer(ProtocolUuid.toMessage(steve)).setRange(range).build(),
                ),
            )
            dispatcher.shutdown()

            // Trace: the sessions at 5 000 and 6 000 are in range, giving 2 sessions and 2
            // players. The other player was never seen before, so is new. Steve was first seen at
            // 1 000, so is returning. Play time is 500 + 500 = 1 000.
            assertEquals(listOf(2L, 2L, 1L, 1L, 1_000L), overview.run { listOf(sessions, players, newPlayers, returningPlayers, playTimeMs) })
            // The profile lists only the session inside the range, so the one at 1 000 is absent.
            assertEquals(listOf(5_000L), profile.sessionsList.map { Timestamps.toMillis(it.joinedAt) })
        }
    }

    @Test
    fun `a profile counts every join by source, also past the sessions it lists`() {
        AudienceAnalyticsStore.open(dir.resolve("telemetry.sqlite3")).use { store ->
            val steve = UUID.randomUUID().toString()
            // 101 joins at 0, 1 000, … 100 000, none of them ended.
            repeat(101) { store.beginPlayerSession(steve, "Steve", it * 1_000L, "play.example.net", 769) }
            val dispatcher = RpcServiceDispatcher(RpcStreamManager()).apply { registerService(AudienceAnalyticsHandler(store)) }
            val profile = AudiencePlayerProfile.parseFrom(
                TestBrowser(dispatcher, RpcAction.RPC_ACTION_AUDIENCE_PLAYER_PROFILE).unary(
                    AudienceAnalyticsServiceRpc.SERVICE_NAME, "PlayerProfile",
                    AudiencePlayerParams.newBuilder().setPlayer(ProtocolUuid.toMessage(steve)).build(),
                ),
            )
            dispatcher.shutdown()

            // The per-source count covers all 101 joins, however many sessions the profile itself
            // lists.
            assertEquals(listOf("play.example.net" to 101L), profile.sourcesList.map { it.key to it.count })
        }
    }
}
