// Stand-in for FactionsUUID's API dev.kitteh.factions.Factions: every faction, by id.
package dev.kitteh.factions;

import java.util.List;

public interface Factions {
    static Factions factions() {
        return FactionsInstances.factions;
    }

    /** Null for an unknown id. */
    Faction get(int id);

    List<Faction> all();
}
