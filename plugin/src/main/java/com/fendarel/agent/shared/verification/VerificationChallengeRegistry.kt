/*
 * Keeps one validator per trimmed plug-in id and routes each validate request to the validator
 * registered under the request's id. A concurrent map backs it, so registering and validating may
 * happen on different threads.
 */
package com.fendarel.agent.shared.verification

import com.fendarel.agent.api.verification.VerificationChallengeSubmission
import com.fendarel.agent.api.verification.VerificationChallengeValidationResult
import com.fendarel.agent.api.verification.VerificationChallengeValidator
import com.fendarel.agent.proto.VerificationChallengeValidateRequest
import com.fendarel.agent.shared.rpc.ProtocolUuid
import java.util.concurrent.ConcurrentHashMap

/** The validators plug-ins registered through the API, one per plug-in id. */
class VerificationChallengeRegistry {
    private val validators: MutableMap<String, VerificationChallengeValidator> = ConcurrentHashMap()

    /**
     * A second registration under the same id replaces the first; since ids are trimmed, " shop"
     * and "shop" share one slot.
     */
    fun register(pluginId: String, validator: VerificationChallengeValidator) {
        validators[pluginId.trim()] = validator
    }

    fun unregister(pluginId: String) {
        validators.remove(pluginId.trim())
    }

    /** A plug-in without a validator did not handle it: the dashboard is told backend_unhandled. */
    fun validate(request: VerificationChallengeValidateRequest): VerificationChallengeValidationResult {
        // An unknown id gives an invalid result with both details null. Otherwise, a challenge id
        // that does not normalize becomes "" and a blank correlation id becomes null before the
        // validator sees them.
        val validator = validators[request.pluginId.trim()] ?: return VerificationChallengeValidationResult(false, null, null)
        return validator.validate(
            VerificationChallengeSubmission(
                ProtocolUuid.normalizeOrNull(request.challengeId) ?: "",
                request.correlationId.ifBlank { null },
                request.valuesMap,
            ),
        )
    }
}
