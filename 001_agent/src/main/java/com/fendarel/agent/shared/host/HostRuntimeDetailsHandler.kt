package com.fendarel.agent.shared.host

/**
 * The host runtime details service. Its action (RUNTIME_DETAILS) has no messages in the schema,
 * so it serves no method yet; the runtime facts the dashboard shows come inside ServerInfo.
 */
class HostRuntimeDetailsHandler
