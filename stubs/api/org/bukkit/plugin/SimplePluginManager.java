// Stand-in for the Bukkit API's org.bukkit.plugin.SimplePluginManager: the plug-in manager a host uses.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class SimplePluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public SimplePluginManager(Server server) {
        this.server = server;
    }

    /** Makes a plug-in the host has loaded known by its name; it stays disabled until enabled. */
    public synchronized void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        requireEnabled(plugin);
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1
                || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            EventExecutor executor = (target, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            HandlerList.of(eventClass)
                .register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    @Override
    public void registerEvent(
        Class<? extends Event> event,
        Listener listener,
        EventPriority priority,
        EventExecutor executor,
        Plugin plugin,
        boolean ignoreCancelled) {
        requireEnabled(plugin);
        HandlerList.of(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    @Override
    public void callEvent(Event event) {
        // Unlike Bukkit, which throws IllegalStateException when a synchronous event is called off
        // the main thread, this stub makes no thread check.
        for (RegisteredListener registered : HandlerList.of(event.getClass()).getRegisteredListeners()) {
            if (!registered.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registered.callEvent(event);
            } catch (EventException | RuntimeException e) {
                // An Error from a handler escapes this loop here, whereas Bukkit catches any
                // Throwable and logs it.
                Throwable cause = e instanceof EventException ? e.getCause() : e;
                registered.getPlugin().getLogger().log(
                    Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registered.getPlugin().getName(), cause);
            }
        }
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    /** Enables the plug-in (onEnable), then fires PluginEnableEvent. */
    @Override
    public void enablePlugin(Plugin plugin) {
        // Unlike Bukkit, whose enablePlugin first adds plugin.yml commands to the command map,
        // this stub registers no commands.
        if (plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            return;
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    /** Disables the plug-in (onDisable), then drops its tasks and event handlers. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        // Unlike Bukkit, which also fires PluginDisableEvent and unregisters the plug-in's
        // services, this stub only cancels tasks and drops handlers.
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    private static void requireEnabled(Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register listeners while not enabled");
        }
    }
}
