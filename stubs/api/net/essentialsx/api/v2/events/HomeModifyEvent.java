// Stand-in for EssentialsX's API net.essentialsx.api.v2.events.HomeModifyEvent: a home was set, renamed or deleted.
package net.essentialsx.api.v2.events;

import com.earth2me.essentials.User;
import org.bukkit.event.Event;

public class HomeModifyEvent extends Event {
    private final User user;

    public HomeModifyEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
