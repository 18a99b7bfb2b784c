// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerLoginEvent: a player is logging in, allowed or not.
package org.bukkit.event.player;

import java.net.InetAddress;
import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    private final String hostname;
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private String kickMessage = "";

    /** hostname is the address the client connected to, as "host:port". */
    public PlayerLoginEvent(Player player, String hostname, InetAddress address) {
        super(player);
        this.hostname = hostname;
        this.address = address;
    }

    public String getHostname() {
        return hostname;
    }

    public InetAddress getAddress() {
        return address;
    }

    public Result getResult() {
        return result;
    }

    public String getKickMessage() {
        return kickMessage;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.kickMessage = message;
    }

    public enum Result {
        ALLOWED,
        KICK_FULL,
        KICK_BANNED,
        KICK_WHITELIST,
        KICK_OTHER,
    }
}
