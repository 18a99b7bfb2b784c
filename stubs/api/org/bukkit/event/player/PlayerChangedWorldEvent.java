// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerChangedWorldEvent: a player has moved to another world.
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {
    private final World from;

    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
        this.from = from;
    }

    /** The world left; the player's own world is the new one. */
    public World getFrom() {
        return from;
    }
}
