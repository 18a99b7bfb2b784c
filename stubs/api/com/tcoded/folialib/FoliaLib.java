// Stand-in for FoliaLib's com.tcoded.folialib.FoliaLib: picks the scheduler for the server the plug-in runs on.
package com.tcoded.folialib;

import com.tcoded.folialib.impl.PlatformScheduler;
import com.tcoded.folialib.impl.ServerScheduler;
import org.bukkit.plugin.java.JavaPlugin;

public class FoliaLib {
    private final boolean folia;
    private final boolean paper;
    private final boolean spigot;
    private final PlatformScheduler scheduler;

    public FoliaLib(JavaPlugin plugin) {
        this.folia = classExists("io.papermc.paper.threadedregions.RegionizedServer");
        this.paper = folia || classExists("io.papermc.paper.plugin.bootstrap.PluginBootstrap");
        this.spigot = paper || classExists("org.bukkit.Bukkit");
        // This stand-in schedules through the server's scheduler on every platform.
        this.scheduler = new ServerScheduler(plugin);
    }

    public PlatformScheduler getScheduler() {
        return scheduler;
    }

    public boolean isFolia() {
        return folia;
    }

    public boolean isPaper() {
        return paper;
    }

    public boolean isSpigot() {
        return spigot;
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name, false, FoliaLib.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
