// Stand-in for the Bukkit API's org.bukkit.profile.PlayerProfile: a player's game profile.
package org.bukkit.profile;

public interface PlayerProfile {
    PlayerTextures getTextures();
}
