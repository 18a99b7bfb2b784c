// Stand-in for the Bukkit API's org.bukkit.World: a world's name and the players in it.
package org.bukkit;

import java.util.List;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    List<Player> getPlayers();
}
