// Stand-in for Velocity's PluginContainer (Velocity API): one loaded plug-in, implemented by the host.
package com.velocitypowered.api.plugin;

public interface PluginContainer {
    PluginDescription getDescription();
}
