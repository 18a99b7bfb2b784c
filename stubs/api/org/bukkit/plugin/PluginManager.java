// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager: plug-ins, their enabling and their events.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every method of the listener marked with EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);

    void registerEvent(
        Class<? extends Event> event,
        Listener listener,
        EventPriority priority,
        EventExecutor executor,
        Plugin plugin,
        boolean ignoreCancelled);

    /** Calls every handler registered for the event's class, in priority order, on this thread. */
    void callEvent(Event event);

    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    void enablePlugin(Plugin plugin);

    void disablePlugin(Plugin plugin);
}
