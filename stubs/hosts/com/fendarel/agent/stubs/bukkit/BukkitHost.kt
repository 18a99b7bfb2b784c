// Stand-in for a Bukkit/Paper server: loads one plug-in, runs its bootstrapper, enables it, and feeds it console commands, fake players and other plug-ins' enables.
package com.fendarel.agent.stubs.bukkit

import com.fendarel.agent.stubs.luckperms.LuckPermsStandIn
import io.papermc.paper.plugin.bootstrap.BootstrapContext
import io.papermc.paper.plugin.bootstrap.PluginBootstrap
import java.io.File
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.TextComponent
import net.kyori.adventure.text.TranslatableComponent
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.core.config.Configurator
import org.bukkit.BanList
import org.bukkit.Bukkit
import org.bukkit.OfflinePlayer
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.SimpleCommandMap
import org.bukkit.entity.Player
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.PluginDescriptionFile
import org.bukkit.plugin.SimplePluginManager
import org.bukkit.plugin.SimpleServicesManager
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.MainThreadScheduler

/**
 * One server in this JVM: [start] loads the plug-in named by `paper-plugin.yml` or `plugin.yml` on the class path,
 * [stop] disables it. Plug-in calls, events and commands run on the scheduler's "Server thread", as on a server;
 * the methods here wait for them, so a test reads their effects as soon as they return.
 */
class BukkitHost : Server {
    /** Every line sent to the console sender, in order. */
    val consoleOutput: MutableList<String> = CopyOnWriteArrayList()
    val stopped = CountDownLatch(1)
    val bans = NameBanList()

    private val scheduler = MainThreadScheduler()
    private val commandMap = SimpleCommandMap()
    private val pluginManager = SimplePluginManager(this)
    private val servicesManager = SimpleServicesManager()
    private val players = ConcurrentHashMap<UUID, FakePlayer>()
    private val offlinePlayers = ConcurrentHashMap<UUID, FakePlayer>()
    private val worlds = listOf(FakeWorld("world"), FakeWorld("world_nether"))
    private val tickClock = TickClock(scheduler)
    private lateinit var pluginsFolder: File
    lateinit var plugin: JavaPlugin
        private set

    private val console = object : ConsoleCommandSender {
        override fun getName() = "CONSOLE"
        override fun sendMessage(message: String) {
            consoleOutput += message
            println(message)
        }
        override fun sendMessage(message: Component) = sendMessage(plainText(message))
        override fun hasPermission(permission: String) = true
        override fun isOp() = true
    }

    /** Bootstraps, constructs, loads and enables the plug-in, with [dataFolder] as its data folder. */
    fun start(dataFolder: File) {
        // A server's console shows the plug-in's INFO and up, which it logs through Log4j as Paper does.
        Configurator.setRootLevel(Level.INFO)
        Bukkit.setServer(this)
        pluginsFolder = dataFolder.absoluteFile.parentFile
        // Paper reads paper-plugin.yml before plugin.yml; only the former names a bootstrapper.
        val paper = descriptor("paper-plugin.yml")
        val keys = paper ?: descriptor("plugin.yml")
        val bootstrapper = if (keys == null) DEFAULT_BOOTSTRAPPER else paper?.get("bootstrapper")
        bootstrapper?.let { (Class.forName(it).getDeclaredConstructor().newInstance() as PluginBootstrap).bootstrap(object : BootstrapContext {}) }
        val description = PluginDescriptionFile(keys?.get("name") ?: "FendaRel", keys?.get("version") ?: "dev", keys?.get("main") ?: DEFAULT_MAIN)
        plugin = Class.forName(description.main).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.init(this, description, dataFolder)
        pluginManager.addPlugin(plugin)
        onMainThread {
            plugin.onLoad()
            pluginManager.enablePlugin(plugin)
        }
        // Ticks are counted from here, so the time spent loading is not read as a lagging server.
        tickClock.start()
    }

    /** Disables every plug-in, last enabled first, then stops the server thread. Runs once. */
    fun stop() {
        if (stopped.count == 0L) return
        onMainThread { pluginManager.plugins.reversed().forEach(pluginManager::disablePlugin) }
        tickClock.stop()
        scheduler.shutdown()
        Bukkit.setServer(null)
        stopped.countDown()
    }

    /** A console command line, without a leading slash. */
    fun command(line: String) = onMainThread { dispatchCommand(console, line) }

    fun commandAs(name: String, line: String) = onMainThread { dispatchCommand(player(name), line) }

    fun join(name: String, admin: Boolean = false): FakePlayer = onMainThread {
        check(!bans.isBanned(name)) { "$name is banned from this server" }
        val player = FakePlayer(this, name, worlds.first(), admin)
        players[player.uniqueId] = player
        println("$name joined the game")
        pluginManager.callEvent(PlayerJoinEvent(player))
        player
    }

    fun leave(name: String, reason: PlayerQuitEvent.QuitReason = PlayerQuitEvent.QuitReason.DISCONNECTED) = onMainThread {
        val player = player(name)
        // The player is still online while the quit event runs, as on a server.
        pluginManager.callEvent(PlayerQuitEvent(player, reason))
        players.remove(player.uniqueId)
        offlinePlayers[player.uniqueId] = player
        println("$name left the game")
    }

    /**
     * Loads and enables a plug-in of that name, so the plug-in sees its PluginEnableEvent: the stand-in of an
     * integrated plug-in ([standIn], IntegrationStandIns.kt) or else an empty one.
     */
    fun enable(pluginName: String) = onMainThread {
        val other = pluginManager.getPlugin(pluginName) ?: standIn(pluginName).also {
            it.init(this, PluginDescriptionFile(pluginName, "1.0", it.javaClass.name), File(pluginsFolder, pluginName))
            pluginManager.addPlugin(it)
        }
        pluginManager.enablePlugin(other)
    }

    /** The stand-in of a plug-in the agent integrates with, or an empty plug-in. */
    private fun standIn(pluginName: String): JavaPlugin = when (pluginName) {
        "LuckPerms" -> object : JavaPlugin() {
            override fun onEnable() = LuckPermsStandIn.register()
            override fun onDisable() = LuckPermsStandIn.unregister()
        }
        else -> INTEGRATION_STAND_INS[pluginName]?.invoke() ?: object : JavaPlugin() {}
    }

    fun player(name: String): FakePlayer =
        players.values.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: throw IllegalArgumentException("$name is not online")

    /** One line typed on the console; false once the server should stop. */
    fun input(line: String): Boolean {
        val words = line.trim().split(Regex("\\s+"))
        try {
            when (words[0]) {
                "" -> {}
                "stop" -> return false
                "join" -> join(words[1], words.getOrNull(2) == "admin")
                "leave" -> leave(words[1])
                "as" -> commandAs(words[1], line.trim().split(Regex("\\s+"), 3).getOrElse(2) { "" }.removePrefix("/"))
                "enable" -> enable(words[1])
                else -> command(line.trim().removePrefix("/"))
            }
        } catch (e: Exception) {
            System.err.println("[host] $line: $e")
        }
        return true
    }

    override fun getName() = "Paper"
    override fun getVersion() = "$MINECRAFT_VERSION-stand-in (MC: $MINECRAFT_VERSION)"
    override fun getPluginManager() = pluginManager
    override fun getScheduler() = scheduler
    override fun getCommandMap() = commandMap
    override fun getConsoleSender(): ConsoleCommandSender = console

    /** As a server does, an unknown command is answered to the sender. */
    override fun dispatchCommand(sender: CommandSender, commandLine: String): Boolean {
        if (commandMap.dispatch(sender, commandLine)) return true
        sender.sendMessage("Unknown command. Type \"/help\" for help.")
        return false
    }

    override fun getOnlinePlayers(): Collection<Player> = players.values.toList()
    override fun getPlayer(id: UUID): Player? = players[id]
    override fun getOfflinePlayer(id: UUID): OfflinePlayer = players[id] ?: offlinePlayers[id] ?: object : OfflinePlayer {
        override fun getUniqueId() = id
        override fun getName(): String? = null
        override fun isOp() = false
        override fun isOnline() = false
        override fun isBanned() = false
        override fun getFirstPlayed() = 0L
    }
    override fun getPlayerExact(name: String): Player? = players.values.firstOrNull { it.name.equals(name, ignoreCase = true) }

    @Suppress("UNCHECKED_CAST")
    override fun <T : BanList<*>> getBanList(type: BanList.Type): T = bans as T
    override fun isPrimaryThread() = scheduler.isMainThread
    override fun getWorlds(): List<World> = worlds
    override fun getWorld(name: String): World? = worlds.firstOrNull { it.name == name }
    override fun getTPS() = tickClock.ticksPerSecond()
    override fun getAverageTickTime() = tickClock.averageTickMillis()
    override fun getUpdateFolderFile() = File(pluginsFolder, "update")
    override fun getServicesManager() = servicesManager

    // Called from plug-in code, possibly on the server thread, which stop() waits on.
    override fun shutdown() {
        Thread(::stop, "Server shutdown").start()
    }

    internal fun isOnline(player: FakePlayer) = players.containsKey(player.uniqueId)

    private fun <T> onMainThread(work: () -> T): T {
        if (scheduler.isMainThread) return work()
        try {
            return CompletableFuture.supplyAsync(work, scheduler).get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    /** The top-level `key: value` lines of a descriptor on the class path, or null without one. */
    private fun descriptor(resource: String): Map<String, String>? =
        javaClass.classLoader.getResource(resource)?.readText()?.lines()
            ?.mapNotNull { Regex("""^(\w+):\s*["']?(.*?)["']?\s*$""").find(it)?.destructured }
            ?.filter { (_, value) -> value.isNotEmpty() }
            ?.associate { (key, value) -> key to value }

    companion object {
        const val DEFAULT_MAIN = "com.fendarel.agent.bukkit.FendaRelBukkit"
        const val DEFAULT_BOOTSTRAPPER = "com.fendarel.agent.bukkit.FendaRelBukkitBootstrap"
        const val MINECRAFT_VERSION = "1.21.4"

        /** `BukkitHost <dataFolder>`: console lines from stdin until `stop` or end of input. */
        @JvmStatic
        fun main(args: Array<String>) {
            val host = BukkitHost()
            host.start(File(args.getOrElse(0) { "plugins/FendaRel" }))
            Thread({
                while (true) {
                    val line = readlnOrNull() ?: break
                    if (!host.input(line)) break
                }
                host.stop()
            }, "Console reader").apply { isDaemon = true }.start()
            host.stopped.await()
            exitProcess(0)
        }
    }
}

/** A component's text as a console shows it without colours; the Velocity host stand-in uses it too. */
internal fun plainText(component: Component): String = buildString {
    when (component) {
        is TextComponent -> append(component.content())
        is TranslatableComponent -> append(component.key())
    }
    component.children().forEach { append(plainText(it)) }
}

/** Counts the ticks the server thread actually runs, one due every 50 ms, for Paper's TPS and tick time. */
private class TickClock(private val scheduler: MainThreadScheduler) {
    private val clock = Executors.newSingleThreadScheduledExecutor { Thread(it, "Server tick clock").apply { isDaemon = true } }
    private val tickTimes = ArrayDeque<Long>()
    private val lateness = ArrayDeque<Long>()
    private var startedAt = 0L

    fun start() {
        startedAt = System.nanoTime()
        clock.scheduleAtFixedRate({
            val due = System.nanoTime()
            scheduler.execute { record(due, System.nanoTime()) }
        }, 0, MainThreadScheduler.TICK_MILLIS, TimeUnit.MILLISECONDS)
    }

    fun stop() = clock.shutdownNow()

    @Synchronized
    private fun record(due: Long, ran: Long) {
        tickTimes.addLast(ran)
        lateness.addLast(ran - due)
        while (ran - tickTimes.first() > TimeUnit.MINUTES.toNanos(15)) tickTimes.removeFirst()
        while (lateness.size > 100) lateness.removeFirst()
    }

    /** Over the last 1, 5 and 15 minutes, or over the uptime while it is shorter; at most 20. */
    @Synchronized
    fun ticksPerSecond(): DoubleArray {
        val now = System.nanoTime()
        return longArrayOf(1, 5, 15).map { minutes ->
            val window = minOf(TimeUnit.MINUTES.toNanos(minutes), now - startedAt)
            if (window < TimeUnit.SECONDS.toNanos(1)) return@map 20.0
            minOf(20.0, tickTimes.count { now - it <= window } * 1e9 / window)
        }.toDoubleArray()
    }

    /** How late the server thread ran the last 100 ticks, on average: what a busy server thread adds to a tick. */
    @Synchronized
    fun averageTickMillis() = if (lateness.isEmpty()) 0.0 else lateness.average() / 1e6
}
