// Stand-in for the Bukkit API's org.bukkit.profile.PlayerTextures: where a player's skin lives.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    /** The skin's texture address, or null without a skin. */
    URL getSkin();
}
