/*
 * Drives the public plugin API through a ConnectionManager connected to a dashboard. A
 * verification challenge is created through FendaRelApi, the dashboard submits answers that a
 * registered validator decides, and the challenge is cancelled twice. The dashboard's output lines
 * go into a queue. awaitLine consumes lines until one contains the wanted text, so each later wait
 * sees only output after the last match.
 */
package com.fendarel.agent.shared

import com.fendarel.agent.api.FendaRelApi
import com.fendarel.agent.api.verification.VerificationChallengeCreateRequest
import com.fendarel.agent.api.verification.VerificationChallengeValidationResult
import com.fendarel.agent.api.verification.VerificationFieldSpec
import com.fendarel.agent.api.verification.VerificationFieldType
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout

@Timeout(60)
class FendaRelApiTest {
    private val lines = LinkedBlockingQueue<String>()

    /**
     * Waits up to 20 s for each line. A timeout fails through assertNotNull, and lines without the
     * text are dropped.
     */
    private fun awaitLine(text: String): String {
        while (true) {
            val line = assertNotNull(lines.poll(20, TimeUnit.SECONDS), "no line with \"$text\"")
            if (text in line) return line
        }
    }

    @Test
    fun `another plug-in creates a challenge through the API, its validator decides the submission, and it cancels`() {
        val dashboard = DashboardStandIn(0, listOf("api-key")) { lines.put(it) }
        val port = dashboard.start()
        // The config sets only the key and the signaling URL needed to reach the dashboard.
        val manager = ConnectionManager(FendaRelConfig().apply {
            agentKey = "api-key"
            signalingUrl = "ws://127.0.0.1:$port/ws"
        }).apply {
            // The server info supplier is set before start, so it is in place once the connection
            // opens.
            setServerInfoSupplier { ServerInfo.getDefaultInstance() }
            start()
        }
        try {
            // The API is obtained only after the signaling stream is open.
            awaitLine("signaling stream open")
            val api = assertNotNull(FendaRelApi.get())
            api.registerVerificationValidator("quests") { submission ->
                val right = submission.values()["answer"] == "42"
                VerificationChallengeValidationResult(right, if (right) "ok" else "wrong", null)
            }
            // Describes a required NUMBER field with a range of 0.0 to 100.0.
            val field = VerificationFieldSpec("answer", VerificationFieldType.NUMBER, "Answer", true, listOf(), null, null, null, null, 0.0, 100.0)
            val challengeId = api.createVerificationChallenge(
                VerificationChallengeCreateRequest("quests", " Prove it ", 300, listOf(field), mapOf(), null, "Steve", null, null, "c-1"),
            ).get(20, TimeUnit.SECONDS)
            assertTrue("\"title\":\"Prove it\"" in awaitLine("challenge $challengeId created"))

            // The dashboard submits a right answer, then a wrong one. Each reply shows the
            // validator's decision.
            dashboard.command("validate $challengeId answer=42")
            assertTrue("\"success\":true" in awaitLine("validate reply"))
            dashboard.command("validate $challengeId answer=7")
            assertTrue("\"code\":\"wrong\"" in awaitLine("validate reply"))

            // The first cancel removes the challenge and completes with true. The second finds
            // nothing to cancel and completes with false.
            assertEquals(true, api.cancelVerificationChallenge(challengeId).get(20, TimeUnit.SECONDS))
            assertEquals(false, api.cancelVerificationChallenge(challengeId).get(20, TimeUnit.SECONDS))
        } finally {
            // The manager is stopped before the dashboard it is connected to.
            manager.stop()
            dashboard.stop()
        }
    }
}
