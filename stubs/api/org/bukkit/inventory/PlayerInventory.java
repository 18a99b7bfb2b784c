// Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory: a player's items.
package org.bukkit.inventory;

public interface PlayerInventory {
    void clear();
}
