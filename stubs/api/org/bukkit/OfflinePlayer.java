// Stand-in for the Bukkit API's org.bukkit.OfflinePlayer: what is known of a player online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOp();

    boolean isOnline();

    boolean isBanned();

    /** Milliseconds since the epoch of the first join, 0 when unknown. */
    long getFirstPlayed();
}
