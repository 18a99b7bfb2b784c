package com.fendarel.agent.api.verification;

/**
 * A plug-in's check of its challenges' submissions. It may block, up to the dashboard's wait of
 * 15 seconds; a validator that throws or takes longer counts as not handled.
 */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
@FunctionalInterface
public interface VerificationChallengeValidator {
    VerificationChallengeValidationResult validate(VerificationChallengeSubmission submission);
}
