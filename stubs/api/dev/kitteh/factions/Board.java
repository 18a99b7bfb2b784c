// Stand-in for FactionsUUID's API dev.kitteh.factions.Board: which faction owns each chunk.
package dev.kitteh.factions;

public interface Board {
    static Board board() {
        return FactionsInstances.board;
    }

    /** The wilderness where no faction has claimed. */
    Faction factionAt(FLocation location);
}
