package com.fendarel.agent.api.verification;

/** How the dashboard renders a challenge field. */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public enum VerificationFieldType {
    TEXT,
    NUMBER,
    SELECT,
    CHECKBOX
}
