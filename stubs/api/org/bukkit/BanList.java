// Stand-in for the Bukkit API's org.bukkit.BanList: the server's bans of one kind, here by player name.
package org.bukkit;

import java.util.Date;

public interface BanList<T> {
    enum Type {
        NAME,
    }

    // The by-name members: Paper's NAME list is a profile list (T is a profile), which takes a name only through these.

    /** A null expiry bans for good; a ban of a banned target replaces it. */
    BanEntry<T> addBan(String target, String reason, Date expires, String source);

    /** Null when the target is not banned, or its ban has expired. */
    BanEntry<T> getBanEntry(String target);

    boolean isBanned(String target);

    void pardon(String target);
}
