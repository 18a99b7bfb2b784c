// Stand-in for FactionsUUID's API dev.kitteh.factions.Faction: a faction (or the wilderness, safe zone or war zone).
package dev.kitteh.factions;

import java.util.Set;

public interface Faction {
    int id();

    String tag();

    /** False for the wilderness, safe zone and war zone. */
    boolean isNormal();

    Set<FPlayer> members();

    int claimCount();

    /** Rounded, as FactionsUUID counts it for claims. */
    int power();
}
