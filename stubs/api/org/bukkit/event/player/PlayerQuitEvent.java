// Stand-in for the Bukkit/Paper API's org.bukkit.event.player.PlayerQuitEvent: a player is leaving.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private final QuitReason reason;

    public PlayerQuitEvent(Player who, QuitReason reason) {
        super(who);
        this.reason = reason;
    }

    /** Paper: why the player left. */
    public QuitReason getReason() {
        return reason;
    }

    public enum QuitReason {
        DISCONNECTED,
        KICKED,
        TIMED_OUT,
        ERRONEOUS_STATE,
    }
}
