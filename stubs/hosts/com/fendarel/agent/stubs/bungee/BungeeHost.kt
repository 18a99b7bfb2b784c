// Stand-in for a BungeeCord proxy: loads the plug-in named by bungee.yml the way the proxy does, runs console commands
// through the proxy's plug-in manager and disables the plug-in at the end. Nothing else of a proxy is there.
package com.fendarel.agent.stubs.bungee

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.logging.Level
import kotlin.system.exitProcess
import net.md_5.bungee.api.ProxyServer
import net.md_5.bungee.api.plugin.Plugin
import net.md_5.bungee.api.plugin.PluginDescription
import org.apache.logging.log4j.core.LogEvent
import org.apache.logging.log4j.core.LoggerContext
import org.apache.logging.log4j.core.appender.AbstractAppender
import org.apache.logging.log4j.core.appender.ConsoleAppender
import org.apache.logging.log4j.core.config.Configurator
import org.apache.logging.log4j.core.config.Property
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.Constructor

/**
 * [output] holds, in order, every line the console was sent and every record the proxy's loggers wrote. The plug-in's
 * data folder is `<dataDir>/plugins/<name>`, as in a proxy started in dataDir. Commands that answer asynchronously
 * (cloud's async coordinator) return before their answer: a caller waits for it in [output].
 */
class BungeeHost(private val onStopped: () -> Unit = {}) {
    val output: MutableList<String> = CopyOnWriteArrayList()
    lateinit var proxy: HostProxyServer
        private set
    lateinit var plugin: Plugin
        private set
    private val stopped = AtomicBoolean()
    private var log4jConsoles = emptyList<ConsoleAppender>()

    // A proxy hands the plug-in's slf4j logging to java.util.logging; on this class path slf4j reaches Log4j, so its
    // records are handed on to the proxy's logger from there.
    private val slf4jRecords = object : AbstractAppender("bungee-host", null, null, true, Property.EMPTY_ARRAY) {
        override fun append(event: LogEvent) {
            val level = when {
                event.level.isMoreSpecificThan(org.apache.logging.log4j.Level.ERROR) -> Level.SEVERE
                event.level.isMoreSpecificThan(org.apache.logging.log4j.Level.WARN) -> Level.WARNING
                else -> Level.INFO
            }
            proxy.logger.log(level, event.message.formattedMessage, event.thrown)
        }
    }

    fun start(dataDir: File): Plugin {
        proxy = HostProxyServer(File(dataDir, "plugins"), output, ::stop)
        // BungeeCord allows one proxy a JVM; a test may start several hosts one after another.
        ProxyServer::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ProxyServer.setInstance(proxy)
        proxy.pluginsFolder.mkdirs()
        slf4jRecords.start()
        Configurator.setRootLevel(org.apache.logging.log4j.Level.INFO)
        // The proxy's logger is its only console: Log4j's default console would print each record a second time.
        val root = LoggerContext.getContext(false).rootLogger
        log4jConsoles = root.appenders.values.filterIsInstance<ConsoleAppender>()
        log4jConsoles.forEach(root::removeAppender)
        root.addAppender(slf4jRecords)
        val description = readDescription()
        description.file = File(proxy.pluginsFolder, "${description.name}.jar")
        // Plugin() accepts only the proxy's jar class loader, which cannot load a class that is already on the class
        // path. The served API's initialization constructor is meant for that case; init() then sets what the
        // loader would have set (proxy, description, file, logger).
        plugin = Class.forName(description.main)
            .getDeclaredConstructor(ProxyServer::class.java, PluginDescription::class.java)
            .apply { isAccessible = true }
            .newInstance(proxy, description) as Plugin
        Plugin::class.java.getDeclaredMethod("init", ProxyServer::class.java, PluginDescription::class.java)
            .apply { isAccessible = true }
            .invoke(plugin, proxy, description)
        // As the proxy does, a plug-in that fails to start is logged and the console stays up.
        try {
            plugin.onLoad()
            plugin.onEnable()
            proxy.logger.info("Enabled plugin ${description.name} version ${description.version}")
        } catch (e: Throwable) {
            proxy.logger.log(Level.SEVERE, "Exception encountered when loading plugin: ${description.name}", e)
        }
        return plugin
    }

    /** Runs [line] as the console; false when no command has its name. */
    fun command(line: String): Boolean {
        val found = proxy.pluginManager.dispatchCommand(proxy.console, line)
        if (!found) {
            proxy.console.sendMessage("Command not found")
        }
        return found
    }

    /** Disables the plug-in once, whether the console or the plug-in (ProxyServer.stop) asks. */
    fun stop() {
        if (!stopped.compareAndSet(false, true)) {
            return
        }
        try {
            plugin.onDisable()
        } catch (e: Throwable) {
            proxy.logger.log(Level.SEVERE, "Exception disabling plugin ${plugin.description.name}", e)
        }
        proxy.scheduler.shutdown()
        LoggerContext.getContext(false).rootLogger.apply {
            removeAppender(slf4jRecords)
            log4jConsoles.forEach(::addAppender)
        }
        onStopped()
    }

    private fun readDescription(): PluginDescription {
        val stream = javaClass.classLoader.getResourceAsStream("bungee.yml")
            ?: error("No bungee.yml on the class path")
        // As the proxy reads it: keys PluginDescription lacks are skipped.
        val constructor = Constructor(LoaderOptions())
        constructor.propertyUtils = constructor.propertyUtils.apply { isSkipMissingProperties = true }
        return stream.use { Yaml(constructor).loadAs(it, PluginDescription::class.java) }
    }

    companion object {
        /** `BungeeHost <dataDir>`: each stdin line is a console command; `stop`, `end` or EOF disables and exits. */
        @JvmStatic
        fun main(args: Array<String>) {
            val dataDir = args.singleOrNull() ?: error("Usage: BungeeHost <dataDir>")
            val host = BungeeHost(onStopped = { exitProcess(0) })
            host.start(File(dataDir))
            while (true) {
                val line = readlnOrNull()?.trim() ?: break
                when (line) {
                    "" -> continue
                    "stop", "end" -> break
                    else -> host.command(line)
                }
            }
            host.stop()
        }
    }
}
