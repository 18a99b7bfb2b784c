// Stand-in for Velocity's RegisteredServer (Velocity API): a backend server the proxy knows.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.Player;
import java.util.Collection;

public interface RegisteredServer {
    ServerInfo getServerInfo();

    Collection<Player> getPlayersConnected();
}
