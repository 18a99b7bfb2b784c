// Stand-in for the Bukkit API's org.bukkit.event.HandlerList: the handlers registered for one event class.
package org.bukkit.event;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public final class HandlerList {
    private static final Map<Class<? extends Event>, HandlerList> ALL = new ConcurrentHashMap<>();

    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    private HandlerList() {
    }

    /** The list for exactly this event class; events are delivered to their own class's list. */
    public static HandlerList of(Class<? extends Event> eventClass) {
        return ALL.computeIfAbsent(eventClass, ignored -> new HandlerList());
    }

    public static void unregisterAll(Listener listener) {
        ALL.values().forEach(list -> list.listeners.removeIf(registered -> registered.getListener() == listener));
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.values().forEach(list -> list.listeners.removeIf(registered -> registered.getPlugin() == plugin));
    }

    public void register(RegisteredListener listener) {
        listeners.add(listener);
    }

    /** In priority order, LOWEST first. */
    public List<RegisteredListener> getRegisteredListeners() {
        return listeners.stream().sorted(Comparator.comparing(RegisteredListener::getPriority)).toList();
    }
}
