package com.fendarel.agent.api;

import com.fendarel.agent.api.verification.VerificationChallengeCreateRequest;
import com.fendarel.agent.api.verification.VerificationChallengeValidator;
import java.util.concurrent.CompletableFuture;
import org.jetbrains.annotations.Nullable;

/**
 * Public API of the agent. This package is <strong>EXPERIMENTAL</strong>.
 */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public interface FendaRelApi {

    /** The running agent's API, or null while the agent is not started; its calls fail until it is connected. */
    static @Nullable FendaRelApi get() {
        return FendaRelApiProvider.provider;
    }

    /** Set by the agent when it starts, and cleared with null when it stops. */
    static void setProvider(@Nullable FendaRelApi provider) {
        FendaRelApiProvider.provider = provider;
    }

    /**
     * Asks the dashboard to show a challenge; completes with its challenge id, or exceptionally
     * when the dashboard refuses it or cannot be reached.
     */
    CompletableFuture<String> createVerificationChallenge(VerificationChallengeCreateRequest request);

    /** Completes with true when the dashboard cancelled the challenge. */
    CompletableFuture<Boolean> cancelVerificationChallenge(String challengeId);

    /**
     * Decides the submissions to the challenges {@code pluginId} created; a later registration
     * for the same plug-in replaces this one.
     */
    void registerVerificationValidator(String pluginId, VerificationChallengeValidator validator);

    void unregisterVerificationValidator(String pluginId);
}

/** Holds the provider, since an interface cannot hold a mutable field. */
final class FendaRelApiProvider {
    static volatile @Nullable FendaRelApi provider;

    private FendaRelApiProvider() {
    }
}
