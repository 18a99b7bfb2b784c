/*
 * Checks that events appended to an AgentStateStore come back from OAuthHistoryHandler and
 * VerificationHistoryHandler grouped into hourly buckets. The store is a SQLite file in a JUnit
 * temporary directory. A PeerSession and RpcInvocationContext are built only so the handlers' list
 * calls have a context. The store is closed by use before the dispatcher is shut down. Timestamps
 * are in milliseconds, so each expected bucket start is a whole multiple of hour.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.AuthorizationBundle
import com.fendarel.agent.proto.OperationalHistoryListParams
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.connection.PeerSession
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AgentStateStore.StoredOperationalEvent
import java.nio.file.Path
import java.util.UUID
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class HistoryHandlersTest {

    @TempDir
    lateinit var dir: Path

    /**
     * One hour in milliseconds, the unit that both the event times and the expected bucket starts
     * are built from.
     */
    private val hour = 3_600_000L

    @Test
    fun `events written to the state store come back from the history handlers in hourly buckets`() {
        val streams = RpcStreamManager()
        val dispatcher = RpcServiceDispatcher(streams)
        // The session's dispatcher and stream suppliers return the instances above, and its last
        // two callbacks do nothing.
        val session = PeerSession(
            UUID.randomUUID(),
            AuthorizationEvaluator(AuthorizationBundle.getDefaultInstance(), AuthorizationEvaluator.GrantReservationState()),
            { dispatcher },
            { streams },
            {},
            {},
        )
        val context = RpcInvocationContext(session, UUID.randomUUID())
        AgentStateStore.open(dir.resolve("state.sqlite3")).use { store ->
            store.appendOAuthHistoryEvent(event("oauth", "login.completed", "success", 10 * hour + 5))
            store.appendOAuthHistoryEvent(event("oauth", "login.completed", "failure", 10 * hour + 60_000))
            store.appendOAuthHistoryEvent(event("oauth", "login.completed", "success", 11 * hour))
            store.appendVerificationHistoryEvent(event("verification", "challenge.created", "created", 10 * hour))
            // Both verification events share the 10 * hour bucket. The assertion expects created,
            // accepted and risky to be 1 each, and this is the only event with proxy set.
            store.appendVerificationHistoryEvent(event("verification", "challenge.validated", "accepted", 10 * hour, proxy = true))

            // Default params set no filter, so all three OAuth events are expected back.
            val params = OperationalHistoryListParams.getDefaultInstance()
            val oauth = runBlocking { OAuthHistoryHandler(store).list(context, params) }
            val verification = runBlocking { VerificationHistoryHandler(store).list(context, params) }

            assertEquals(
                listOf(Triple(10 * hour, 1, 1), Triple(11 * hour, 1, 0)),
                oauth.bucketsList.map { Triple(it.bucketStartMs, it.oauthSuccesses, it.oauthFailures) },
            )
            // eventsCount counts the three individual events, separately from the two buckets.
            assertEquals(3, oauth.eventsCount)
            val bucket = verification.bucketsList.single()
            assertEquals(listOf(1, 1, 1), listOf(bucket.created, bucket.accepted, bucket.risky))
        }
        dispatcher.shutdown()
    }

    /**
     * Builds a stored event with a random id and the given domain, type, status, proxy flag and
     * creation time. The other positional fields are null, or an empty string at the eighth
     * position.
     */
    private fun event(domain: String, type: String, status: String, createdAt: Long, proxy: Boolean? = null) =
        StoredOperationalEvent(
            UUID.randomUUID().toString(), domain, type, status, null, null, null, "", null, null, null, null, proxy,
            null, null, createdAt,
        )
}
