// Stand-in for the Bukkit API's org.bukkit.plugin.ServicePriority: which of several providers of one service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
