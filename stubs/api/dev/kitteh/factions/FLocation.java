// Stand-in for FactionsUUID's API dev.kitteh.factions.FLocation: a chunk of a world.
package dev.kitteh.factions;

public record FLocation(String worldName, int x, int z) {
}
