// Stand-in for the Bukkit API's org.bukkit.Statistic: the statistics the player data handler reads.
package org.bukkit;

public enum Statistic {
    PLAY_ONE_MINUTE,
    DEATHS,
    PLAYER_KILLS,
    MOB_KILLS,
    DAMAGE_DEALT,
    DAMAGE_TAKEN,
    ANIMALS_BRED,
    FISH_CAUGHT,
    JUMP,
    WALK_ONE_CM,
    SPRINT_ONE_CM,
    FLY_ONE_CM,
    TIME_SINCE_DEATH,
}
