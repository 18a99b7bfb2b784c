// Stand-in for a BungeeCord proxy: the ProxyServer a plug-in sees, with a console, loggers, a scheduler and the
// served plug-in manager; no players, no backend servers, no network. Other members throw with their name.
package com.fendarel.agent.stubs.bungee

import java.io.File
import java.net.InetSocketAddress
import java.net.SocketAddress
import java.text.MessageFormat
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import java.util.logging.SimpleFormatter
import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.ProxyConfig
import net.md_5.bungee.api.ProxyServer
import net.md_5.bungee.api.ReconnectHandler
import net.md_5.bungee.api.Title
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.api.config.ConfigurationAdapter
import net.md_5.bungee.api.config.ServerInfo
import net.md_5.bungee.api.connection.ProxiedPlayer
import net.md_5.bungee.api.plugin.Plugin
import net.md_5.bungee.api.plugin.PluginManager
import net.md_5.bungee.api.scheduler.ScheduledTask
import net.md_5.bungee.api.scheduler.TaskScheduler

private fun unsupported(member: String): Nothing =
    throw UnsupportedOperationException("$member is not stood in by the BungeeCord host")

class HostProxyServer(
    private val pluginsFolder: File,
    private val output: MutableList<String>,
    private val onStop: () -> Unit,
) : ProxyServer() {
    private val logger = object : Logger("BungeeCord", null) {}.apply {
        useParentHandlers = false
        addHandler(object : Handler() {
            private val formatter = SimpleFormatter()

            override fun publish(record: LogRecord) {
                val thrown = record.thrown?.let { ": $it" } ?: ""
                print("[${record.level}] ${formatter.formatMessage(record)}$thrown")
                record.thrown?.printStackTrace(System.out)
            }

            override fun flush() {}

            override fun close() {}
        })
    }
    private val console = HostConsole()
    private val scheduler = HostTaskScheduler()
    private val pluginManager = PluginManager(this)

    // The proxy's default config.yml does not log commands.
    private val config = java.lang.reflect.Proxy.newProxyInstance(
        ProxyConfig::class.java.classLoader, arrayOf(ProxyConfig::class.java),
    ) { _, method, _ -> if (method.name == "isLogCommands") false else unsupported("ProxyConfig.${method.name}") }
        as ProxyConfig

    private fun print(line: String) {
        println(line)
        output += line
    }

    override fun getName() = "BungeeCord"

    override fun getVersion() = "1.21-R0.4 (host stand-in)"

    // Uses the key itself as the MessageFormat pattern here, where BungeeCord first looks the key
    // up in its messages bundle.
    override fun getTranslation(name: String, vararg args: Any?): String = MessageFormat.format(name, *args)

    override fun getLogger(): Logger = logger

    // No player is ever connected here, so this and the lookups down to getServerInfo give empty
    // or null results, where the proxy reports its connected players and configured servers.
    override fun getPlayers(): Collection<ProxiedPlayer> = emptyList()

    override fun getPlayer(name: String): ProxiedPlayer? = null

    override fun getPlayer(uuid: UUID): ProxiedPlayer? = null

    override fun getOnlineCount() = 0

    override fun matchPlayer(partialName: String): Collection<ProxiedPlayer> = emptyList()

    override fun getServers(): Map<String, ServerInfo> = emptyMap()

    override fun getServerInfo(name: String): ServerInfo? = null

    override fun getPluginManager() = pluginManager

    override fun getConsole(): CommandSender = console

    override fun getPluginsFolder() = pluginsFolder

    override fun getScheduler() = scheduler

    override fun getDisabledCommands(): Collection<String> = emptyList()

    override fun getConfig() = config

    override fun stop() = onStop()

    // The reason is ignored and only the host's stop callback runs, where the proxy disconnects
    // players with that reason and shuts down.
    override fun stop(reason: String) = onStop()

    override fun getConfigurationAdapter(): ConfigurationAdapter = unsupported("getConfigurationAdapter")

    override fun setConfigurationAdapter(adapter: ConfigurationAdapter) = unsupported("setConfigurationAdapter")

    override fun getReconnectHandler(): ReconnectHandler = unsupported("getReconnectHandler")

    override fun setReconnectHandler(handler: ReconnectHandler) = unsupported("setReconnectHandler")

    override fun registerChannel(channel: String) = unsupported("registerChannel")

    override fun unregisterChannel(channel: String) = unsupported("unregisterChannel")

    override fun getChannels(): Collection<String> = unsupported("getChannels")

    override fun getGameVersion(): String = unsupported("getGameVersion")

    override fun getProtocolVersion(): Int = unsupported("getProtocolVersion")

    override fun constructServerInfo(name: String, address: InetSocketAddress, motd: String, restricted: Boolean):
        ServerInfo = unsupported("constructServerInfo")

    override fun constructServerInfo(name: String, address: SocketAddress, motd: String, restricted: Boolean):
        ServerInfo = unsupported("constructServerInfo")

    // Throws here, as do the other broadcast overloads, where the proxy sends the message to the
    // console and every connected player.
    override fun broadcast(message: String) = unsupported("broadcast")

    override fun broadcast(vararg message: BaseComponent) = unsupported("broadcast")

    override fun broadcast(message: BaseComponent) = unsupported("broadcast")

    override fun createTitle(): Title = unsupported("createTitle")

    override fun unsafe(): ProxyServer.Unsafe = unsupported("unsafe")

    /** The proxy's console: every permission, and what it is sent goes to stdout and [output] without colours. */
    private inner class HostConsole : CommandSender {
        override fun getName() = "CONSOLE"

        override fun sendMessage(message: String) = print(ChatColor.stripColor(message))

        override fun sendMessages(vararg messages: String) = messages.forEach(::sendMessage)

        override fun sendMessage(vararg message: BaseComponent) = print(BaseComponent.toPlainText(*message))

        override fun sendMessage(message: BaseComponent) = print(message.toPlainText())

        override fun hasPermission(permission: String) = true

        override fun getGroups(): Collection<String> = emptyList()

        override fun getPermissions(): Collection<String> = emptyList()

        override fun addGroups(vararg groups: String) = unsupported("CommandSender.addGroups")

        override fun removeGroups(vararg groups: String) = unsupported("CommandSender.removeGroups")

        override fun setPermission(permission: String, value: Boolean) = unsupported("CommandSender.setPermission")
    }
}

/** The proxy's scheduler over a ScheduledExecutorService; the host shuts it down after the plug-in is disabled. */
class HostTaskScheduler : TaskScheduler {
    private val executor = Executors.newScheduledThreadPool(4) {
        Thread(it, "BungeeCord Scheduler").apply { isDaemon = true }
    }
    private val ids = AtomicInteger()
    private val tasks = ConcurrentHashMap<Int, Task>()

    private inner class Task(private val id: Int, private val owner: Plugin, private val task: Runnable) :
        ScheduledTask {
        @Volatile
        var future: Future<*>? = null

        override fun getId() = id

        override fun getOwner() = owner

        override fun getTask() = task

        override fun cancel() {
            tasks.remove(id)
            future?.cancel(false)
        }
    }

    private fun start(owner: Plugin, task: Runnable, periodic: Boolean, submit: (Runnable) -> Future<*>):
        ScheduledTask {
        val scheduled = Task(ids.incrementAndGet(), owner, task)
        tasks[scheduled.id] = scheduled
        scheduled.future = submit(
            Runnable {
                try {
                    task.run()
                } catch (e: Throwable) {
                    owner.logger.log(Level.SEVERE, "Task ${scheduled.id} failed", e)
                } finally {
                    if (!periodic) tasks.remove(scheduled.id)
                }
            },
        )
        return scheduled
    }

    override fun runAsync(owner: Plugin, task: Runnable) = start(owner, task, false) { executor.submit(it) }

    override fun schedule(owner: Plugin, task: Runnable, delay: Long, unit: TimeUnit) =
        start(owner, task, false) { executor.schedule(it, delay, unit) }

    override fun schedule(owner: Plugin, task: Runnable, delay: Long, period: Long, unit: TimeUnit) =
        start(owner, task, true) { executor.scheduleAtFixedRate(it, delay, period, unit) }

    override fun cancel(id: Int) {
        tasks[id]?.cancel()
    }

    override fun cancel(task: ScheduledTask) = task.cancel()

    override fun cancel(owner: Plugin): Int {
        val owned = tasks.values.filter { it.owner === owner }
        owned.forEach { it.cancel() }
        return owned.size
    }

    override fun unsafe(): TaskScheduler.Unsafe = unsupported("TaskScheduler.unsafe")

    fun shutdown() {
        executor.shutdownNow()
    }
}
