// Stand-in for the Bukkit API's org.bukkit.event.server.PluginEnableEvent: a plug-in has been enabled.
package org.bukkit.event.server;

import org.bukkit.plugin.Plugin;

public class PluginEnableEvent extends PluginEvent {
    public PluginEnableEvent(Plugin plugin) {
        super(plugin);
    }
}
