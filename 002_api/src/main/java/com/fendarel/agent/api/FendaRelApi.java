package com.fendarel.agent.api;

/**
 * Public API marker interface. This package is <strong>EXPERIMENTAL</strong>.
 */
@org.apiguardian.api.API(status = org.apiguardian.api.API.Status.EXPERIMENTAL)
public interface FendaRelApi {
}
