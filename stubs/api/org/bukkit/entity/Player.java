// Stand-in for the Bukkit/Paper API's org.bukkit.entity.Player: an online player, implemented by the host.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.profile.PlayerProfile;

public interface Player extends OfflinePlayer, CommandSender {
    @Override
    String getName();

    @Override
    boolean isOp();

    String getDisplayName();

    double getHealth();

    void setHealth(double health);

    /** The health a heal restores. */
    double getMaxHealth();

    int getFoodLevel();

    void setFoodLevel(int foodLevel);

    float getSaturation();

    void setSaturation(float saturation);

    World getWorld();

    Location getLocation();

    boolean teleport(Location location);

    GameMode getGameMode();

    int getPing();

    PlayerProfile getPlayerProfile();

    int getStatistic(Statistic statistic);

    InetSocketAddress getAddress();

    /** Paper: the protocol version of the player's client. */
    int getProtocolVersion();

    /** Paper: disconnects the player with the message shown to them. */
    void kick(Component message);

    PlayerInventory getInventory();
}
