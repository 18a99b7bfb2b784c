// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin: a loaded plug-in as other code sees it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    String getName();

    Logger getLogger();

    boolean isEnabled();
}
