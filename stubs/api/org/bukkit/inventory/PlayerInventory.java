// Stand-in for the Bukkit API's org.bukkit.inventory.PlayerInventory: a player's items.
package org.bukkit.inventory;

public interface PlayerInventory {
    void clear();

    /** How many slots there are: the hotbar and storage, armour and the off hand. */
    int getSize();

    /** Null for an empty slot. */
    ItemStack getItem(int index);

    /** Null empties the slot. */
    void setItem(int index, ItemStack item);
}
