// Stand-in for a Velocity proxy: the proxy's part around one plug-in (Guice construction, events, commands, players, scheduler), nothing of its networking.
package com.fendarel.agent.stubs.velocity

import com.fendarel.agent.stubs.bukkit.plainText
import com.fendarel.agent.stubs.luckperms.LuckPermsStandIn
import com.google.gson.JsonParser
import com.google.inject.Guice
import com.google.inject.Module
import com.mojang.brigadier.context.StringRange
import com.mojang.brigadier.suggestion.Suggestion
import com.mojang.brigadier.suggestion.Suggestions
import com.velocitypowered.api.command.CommandManager
import com.velocitypowered.api.command.CommandSource
import com.velocitypowered.api.event.EventManager
import com.velocitypowered.api.event.PostOrder
import com.velocitypowered.api.event.ResultedEvent
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.command.CommandExecuteEvent
import com.velocitypowered.api.event.connection.DisconnectEvent
import com.velocitypowered.api.event.connection.LoginEvent
import com.velocitypowered.api.event.connection.PostLoginEvent
import com.velocitypowered.api.event.player.ServerConnectedEvent
import com.velocitypowered.api.event.player.ServerPostConnectEvent
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent
import com.velocitypowered.api.plugin.PluginContainer
import com.velocitypowered.api.plugin.PluginDescription
import com.velocitypowered.api.plugin.PluginManager
import com.velocitypowered.api.plugin.annotation.DataDirectory
import com.velocitypowered.api.proxy.ConsoleCommandSource
import com.velocitypowered.api.proxy.Player
import com.velocitypowered.api.proxy.ProxyServer
import com.velocitypowered.api.proxy.config.ProxyConfig
import com.velocitypowered.api.proxy.server.RegisteredServer
import com.velocitypowered.api.proxy.server.ServerInfo
import com.velocitypowered.api.scheduler.ScheduledTask
import com.velocitypowered.api.scheduler.Scheduler
import com.velocitypowered.api.util.ProxyVersion
import io.github.oshai.kotlinlogging.KotlinLogging
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.file.Files
import java.nio.file.Path
import java.util.Optional
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.BiFunction
import kotlin.concurrent.thread
import net.kyori.adventure.text.Component
import org.apache.logging.log4j.Level
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.core.config.Configurator

const val FENDAREL_VELOCITY_PLUGIN = "com.fendarel.agent.velocity.FendaRelVelocity"

/**
 * One proxy with one plug-in, usable from a test in the same JVM. [onShutdown] runs after the
 * proxy stopped because the plug-in asked it to (ProxyServer.shutdown), so the launcher can exit.
 */
class VelocityHost(private val onShutdown: () -> Unit = {}) : ProxyServer {
    private val logger = KotlinLogging.logger {}

    /** What the console and the players were sent, in order; player lines start with "[to name]". */
    val output: MutableList<String> = CopyOnWriteArrayList()

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val commands = ConcurrentHashMap<String, BiFunction<CommandSource, String, CompletableFuture<Boolean>>>()
    private val players = ConcurrentHashMap<UUID, FakePlayer>()
    private val executor = Executors.newScheduledThreadPool(2) { runnable ->
        Thread(runnable, "velocity-host-scheduler").apply { isDaemon = true }
    }
    private val stopped = AtomicBoolean()
    /** Other plug-ins loaded by [enable], by id. */
    private val others = ConcurrentHashMap<String, PluginContainer>()
    /** The plug-in instance the proxy built. */
    lateinit var plugin: Any
        private set
    private lateinit var container: PluginContainer

    /** The one backend server every player is sent to. */
    val lobby: RegisteredServer = object : RegisteredServer {
        private val info = ServerInfo("lobby")
        override fun getServerInfo() = info
        override fun getPlayersConnected(): Collection<Player> =
            players.values.filter { it.currentServer.isPresent }
    }

    /** Builds the plug-in with Guice, registers it as a listener and fires ProxyInitializeEvent. */
    fun start(dataDir: Path, pluginClass: String = FENDAREL_VELOCITY_PLUGIN) {
        // The proxy's console shows INFO and up; the plug-in's log collector hooks the same root logger.
        Configurator.setRootLevel(Level.INFO)
        val type = Class.forName(pluginClass)
        val injector = Guice.createInjector(Module { binder ->
            binder.bind(ProxyServer::class.java).toInstance(this)
            binder.bind(Path::class.java).annotatedWith(DataDirectory::class.java).toInstance(dataDir)
        })
        plugin = injector.getInstance(type)
        container = Container(type)
        eventManager.register(plugin, plugin)
        fire(ProxyInitializeEvent())
    }

    /** Runs a console command line; true when a command ran and succeeded. */
    fun command(line: String): Boolean = execute(console, line)

    fun execute(source: CommandSource, line: String): Boolean =
        commandManager.executeAsync(source, line).get(60, TimeUnit.SECONDS)

    /** Connects a player to the proxy and then to [lobby], firing the events a real join fires. */
    fun join(name: String, vararg permissions: String): FakePlayer {
        val player = FakePlayer(name, this)
        player.permissions.addAll(permissions)
        fire(LoginEvent(player, ResultedEvent.ComponentResult.allowed()))
        players[player.uniqueId] = player
        fire(PostLoginEvent(player))
        // As on a real proxy, the player's current server changes between these two events.
        fire(ServerConnectedEvent(player, lobby, null))
        player.server = lobby
        fire(ServerPostConnectEvent(player, null))
        return player
    }

    fun leave(name: String) {
        val player = player(name) ?: return
        players.remove(player.uniqueId)
        fire(DisconnectEvent(player))
    }

    fun player(name: String): FakePlayer? = players.values.firstOrNull { it.username.equals(name, true) }

    /**
     * Loads another plug-in of that name, for the plug-in to find when it next starts its integrations (a proxy
     * loads every plug-in before any initializes): LuckPerms is its stand-in, any other name is only listed.
     */
    fun enable(name: String) {
        others[name.lowercase()] = object : PluginContainer {
            private val description = object : PluginDescription {
                override fun getId() = name.lowercase()
                override fun getName() = Optional.of(name)
                override fun getVersion() = Optional.of("1.0")
                override fun getAuthors() = emptyList<String>()
                override fun getSource() = Optional.empty<Path>()
            }
            override fun getDescription() = description
        }
        if (name.equals("LuckPerms", true)) LuckPermsStandIn.register()
    }

    /** Fires ProxyShutdownEvent once and stops the scheduler. */
    fun stop() {
        if (!stopped.compareAndSet(false, true)) return
        fire(ProxyShutdownEvent())
        if (others.containsKey("luckperms")) LuckPermsStandIn.unregister()
        executor.shutdown()
        executor.awaitTermination(10, TimeUnit.SECONDS)
    }

    /** A console line as typed: join/leave/enable/as, or a console command. */
    fun handle(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        when (words[0]) {
            "" -> Unit
            // "admin" grants the plug-in's admin permission; any other word is taken as a permission.
            "join" -> join(words[1], *words.drop(2).map { if (it == "admin") "fendarel.admin" else it }.toTypedArray())
            "leave" -> leave(words[1])
            "enable" -> enable(words[1])
            "as" -> player(words[1])?.let { execute(it, words.drop(2).joinToString(" ")) }
                ?: console.sendMessage(Component.text("No player ${words[1]}"))
            else -> command(line.trim())
        }
    }

    /** Calls the @Subscribe methods taking this event's type, in PostOrder, on the caller's thread. */
    fun fire(event: Any) {
        listeners.filter { it.method.parameterTypes[0].isInstance(event) }.sortedBy { it.order }.forEach {
            try {
                it.method.invoke(it.listener, event)
            } catch (e: InvocationTargetException) {
                logger.error(e.cause) { "Listener ${it.method} failed on ${event.javaClass.simpleName}" }
            }
        }
    }

    private class Listener(val listener: Any, val method: Method, val order: PostOrder)

    private val console = object : ConsoleCommandSource {
        private val log = LogManager.getLogger("console")
        override fun hasPermission(permission: String) = true
        override fun sendMessage(message: Component) {
            val text = plainText(message)
            output += text
            log.info(text)
        }
    }

    private val events = object : EventManager {
        override fun register(plugin: Any, listener: Any) {
            listener.javaClass.methods.filter { it.isAnnotationPresent(Subscribe::class.java) && it.parameterCount == 1 }
                .forEach { listeners += Listener(listener, it, it.getAnnotation(Subscribe::class.java).order) }
        }

        override fun unregisterListener(plugin: Any, listener: Any) {
            listeners.removeIf { it.listener === listener }
        }
    }

    private val commandsManager = object : CommandManager {
        override fun register(alias: String, command: BiFunction<CommandSource, String, CompletableFuture<Boolean>>) {
            commands[alias.lowercase()] = command
        }

        override fun executeAsync(source: CommandSource, cmdLine: String): CompletableFuture<Boolean> {
            val line = cmdLine.trim().removePrefix("/")
            fire(CommandExecuteEvent(source, line))
            val command = commands[line.substringBefore(' ').lowercase()]
            if (command == null) {
                source.sendMessage(Component.text("Unknown command."))
                return CompletableFuture.completedFuture(false)
            }
            return try {
                command.apply(source, line)
            } catch (e: RuntimeException) {
                CompletableFuture.failedFuture(e)
            }
        }

        // Only root commands complete: their handlers are opaque to the proxy past the first word.
        override fun offerBrigadierSuggestions(source: CommandSource, cmdLine: String): CompletableFuture<Suggestions> {
            val suggestions = if (' ' in cmdLine) emptyList() else
                commands.keys.filter { it.startsWith(cmdLine.lowercase()) }.sorted().map { Suggestion(it, null) }
            val start = if (' ' in cmdLine) cmdLine.length else 0
            return CompletableFuture.completedFuture(Suggestions(StringRange(start, cmdLine.length), suggestions))
        }
    }

    private val tasks = object : Scheduler {
        override fun buildTask(plugin: Any, runnable: Runnable) = Scheduler.TaskBuilder {
            val future = executor.submit(runnable)
            object : ScheduledTask {
                override fun toString() = "ScheduledTask(done=${future.isDone})"
            }
        }
    }

    private val plugins = object : PluginManager {
        override fun ensurePluginContainer(plugin: Any): PluginContainer {
            require(plugin === this@VelocityHost.plugin) { "$plugin is not a loaded plug-in" }
            return container
        }

        override fun getPlugin(id: String): Optional<PluginContainer> =
            Optional.ofNullable(container.takeIf { it.description.id == id } ?: others[id])

        override fun getPlugins(): Collection<PluginContainer> = listOf(container) + others.values
    }

    /** The plug-in's description, read from the velocity-plugin.json beside its class, as a proxy reads it from the jar. */
    private class Container(type: Class<*>) : PluginContainer {
        private val json = type.classLoader.getResourceAsStream("velocity-plugin.json")
            .let { requireNotNull(it) { "No velocity-plugin.json beside $type" } }
            .reader().use { JsonParser.parseReader(it).asJsonObject }
        private val jar = Path.of(type.protectionDomain.codeSource.location.toURI()).takeIf(Files::isRegularFile)
        private val description = object : PluginDescription {
            override fun getId(): String = json["id"].asString
            override fun getName() = Optional.ofNullable(json["name"]?.asString)
            override fun getVersion() = Optional.ofNullable(json["version"]?.asString)
            override fun getAuthors() = json["authors"]?.asJsonArray?.map { it.asString }.orEmpty()
            override fun getSource() = Optional.ofNullable(jar)
        }

        override fun getDescription() = description
    }

    override fun getPlayer(uuid: UUID): Optional<Player> = Optional.ofNullable(players[uuid])
    override fun getAllPlayers(): Collection<Player> = players.values.toList()
    override fun getPlayerCount() = players.size
    override fun getAllServers(): Collection<RegisteredServer> = listOf(lobby)
    override fun getConsoleCommandSource(): ConsoleCommandSource = console
    override fun getCommandManager(): CommandManager = commandsManager
    override fun getEventManager(): EventManager = events
    override fun getPluginManager(): PluginManager = plugins
    override fun getScheduler(): Scheduler = tasks
    override fun getConfiguration(): ProxyConfig = ProxyConfig { 500 }
    override fun getVersion() = ProxyVersion("3.4.0-stand-in")

    override fun shutdown() {
        // Off the caller's thread: the caller may be a scheduler task, which stop() waits for.
        thread(name = "velocity-host-shutdown") {
            stop()
            onShutdown()
        }
    }
}
