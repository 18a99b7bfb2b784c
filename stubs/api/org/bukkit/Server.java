// Stand-in for the Bukkit/Paper API's org.bukkit.Server: the interface the host implements.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /** Paper: the map every command is registered in and dispatched through. */
    CommandMap getCommandMap();

    ConsoleCommandSender getConsoleSender();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    /** The online player of exactly that name, ignoring case, or null. */
    Player getPlayerExact(String name);

    <T extends BanList<?>> T getBanList(BanList.Type type);

    boolean isPrimaryThread();

    List<World> getWorlds();

    /** Null for an unknown world. */
    World getWorld(String name);

    /** Paper: ticks per second over the last 1, 5 and 15 minutes. */
    double[] getTPS();

    /** Paper: average milliseconds per tick. */
    double getAverageTickTime();

    /** The folder from which plug-in jars are replaced at the next start. */
    File getUpdateFolderFile();

    void shutdown();

    ServicesManager getServicesManager();
}
