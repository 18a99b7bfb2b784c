// Stand-in for Folia's io.papermc.paper.threadedregions.RegionizedServer, the class whose presence marks a Folia
// server, with the region data FoliaHandler reads from it. Compiled apart (plugin/target/folia-classes), so only a
// Bukkit host started with that folder on its class path is a Folia server.
package io.papermc.paper.threadedregions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class RegionizedServer {
    /** One region as the server ticks it: its world, the chunks and players it holds, its TPS and MSPT. */
    public record Region(String world, int chunks, int players, double tps, double mspt) {
    }

    private RegionizedServer() {
    }

    /**
     * The regions the online players' chunks make: players within the same 8 by 8 chunk area share a region. The host
     * ticks every region on its one server thread, so each reports the server's TPS and tick time.
     */
    public static List<Region> regions() {
        Map<String, List<Long>> chunksByRegion = new LinkedHashMap<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            Location location = player.getLocation();
            int chunkX = (int) Math.floor(location.getX()) >> 4;
            int chunkZ = (int) Math.floor(location.getZ()) >> 4;
            String key = location.getWorld().getName() + "/" + (chunkX >> 3) + "/" + (chunkZ >> 3);
            chunksByRegion.computeIfAbsent(key, k -> new ArrayList<>()).add(((long) chunkX << 32) | (chunkZ & 0xffffffffL));
        }
        double tps = Bukkit.getServer().getTPS()[0];
        double mspt = Bukkit.getServer().getAverageTickTime();
        List<Region> regions = new ArrayList<>();
        chunksByRegion.forEach((key, chunks) -> regions.add(
            new Region(key.substring(0, key.indexOf('/')), (int) chunks.stream().distinct().count(), chunks.size(), tps, mspt)));
        return regions;
    }
}
