// Stand-ins for the plug-ins the agent integrates with on a Bukkit server (Vault with an economy, EssentialsX, Chunky,
// FactionsUUID): small working implementations of their APIs over in-memory data, enabled by `enable <name>`.
package com.fendarel.agent.stubs.bukkit

import com.earth2me.essentials.User
import com.earth2me.essentials.api.IJails
import com.earth2me.essentials.api.IWarps
import dev.kitteh.factions.Board
import dev.kitteh.factions.FLocation
import dev.kitteh.factions.FPlayer
import dev.kitteh.factions.FPlayers
import dev.kitteh.factions.Faction
import dev.kitteh.factions.Factions
import dev.kitteh.factions.FactionsInstances
import dev.kitteh.factions.permissible.Role
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import net.ess3.api.IEssentials
import net.ess3.api.events.AfkStatusChangeEvent
import net.essentialsx.api.v2.events.HomeModifyEvent
import net.milkbowl.vault.economy.Economy
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.plugin.ServicePriority
import org.bukkit.plugin.java.JavaPlugin
import org.popcraft.chunky.api.ChunkyAPI
import org.popcraft.chunky.api.event.task.GenerationCompleteEvent
import org.popcraft.chunky.api.event.task.GenerationProgressEvent

/** The plug-ins `enable <name>` loads by name; any other name loads an empty plug-in. */
internal val INTEGRATION_STAND_INS: Map<String, () -> JavaPlugin> = mapOf(
    "Vault" to ::VaultStandIn,
    "Essentials" to ::EssentialsStandIn,
    "Chunky" to ::ChunkyStandIn,
    "FactionsUUID" to ::FactionsStandIn,
)

/** Vault with an economy plug-in beside it: every player who has joined has an account, starting with 100 coins. */
class VaultStandIn : JavaPlugin() {
    val balances = ConcurrentHashMap<UUID, Double>()
    val economy = object : Economy {
        override fun getName() = "Stand-in economy"
        override fun currencyNamePlural() = "coins"
        override fun hasAccount(player: OfflinePlayer) = player.firstPlayed != 0L || balances.containsKey(player.uniqueId)
        override fun getBalance(player: OfflinePlayer) = balances[player.uniqueId] ?: 100.0
    }

    override fun onEnable() = server.servicesManager.register(Economy::class.java, economy, this, ServicePriority.Normal)
    override fun onDisable() = server.servicesManager.unregisterAll(this)
}

/** EssentialsX: a user for each player once online, two warps and a jail. */
class EssentialsStandIn : JavaPlugin(), IEssentials {
    private val users = ConcurrentHashMap<UUID, User>()

    override fun getUser(id: UUID): User? = users[id] ?: Bukkit.getPlayer(id)?.let { users.computeIfAbsent(id, ::User) }
    override fun getWarps() = IWarps { listOf("spawn", "shop") }
    override fun getJails() = IJails { listOf("jail") }

    /** As EssentialsX does, on the server thread: the event first, then the change. */
    fun setAfk(id: UUID, afk: Boolean) = change(id) { user ->
        server.pluginManager.callEvent(AfkStatusChangeEvent(user))
        user.isAfk = afk
    }

    fun setHome(id: UUID, home: String) = change(id) { user ->
        server.pluginManager.callEvent(HomeModifyEvent(user))
        user.homes += home
    }

    private fun change(id: UUID, change: (User) -> Unit) {
        val user = requireNotNull(getUser(id)) { "no user $id" }
        server.scheduler.runTask(this) { change(user) }
    }
}

/** Chunky: a task generates 16 chunks a tick and reports its progress every second and when it completes. */
class ChunkyStandIn : JavaPlugin(), ChunkyAPI {
    private class Task(val total: Long) {
        var chunks = 0L
        var paused = false
        var ticks = 0
    }

    private val tasks = ConcurrentHashMap<String, Task>()
    private val progressListeners = CopyOnWriteArrayList<Consumer<GenerationProgressEvent>>()
    private val completeListeners = CopyOnWriteArrayList<Consumer<GenerationCompleteEvent>>()

    override fun onEnable() {
        server.servicesManager.register(ChunkyAPI::class.java, this, this, ServicePriority.Normal)
        server.scheduler.runTaskTimer(this, ::tick, 1, 1)
    }

    override fun onDisable() = server.servicesManager.unregisterAll(this)
    override fun isRunning(world: String) = tasks[world]?.paused == false

    override fun startTask(world: String, shape: String, centerX: Double, centerZ: Double, radiusX: Double, radiusZ: Double, pattern: String): Boolean {
        if (shape !in SHAPES || tasks.containsKey(world)) return false
        val side = Math.ceil(radiusX / 8).toLong()
        // Every shape counts here as the full rectangle, unlike Chunky, which counts chunks by
        // shape: radii of 100 give ceil(12.5) = 13 and 13 × 13 = 169 chunks, even for a circle.
        tasks[world] = Task(maxOf(1, side * Math.ceil(radiusZ / 8).toLong()))
        return true
    }

    override fun pauseTask(world: String) = tasks[world]?.takeIf { !it.paused }?.apply { paused = true } != null
    override fun continueTask(world: String) = tasks[world]?.takeIf { it.paused }?.apply { paused = false } != null
    override fun cancelTask(world: String) = tasks.remove(world) != null
    override fun onGenerationProgress(listener: Consumer<GenerationProgressEvent>) { progressListeners += listener }
    override fun onGenerationComplete(listener: Consumer<GenerationCompleteEvent>) { completeListeners += listener }

    private fun tick() = tasks.forEach { (world, task) ->
        if (task.paused) return@forEach
        // A fixed 16 chunks each tick, unlike Chunky, whose pace depends on how fast the server
        // generates them.
        task.chunks = minOf(task.total, task.chunks + 16)
        val complete = task.chunks == task.total
        if (complete || ++task.ticks % 20 == 0) {
            val event = GenerationProgressEvent(world, task.chunks, complete, 100f * task.chunks / task.total, 0, 0, task.ticks / 20L, 320.0, 0, 0)
            progressListeners.forEach { it.accept(event) }
        }
        if (complete) {
            tasks.remove(world)
            completeListeners.forEach { it.accept(GenerationCompleteEvent(world)) }
        }
    }

    private companion object {
        val SHAPES = setOf("square", "circle", "rectangle", "ellipse", "diamond", "triangle", "pentagon", "hexagon", "star")
    }
}

/** FactionsUUID: players known once online, each with 10 power; one faction, "Founders", claiming two chunks at spawn. */
class FactionsStandIn : JavaPlugin(), FPlayers, Factions, Board {
    inner class StandInFaction(private val id: Int, private val tag: String) : Faction {
        val claims: MutableSet<FLocation> = ConcurrentHashMap.newKeySet()
        override fun id() = id
        override fun tag() = tag
        override fun isNormal() = id > 0
        override fun members() = players.values.filter { it.faction === this }.toSet<FPlayer>()
        override fun claimCount() = claims.size
        override fun power() = members().sumOf { it.power() }.toInt()
    }

    inner class StandInPlayer(private val id: UUID, private val name: String) : FPlayer {
        var faction = wilderness
        var role = Role.NORMAL
        override fun uniqueId() = id
        override fun name() = name
        override fun hasFaction() = faction.isNormal
        override fun faction() = faction
        override fun role() = role
        /**
         * Fixed at 10 for every player here, where FactionsUUID keeps a power that changes over
         * time.
         */
        override fun power() = 10.0
    }

    private val players = ConcurrentHashMap<UUID, StandInPlayer>()
    private val wilderness = StandInFaction(0, "Wilderness")
    val founders = StandInFaction(1, "Founders").apply { claims += listOf(FLocation("world", 0, 0), FLocation("world", 1, 0)) }

    override fun onEnable() {
        FactionsInstances.fPlayers = this
        FactionsInstances.factions = this
        FactionsInstances.board = this
    }

    override fun onDisable() {
        FactionsInstances.fPlayers = null
        FactionsInstances.factions = null
        FactionsInstances.board = null
    }

    override fun has(id: UUID) = players.containsKey(id) || Bukkit.getPlayer(id) != null
    override fun get(id: UUID): StandInPlayer = players.computeIfAbsent(id) { StandInPlayer(it, Bukkit.getPlayer(it)!!.name) }
    override fun get(id: Int) = all().firstOrNull { it.id() == id }
    override fun all() = listOf<Faction>(wilderness, founders)
    override fun factionAt(location: FLocation) = all().firstOrNull { location in (it as StandInFaction).claims } ?: wilderness

    fun join(id: UUID, faction: StandInFaction, role: Role) = get(id).let {
        it.faction = faction
        it.role = role
    }
}
