// Stand-in for FactionsUUID's API dev.kitteh.factions.FPlayer: one player's faction, role and power.
package dev.kitteh.factions;

import dev.kitteh.factions.permissible.Role;
import java.util.UUID;

public interface FPlayer {
    UUID uniqueId();

    String name();

    boolean hasFaction();

    /** The wilderness when the player has no faction. */
    Faction faction();

    Role role();

    double power();
}
