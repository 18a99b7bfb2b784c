// Stand-in for Velocity's ServerPostConnectEvent (Velocity API): fired once the player's current server is the new one.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

public final class ServerPostConnectEvent {
    private final Player player;
    private final RegisteredServer previousServer;

    /** previousServer is null on the player's first server. */
    public ServerPostConnectEvent(Player player, RegisteredServer previousServer) {
        this.player = player;
        this.previousServer = previousServer;
    }

    public Player getPlayer() {
        return player;
    }

    public RegisteredServer getPreviousServer() {
        return previousServer;
    }
}
