// Stand-in for Velocity's ServerConnectedEvent (Velocity API): fired when a player has joined a backend server.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import java.util.Optional;

public final class ServerConnectedEvent {
    private final Player player;
    private final RegisteredServer server;
    private final RegisteredServer previousServer;

    /** previousServer is null on the player's first server. */
    public ServerConnectedEvent(Player player, RegisteredServer server, RegisteredServer previousServer) {
        this.player = player;
        this.server = server;
        this.previousServer = previousServer;
    }

    public Player getPlayer() {
        return player;
    }

    public RegisteredServer getServer() {
        return server;
    }

    public Optional<RegisteredServer> getPreviousServer() {
        return Optional.ofNullable(previousServer);
    }
}
