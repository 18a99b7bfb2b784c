// Stand-in for Velocity's PluginManager (Velocity API): the loaded plug-ins, implemented by the host.
package com.velocitypowered.api.plugin;

import java.util.Collection;
import java.util.Optional;

public interface PluginManager {
    /** The container of a loaded plug-in instance; fails when the instance is not a loaded plug-in. */
    PluginContainer ensurePluginContainer(Object plugin);

    Optional<PluginContainer> getPlugin(String id);

    Collection<PluginContainer> getPlugins();
}
