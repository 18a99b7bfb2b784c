// Stand-in for EssentialsX's API net.ess3.api.IEssentials: the Essentials plug-in as other plug-ins reach it.
package net.ess3.api;

import com.earth2me.essentials.User;
import com.earth2me.essentials.api.IJails;
import com.earth2me.essentials.api.IWarps;
import java.util.UUID;
import org.bukkit.plugin.Plugin;

public interface IEssentials extends Plugin {
    /** Null for a player Essentials has never seen. */
    User getUser(UUID id);

    IWarps getWarps();

    IJails getJails();
}
