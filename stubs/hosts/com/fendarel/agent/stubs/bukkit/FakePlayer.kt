// Stand-in for a Bukkit/Paper server's online player and worlds: what BukkitHost puts in the game for `join <name>`.
package com.fendarel.agent.stubs.bukkit

import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Statistic
import org.bukkit.World
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory
import org.bukkit.profile.PlayerProfile
import org.bukkit.profile.PlayerTextures

/** An offline-mode player (its UUID comes from its name, as on an offline server) standing at the world's spawn. */
class FakePlayer(private val host: BukkitHost, private val name: String, private var world: World, admin: Boolean) : Player {
    private val uuid = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    private val joinedAt = System.currentTimeMillis()
    private var location = Location(world, 0.5, 64.0, 0.5)
    private var health = 20.0
    private var foodLevel = 20
    private var saturation = 5f
    private val inventory = FakeInventory(name)

    /** Every message the player was sent, in order. */
    val messages: MutableList<String> = CopyOnWriteArrayList()

    /** What [hasPermission] grants besides operator status; `join <name> admin` makes an operator. */
    val permissions: MutableSet<String> = mutableSetOf()
    var operator = admin

    override fun getUniqueId() = uuid
    override fun getName() = name
    override fun getDisplayName() = name
    override fun isOp() = operator
    override fun hasPermission(permission: String) = operator || permission in permissions
    override fun isOnline() = host.isOnline(this)
    override fun isBanned() = host.bans.isBanned(name)
    override fun getFirstPlayed() = joinedAt

    override fun sendMessage(message: String) {
        messages += message
        println("[to $name] $message")
    }

    override fun sendMessage(message: Component) = sendMessage(plainText(message))

    override fun getHealth() = health
    /**
     * Takes any value here, unlike Bukkit, which throws IllegalArgumentException for health below
     * zero or above the maximum.
     */
    override fun setHealth(health: Double) { this.health = health }
    override fun getMaxHealth() = 20.0
    override fun getFoodLevel() = foodLevel
    override fun setFoodLevel(foodLevel: Int) { this.foodLevel = foodLevel }
    override fun getSaturation() = saturation
    override fun setSaturation(saturation: Float) { this.saturation = saturation }
    override fun getWorld() = world
    override fun getLocation() = location

    /**
     * Always moves the player and returns true here, without the PlayerTeleportEvent that Bukkit
     * fires and a plug-in may cancel.
     */
    override fun teleport(location: Location): Boolean {
        this.location = location
        world = location.world
        return true
    }

    /**
     * Fixed at survival here, and ping below at 42, where Bukkit reports the player's current game
     * mode and measured latency.
     */
    override fun getGameMode() = GameMode.SURVIVAL
    override fun getPing() = 42
    override fun getPlayerProfile() = PlayerProfile { PlayerTextures { null } }
    override fun getStatistic(statistic: Statistic) = STATISTICS[statistic] ?: 0
    override fun getAddress() = InetSocketAddress("127.0.0.1", 50_000 + (uuid.hashCode() and 0x1fff))
    override fun getProtocolVersion() = 769

    override fun kick(message: Component) {
        sendMessage(message)
        host.leave(name, PlayerQuitEvent.QuitReason.KICKED)
    }

    override fun getInventory(): PlayerInventory = inventory

    private companion object {
        val STATISTICS = mapOf(
            Statistic.PLAY_ONE_MINUTE to 72_000,
            Statistic.DEATHS to 3,
            Statistic.MOB_KILLS to 41,
            Statistic.JUMP to 512,
            Statistic.WALK_ONE_CM to 183_400,
            Statistic.TIME_SINCE_DEATH to 24_000,
        )
    }
}

/** A player's slots (hotbar and storage 0-35, armour 36-39, off hand 40), empty at the first join. */
class FakeInventory(private val owner: String) : PlayerInventory {
    private val slots = arrayOfNulls<ItemStack>(41)

    override fun clear() {
        slots.fill(null)
        println("[host] cleared $owner's inventory")
    }

    override fun getSize() = slots.size
    override fun getItem(index: Int) = slots[index]
    override fun setItem(index: Int, item: ItemStack?) { slots[index] = item }
}

class FakeWorld(private val name: String) : World {
    override fun getName() = name
    override fun getPlayers(): List<Player> = Bukkit.getOnlinePlayers().filter { it.world === this }
}
