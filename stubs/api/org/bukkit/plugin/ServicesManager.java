// Stand-in for the Bukkit API's org.bukkit.plugin.ServicesManager: services plug-ins provide to one another.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /** The highest-priority provider of the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);

    <T> T load(Class<T> service);
}
