package com.fendarel.agent.api.verification;

import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** What a player submitted to a challenge: the answers by field id. */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public record VerificationChallengeSubmission(String challengeId, @Nullable String correlationId, Map<String, String> values) {
}
