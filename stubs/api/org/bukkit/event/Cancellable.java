// Stand-in for the Bukkit API's org.bukkit.event.Cancellable: an event a listener can cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
