// Stand-in for Velocity's ServerConnection (Velocity API): a player's link to a backend server.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.proxy.server.ServerInfo;

public interface ServerConnection {
    ServerInfo getServerInfo();
}
