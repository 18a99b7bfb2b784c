// Stand-in for Velocity's EventManager (Velocity API): the host's event bus.
package com.velocitypowered.api.event;

public interface EventManager {
    /** Registers the listener's @Subscribe methods on behalf of the plug-in instance. */
    void register(Object plugin, Object listener);

    void unregisterListener(Object plugin, Object listener);
}
