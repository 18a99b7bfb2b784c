package com.fendarel.agent.api;

import org.jetbrains.annotations.Nullable;

/**
 * Public API of the agent. This package is <strong>EXPERIMENTAL</strong>.
 */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public interface FendaRelApi {

    /** The running agent's API, or null while it is not connected. */
    static @Nullable FendaRelApi get() {
        return FendaRelApiProvider.provider;
    }

    /** Set by the agent when it connects, and cleared with null when it stops. */
    static void setProvider(@Nullable FendaRelApi provider) {
        FendaRelApiProvider.provider = provider;
    }
}

/** Holds the provider, since an interface cannot hold a mutable field. */
final class FendaRelApiProvider {
    static volatile @Nullable FendaRelApi provider;

    private FendaRelApiProvider() {
    }
}
