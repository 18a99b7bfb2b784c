// Stand-in for FactionsUUID's API dev.kitteh.factions.permissible.Role: a member's rank in its faction.
package dev.kitteh.factions.permissible;

public enum Role {
    ADMIN,
    COLEADER,
    MODERATOR,
    NORMAL,
    RECRUIT
}
