// Stand-in for EssentialsX's API net.essentialsx.api.v2.events.UserMailEvent: a player was sent mail.
package net.essentialsx.api.v2.events;

import com.earth2me.essentials.User;
import org.bukkit.event.Event;

public class UserMailEvent extends Event {
    private final User user;

    public UserMailEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
