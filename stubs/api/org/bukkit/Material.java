// Stand-in for the Bukkit API's org.bukkit.Material: a few item kinds, looked up by name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE,
    DIRT,
    OAK_LOG,
    BREAD,
    DIAMOND,
    DIAMOND_SWORD,
    TORCH;

    /** Null for an unknown name; case and a "minecraft:" prefix do not matter. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
