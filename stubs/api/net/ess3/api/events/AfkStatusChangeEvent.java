// Stand-in for EssentialsX's API net.ess3.api.events.AfkStatusChangeEvent: a player went AFK or came back.
package net.ess3.api.events;

import com.earth2me.essentials.User;
import org.bukkit.event.Event;

public class AfkStatusChangeEvent extends Event {
    private final User user;

    public AfkStatusChangeEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
