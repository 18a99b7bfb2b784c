package com.fendarel.agent.api.verification;

import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

/** What a plug-in asks the dashboard to verify; blank optional texts are left unset. */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public record VerificationChallengeCreateRequest(
        String pluginId,
        String title,
        int expiresInSeconds,
        List<VerificationFieldSpec> fields,
        Map<String, String> metadata,
        @Nullable String playerUuid,
        @Nullable String playerName,
        @Nullable String description,
        @Nullable String submitButtonLabel,
        @Nullable String correlationId) {
}
