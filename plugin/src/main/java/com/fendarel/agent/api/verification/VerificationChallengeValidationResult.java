package com.fendarel.agent.api.verification;

import org.jetbrains.annotations.Nullable;

/** A plug-in's verdict on a submitted challenge. */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public record VerificationChallengeValidationResult(boolean success, @Nullable String code, @Nullable String message) {
}
