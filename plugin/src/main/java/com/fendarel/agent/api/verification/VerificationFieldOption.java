package com.fendarel.agent.api.verification;

/** One choice of a {@link VerificationFieldType#SELECT} field. */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public record VerificationFieldOption(String value, String label) {
}
