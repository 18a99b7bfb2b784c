// Stand-in for Velocity's ProxyConfig (Velocity API): the proxy's settings.
package com.velocitypowered.api.proxy.config;

public interface ProxyConfig {
    /** The maximum player count shown in the server list. */
    int getShowMaxPlayers();
}
