// Stand-in for the Bukkit API's org.bukkit.BanList: the server's bans of one kind, here by player name.
package org.bukkit;

import java.util.Date;

public interface BanList<T> {
    enum Type {
        NAME,
    }

    /** A null expiry bans for good; a ban of a banned target replaces it. */
    BanEntry<T> addBan(T target, String reason, Date expires, String source);

    /** Null when the target is not banned, or its ban has expired. */
    BanEntry<T> getBanEntry(T target);

    boolean isBanned(T target);

    void pardon(T target);
}
