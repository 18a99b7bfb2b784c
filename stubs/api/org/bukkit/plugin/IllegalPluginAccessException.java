// Stand-in for the Bukkit API's org.bukkit.plugin.IllegalPluginAccessException: a disabled plug-in asked for work.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
