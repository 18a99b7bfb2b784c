// Stand-in for Velocity's Player (Velocity API): a player connected to the proxy, implemented by the host.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.util.GameProfile;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface Player extends CommandSource {
    UUID getUniqueId();

    String getUsername();

    /** Round-trip time in milliseconds, or -1 when unknown. */
    long getPing();

    List<GameProfile.Property> getGameProfileProperties();

    /** The backend server the player is on, empty while connecting. */
    Optional<ServerConnection> getCurrentServer();

    /** The host name the client typed, as sent in its handshake. */
    Optional<String> getRawVirtualHost();

    Optional<InetSocketAddress> getVirtualHost();

    InetSocketAddress getRemoteAddress();

    ProtocolVersion getProtocolVersion();
}
