// Stand-in for the Bukkit API's org.bukkit.event.player.AsyncPlayerChatEvent: a chat message, fired off the main thread.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(boolean async, Player who, String message) {
        super(who, async);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
