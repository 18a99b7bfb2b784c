/*
 * Checks that VerificationChallengeRegistry sends each request to the validator registered for its
 * plug-in id. Before registration, for any other id, and after unregistering, the result is not a
 * success; while a validator is registered, its result is returned unchanged.
 */
package com.fendarel.agent.shared.verification

import com.fendarel.agent.api.verification.VerificationChallengeValidationResult
import com.fendarel.agent.proto.VerificationChallengeValidateRequest
import com.fendarel.agent.shared.rpc.ProtocolUuid
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import org.junit.jupiter.api.Test

class VerificationChallengeRegistryTest {
    private val registry = VerificationChallengeRegistry()

    /**
     * Each request gets a random challenge id and always holds the answer "42", so only the
     * plug-in id changes between calls.
     */
    private fun request(pluginId: String) = VerificationChallengeValidateRequest.newBuilder()
        .setChallengeId(ProtocolUuid.randomMessage())
        .setPluginId(pluginId)
        .putValues("answer", "42")
        .build()

    @Test
    fun `a plug-in without a validator is not handled, a registered one gives its verdict`() {
        assertFalse(registry.validate(request("quiz")).success())

        // The validator succeeds only when the submitted answer is "42", and reports "checked"
        // either way.
        registry.register("quiz") { submission ->
            VerificationChallengeValidationResult(submission.values()["answer"] == "42", "checked", null)
        }
        // The whole result is compared, so the message and the null third field must come back as
        // the validator built them.
        assertEquals(VerificationChallengeValidationResult(true, "checked", null), registry.validate(request("quiz")))
        // A validator registered for "quiz" does not answer for another plug-in id.
        assertFalse(registry.validate(request("other")).success())

        registry.unregister("quiz")
        // After unregistering, "quiz" is again treated like a plug-in with no validator.
        assertFalse(registry.validate(request("quiz")).success())
    }
}
