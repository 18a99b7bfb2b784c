// Stand-in for the Bukkit API's org.bukkit.BanEntry: one ban on the server's ban list.
package org.bukkit;

import java.util.Date;

public interface BanEntry<T> {
    String getReason();

    /** Null for a ban without end. */
    Date getExpiration();
}
