// Stand-in for where the FactionsUUID plug-in keeps the instances FPlayers.fPlayers(), Factions.factions() and
// Board.board() answer: the plug-in sets them when it enables (not part of the real API).
package dev.kitteh.factions;

public final class FactionsInstances {
    public static volatile FPlayers fPlayers;
    public static volatile Factions factions;
    public static volatile Board board;

    private FactionsInstances() {
    }
}
