// Stand-in for FactionsUUID's API dev.kitteh.factions.FPlayers: every player Factions knows.
package dev.kitteh.factions;

import java.util.UUID;

public interface FPlayers {
    static FPlayers fPlayers() {
        return FactionsInstances.fPlayers;
    }

    boolean has(UUID id);

    FPlayer get(UUID id);
}
