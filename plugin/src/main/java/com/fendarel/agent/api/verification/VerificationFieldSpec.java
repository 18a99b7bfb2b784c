package com.fendarel.agent.api.verification;

import java.util.List;
import org.jetbrains.annotations.Nullable;

/** A field the player fills in on the dashboard; null bounds and texts are left unset. */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public record VerificationFieldSpec(
        String id,
        VerificationFieldType type,
        String label,
        boolean required,
        List<VerificationFieldOption> options,
        @Nullable String description,
        @Nullable String placeholder,
        @Nullable Integer minLength,
        @Nullable Integer maxLength,
        @Nullable Double min,
        @Nullable Double max) {
}
