/*
 * Runs the agent on a BungeeCord proxy. onLoad hooks the console capture. onEnable registers
 * commands, loads the config and starts the update checker; if an agent key is set, initialize
 * builds the stores, connection manager, RPC dispatcher and handlers. Every component is created
 * through startComponent or registerCoreComponent, which log a failure and return null, so one
 * broken part leaves the rest running. The nullable fields are the state shared by initialize,
 * shutdownConnection and closeStores, and reload and install tear that state down and rebuild it
 * while holding the object's lock.
 */
package com.fendarel.agent.bungeecord

import com.fendarel.agent.bungeecord.handler.ConsoleHandler
import com.fendarel.agent.bungeecord.handler.ServerInfoHandler
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.shadow.configlib.YamlConfigurations
import com.fendarel.agent.shadow.incendo.cloud.SenderMapper
import com.fendarel.agent.shadow.incendo.cloud.bungee.BungeeCommandManager
import com.fendarel.agent.shadow.incendo.cloud.execution.ExecutionCoordinator
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.extension.suspendingHandler
import com.fendarel.agent.shadow.incendo.cloud.kotlin.extension.commandBuilder
import com.fendarel.agent.shadow.incendo.cloud.parser.standard.StringParser
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.FendaRelConfig
import com.fendarel.agent.shared.analytics.IpGeoLookupService
import com.fendarel.agent.shared.automation.AutomationService
import com.fendarel.agent.shared.connection.ConnectionAuthorizers
import com.fendarel.agent.shared.connection.ConnectionManager
import com.fendarel.agent.shared.console.ConsoleCommandExecutor
import com.fendarel.agent.shared.handler.AudienceAnalyticsHandler
import com.fendarel.agent.shared.handler.AutomationHandler
import com.fendarel.agent.shared.handler.DatabaseHandler
import com.fendarel.agent.shared.handler.FileHandler
import com.fendarel.agent.shared.handler.FileTransferHandler
import com.fendarel.agent.shared.handler.LuckPermsBridge
import com.fendarel.agent.shared.handler.LuckPermsResolver
import com.fendarel.agent.shared.handler.OAuthHistoryHandler
import com.fendarel.agent.shared.handler.PluginLinkHandler
import com.fendarel.agent.shared.handler.UpdaterHandler
import com.fendarel.agent.shared.handler.VerificationHistoryHandler
import com.fendarel.agent.shared.host.HostContainerHandler
import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostProcessHandler
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.host.HostServiceHandler
import com.fendarel.agent.shared.host.HostTerminalHandler
import com.fendarel.agent.shared.host.HostUserHandler
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.CompositeServerService
import com.fendarel.agent.shared.server.PlatformLifecycle
import com.fendarel.agent.shared.store.AgentPaths
import com.fendarel.agent.shared.store.AgentStateStore
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.store.ChunkedConsoleLogStore
import com.fendarel.agent.shared.store.ConsoleLogStore
import com.fendarel.agent.shared.update.UpdateChecker
import com.fendarel.agent.shared.update.UpdateStrategy
import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.shared.util.RuntimePaths
import com.fendarel.agent.shared.util.StartupTiming
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.CommandSender
import net.md_5.bungee.api.ProxyServer
import net.md_5.bungee.api.chat.TextComponent
import net.md_5.bungee.api.event.PostLoginEvent
import net.md_5.bungee.api.plugin.Listener
import net.md_5.bungee.api.plugin.Plugin
import net.md_5.bungee.api.plugin.PluginDescription
import net.md_5.bungee.event.EventHandler

/**
 * The BungeeCord plug-in (bungee.yml's main): the agent of FendaRelVelocity on a BungeeCord proxy.
 * BungeeCord has no player, event feed or audience collector classes here, so the proxy serves its
 * console, its server info and the shared handlers.
 */
class FendaRelBungeeCord : Plugin, Listener {
    constructor() : super()

    // Plugin() accepts only BungeeCord's own plug-in class loader; a host that loads this class
    // from its class path builds it through the API's initialization constructor instead.
    @Suppress("unused")
    private constructor(proxy: ProxyServer, description: PluginDescription) : super(proxy, description)

    private val appLogger = KotlinLogging.logger {}
    /** Command coroutines; cancelled on disable, so no command outlives the plug-in. */
    private val pluginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Started first in onEnable and stopped first in onDisable. The console RPC handler receives
     * it.
     */
    private val platformLifecycle = PlatformLifecycle("BungeeCord plugin is disabled")
    // The proxy's logger is known only once the proxy has initialized the plug-in.
    private val logCollector by lazy { BungeeLogCollector(proxy.logger) }

    /**
     * Set in onEnable. loadConfig, saveConfig and initialize all fail through checkNotNull if they
     * are called before that.
     */
    private var configPath: Path? = null
    /**
     * Non-null only from a successful construction in initialize until the next
     * shutdownConnection, which clears it before stopping it.
     */
    private var connectionManager: ConnectionManager? = null
    private var dispatcher: RpcServiceDispatcher? = null
    private var streamManager: RpcStreamManager? = null
    /**
     * These handler fields feed the shutdown list in shutdownConnection. The file transfer,
     * terminal and container fields are also read by the disconnect listener each time a peer
     * leaves.
     */
    private var fileHandler: FileHandler? = null
    private var fileTransferHandler: FileTransferHandler? = null
    private var automationService: AutomationService? = null
    private var hostTerminalHandler: HostTerminalHandler? = null
    private var hostContainerHandler: HostContainerHandler? = null
    private var serverInfoHandler: ServerInfoHandler? = null
    private var hostJvmDiagnosticsHandler: HostJvmDiagnosticsHandler? = null
    private var luckPermsHandler: LuckPermsResolver? = null
    private var updateChecker: UpdateChecker? = null

    /**
     * Opened in initialize and closed only by closeStores, which clears each field before closing
     * its store.
     */
    private var stateStore: AgentStateStore? = null
    private var telemetryStore: AgentTelemetryStore? = null
    private var consoleStore: ConsoleLogStore? = null
    private var audienceAnalyticsStore: AudienceAnalyticsStore? = null
    private var ipGeoLookupService: IpGeoLookupService? = null
    private var publicIpDiscoveryService: PublicIpDiscoveryService? = null

    /** The proxy loads every plug-in before enabling any, so the capture starts before their output. */
    override fun onLoad() {
        // This is the first access to logCollector, so the lazy collector is built here. A failed
        // attach is logged and loading continues.
        runStartupStep("log collector attach") { logCollector.attach() }
    }

    override fun onEnable() {
        platformLifecycle.start()
        // The data folder may not exist yet; the next step creates it, and a failure there is only
        // logged.
        configPath = dataFolder.toPath().resolve("config.yml")
        runStartupStep("plugin data directory setup") { Files.createDirectories(dataFolder.toPath()) }
        // Commands are registered before any config is read, so install and reload are available
        // even when the agent never connects.
        runStartupStep("command registration", ::registerCommands)
        runStartupStep("update notification listener registration") { proxy.pluginManager.registerListener(this, this) }
        // A broken file falls back to the defaults; update checks run even without an agent key.
        val config = loadConfig()
        restartUpdateChecker(config)
        // An empty key skips initialize entirely, so no stores, connection or handlers are built;
        // only the update checker runs.
        if (config.agentKey.isEmpty()) {
            appLogger.warn { "FendaRel agent not configured. Run 'fendarel install <agentKey>' or edit config.yml" }
        } else if (!initialize(config)) {
            appLogger.warn { "FendaRel proxy loaded in degraded mode. Update checks and working commands remain available." }
        }
    }

    /** As on Velocity: commands stop first, the connection and handlers before the stores they write to. */
    override fun onDisable() {
        platformLifecycle.stop()
        // Cancelling the SupervisorJob cancels every command coroutine started in this scope.
        // Cancellation is cooperative, so code already inside a blocking call finishes that call.
        pluginScope.cancel()
        shutdownUpdateChecker()
        // Ends the console session cleanly while the console store is still attached. closeStores
        // repeats this only if a store is still open at that point.
        runShutdownStep("console session shutdown") { logCollector.closeConsoleSession(true) }
        shutdownConnection()
        closeStores()
        runShutdownStep("update notification listener unregister") { proxy.pluginManager.unregisterListener(this) }
        runShutdownStep("log collector detach") { logCollector.detach() }
        appLogger.info { "FendaRel agent disabled." }
    }

    /**
     * BungeeCord calls this for each player after login because onEnable registered this object as
     * a listener. downloadedVersion stays null until an update has been downloaded, and the elvis
     * returns early in that case.
     */
    @EventHandler
    fun onPostLogin(event: PostLoginEvent) {
        // Only a version already downloaded is announced, and only to admins.
        val pending = updateChecker?.downloadedVersion ?: return
        if (event.player.hasPermission(ADMIN_PERMISSION)) event.player.sendMessage(updateNotice(pending))
    }

    /**
     * A gold prefix followed by a yellow extra. The same component is sent on login and by
     * notifyAdmins.
     */
    private fun updateNotice(version: String) = TextComponent("[FendaRel] ").apply {
        color = ChatColor.GOLD
        addExtra(TextComponent("v$version has been downloaded. Restart the proxy to apply the update.").apply { color = ChatColor.YELLOW })
    }

    private fun registerCommands() {
        // The async coordinator runs command handling off the caller's thread. The identity mapper
        // keeps BungeeCord's CommandSender as the sender type.
        val commandManager = BungeeCommandManager(this, ExecutionCoordinator.asyncCoordinator(), SenderMapper.identity<CommandSender>())
        // Each subcommand is a copy of this builder, reached as "fendarel <name>".
        val base = commandManager.commandBuilder("fendarel") {}
        // reload and update require fendarel.admin. install sets no permission; instead,
        // handleInstallCommand checks that the sender is the console.
        base.registerCopy("reload") {
            permission(ADMIN_PERMISSION)
            suspendingHandler(pluginScope, ReloadCommandHandler(this@FendaRelBungeeCord))
        }
        base.registerCopy("install") {
            required("agentKey", StringParser.stringParser())
            suspendingHandler(pluginScope, InstallCommandHandler(this@FendaRelBungeeCord))
        }
        base.registerCopy("update") {
            permission(ADMIN_PERMISSION)
            suspendingHandler(pluginScope, UpdateCommandHandler(this@FendaRelBungeeCord))
        }
    }

    // Reload and install run one at a time, so one's teardown never meets the other's rebuild.
    @Synchronized
    internal fun handleReloadCommand() {
        // The old connection and stores are torn down before the config is read, so a reload with
        // an unusable file still stops the previous agent.
        shutdownConnection()
        closeStores()
        val config = loadConfig()
        restartUpdateChecker(config)
        if (config.agentKey.isEmpty()) {
            appLogger.warn { "Config is missing the agent key (agentKey)." }
        } else if (initialize(config)) {
            appLogger.info { "FendaRel agent reloaded." }
        } else {
            appLogger.warn { "FendaRel agent reload completed in degraded mode. Check earlier errors for the failed components." }
        }
    }

    @Synchronized
    internal fun handleInstallCommand(sender: CommandSender, agentKey: String) {
        // As on Velocity, the key is taken from the console only: a player's command line is logged with it.
        if (sender != proxy.console) {
            sender.sendMessage(TextComponent("[FendaRel] Run 'fendarel install' from the proxy console.").apply { color = ChatColor.RED })
            return
        }
        // The new key is written to disk before the old connection stops, so it is kept even if
        // initialize then fails.
        val config = loadConfig()
        config.agentKey = agentKey
        saveConfig(config)
        shutdownConnection()
        closeStores()
        restartUpdateChecker(config)
        if (initialize(config)) {
            appLogger.info { "FendaRel agent installed and connected." }
        } else {
            appLogger.warn { "FendaRel agent installation completed in degraded mode. Check earlier errors for the failed components." }
        }
    }

    /**
     * Not synchronized: it only asks the current checker to queue a check. The checker is null
     * when restartUpdateChecker failed or after shutdownUpdateChecker has run.
     */
    internal fun handleUpdateCommand() {
        // The logger call returns Unit, so this return ends the function right after the warning.
        val checker = updateChecker ?: return appLogger.warn { "Update checker is not available." }
        if (checker.scheduleImmediateCheck()) {
            appLogger.info { "Queued an immediate FendaRel update check." }
        } else {
            appLogger.info { "An FendaRel update check is already queued or unavailable." }
        }
    }

    private fun loadConfig(): FendaRelConfig {
        val path = checkNotNull(configPath) { "configPath is not initialized" }
        // If reading or updating the file fails, the failure is logged and a fresh FendaRelConfig
        // with its defaults is used instead.
        val config = startComponent("configuration load") { YamlConfigurations.update(path, FendaRelConfig::class.java) }
            ?: FendaRelConfig()
        // Saved before the overrides apply, so the file keeps its own values.
        if (config.migrateLegacySignalingUrl()) saveConfig(config)
        // From here on, the returned object carries the runtime overrides on top of the values
        // read from the file.
        config.applyRuntimeOverrides()
        return config
    }

    private fun saveConfig(config: FendaRelConfig) {
        val path = checkNotNull(configPath) { "configPath is not initialized" }
        // A failed save is logged and swallowed, so install goes on to connect with the new key
        // even when the key could not be written.
        runStartupStep("configuration save") { YamlConfigurations.save(path, FendaRelConfig::class.java, config) }
    }

    private fun restartUpdateChecker(config: FendaRelConfig) {
        // The previous checker is shut down first, so a restart does not leave it running
        // alongside the new one.
        shutdownUpdateChecker()
        updateChecker = startComponent("update checker") {
            UpdateChecker(appLogger, BungeeUpdateStrategy(), config.updateServerUrl, BuildInfo.VERSION).apply {
                if (config.isAutoUpdate) start() else startVersionCheckOnly()
            }
        }
    }

    private fun shutdownUpdateChecker() {
        // The field is cleared before shutdown runs, so even a failing shutdown leaves no checker
        // behind, and onPostLogin and handleUpdateCommand see null at once.
        updateChecker?.also { checker ->
            updateChecker = null
            runShutdownStep("update checker shutdown", checker::shutdown)
        }
    }

    /**
     * False only when the connection manager, stream manager or dispatcher cannot be built; a
     * missing store or handler only skips what depends on it.
     */
    private fun initialize(config: FendaRelConfig): Boolean {
        // Start time for the startup duration shown in the final log line.
        val startupStartedAt = System.nanoTime()
        // Closes stores left from an earlier run before their fields are overwritten below, so no
        // open store loses its only reference.
        closeStores()
        return try {
            val path = checkNotNull(configPath) { "configPath is not initialized" }
            // Each store opens on its own. A null store only disables the parts that use it, as
            // the null checks further down show.
            stateStore = startComponent("local state DB") { AgentStateStore.open(AgentPaths.resolveStateDbPath(path)) }
            telemetryStore = startComponent("local telemetry DB") { AgentTelemetryStore.open(AgentPaths.resolveTelemetryDbPath(path)) }
            // IP discovery writes to the telemetry store, so it is skipped when that store did not
            // open.
            publicIpDiscoveryService = telemetryStore?.let { store ->
                startComponent("public IP discovery service") { PublicIpDiscoveryService(store).also { it.start() } }
            }
            consoleStore = startComponent("console log store") {
                ChunkedConsoleLogStore.open(AgentPaths.resolveConsoleDbPath(path), AgentPaths.resolveConsoleChunksPath(path))
            }
            // It refers to the console store, so that one opens first.
            val audienceAnalytics = startComponent("local audience analytics DB") {
                // The debug flag and the console store are set on the new store; consoleStore may
                // be null at this point.
                AudienceAnalyticsStore.open(AgentPaths.resolveTelemetryDbPath(path)).apply {
                    debugInformation = config.isDebugInformation
                    consoleLogStore = consoleStore
                }
            }
            audienceAnalyticsStore = audienceAnalytics
            consoleStore?.let { store ->
                runStartupStep("console log attachment") {
                    // Runs only when the console store opened. It labels the console session with
                    // the loader name and the proxy's name and version.
                    logCollector.attachConsoleStore(store, "bungeecord", proxy.name, proxy.version)
                }
            }

            // From here on, the three core parts are required. A failed connection manager returns
            // false at once; after that, each failure first stops what was already built.
            val manager = startComponent("connection manager") { ConnectionManager(config) } ?: return false
            connectionManager = manager
            val streams = startComponent("RPC stream manager") { RpcStreamManager() }
                ?: return false.also { shutdownConnection() }
            streamManager = streams
            val services = startComponent("RPC service dispatcher") { RpcServiceDispatcher(streams) }
                ?: return false.also { shutdownConnection() }
            dispatcher = services
            // Wired before start() at the end, so the first session sees every service.
            manager.serviceDispatcher = services
            manager.streamManager = streams
            manager.setAudienceAnalyticsStore(audienceAnalytics)
            if (audienceAnalytics != null) {
                ipGeoLookupService = startComponent("IP geo lookup service") { IpGeoLookupService(config, manager, audienceAnalytics) }
            }
            // Filled as optional handlers succeed. Every addition happens before the set is passed
            // to ServerInfoHandler below, and LinkedHashSet drops duplicates while keeping
            // insertion order.
            val additionalCapabilities = LinkedHashSet<Capability>()
            // The fields are read when a peer leaves, so handlers built or shut down later are seen.
            // Each cleanup is its own step, so one failure does not skip the others.
            manager.addDisconnectListener { sessionId ->
                runShutdownStep("file transfer cleanup of $sessionId") { fileTransferHandler?.onPeerDisconnect(sessionId) }
                runShutdownStep("host terminal cleanup of $sessionId") { hostTerminalHandler?.onPeerDisconnect(sessionId) }
                runShutdownStep("host container cleanup of $sessionId") { hostContainerHandler?.onPeerDisconnect(sessionId) }
            }
            // shutdownConnection sets this back to null, so the collector's buffer never keeps a
            // stream manager that has been shut down.
            runStartupStep("log collector stream wiring") { logCollector.setStreamManager(streams) }
            // Shared by the file handler and the file transfer handler below.
            val authorizationResolver = ConnectionAuthorizers.forConnectionManager(manager)

            val consoleHandler = registerCoreComponent(
                "console RPC handler",
                { ConsoleHandler(proxy, logCollector, streams, platformLifecycle) },
            ) { handler ->
                handler.register(services)
                // Console commands arriving through the connection manager reach this same
                // handler's executeCommand.
                manager.setConsoleCommandExecutor(ConsoleCommandExecutor(handler::executeCommand))
            }
            // Console history is advertised only when the console handler built and registered.
            if (consoleHandler != null) additionalCapabilities += Capability.CAPABILITY_CONSOLE_HISTORY

            val storeHandle = stateStore
            // Without a state store, the automation, OAuth history, verification history, plug-in
            // link and database handlers are all skipped.
            if (storeHandle != null) {
                manager.setStateStore(storeHandle)
                // Automation runs Minecraft commands through the console handler, so it is skipped
                // when that handler failed.
                if (consoleHandler != null) {
                    // AutomationService::start is the registrar, so a failing start also leaves
                    // automationService null, and the automation RPC handler is then not
                    // registered.
                    automationService = registerCoreComponent("automation service", {
                        AutomationService(
                            storeHandle,
                            AutomationService.AutomationExecutors(
                                AutomationService.ShellExecutor(AutomationService.Companion::executeHostShellCommand),
                                // Automation runs on its own thread, so it waits for the suspending console handler.
                                { command -> runBlocking { consoleHandler.executeCommand(command) } },
                            ),
                        )
                    }, AutomationService::start)
                    automationService?.let { service ->
                        registerCoreComponent("automation RPC handler", { AutomationHandler(storeHandle, service) }, services::registerService)
                    }
                }
                registerCoreComponent("OAuth history RPC handler", { OAuthHistoryHandler(storeHandle) }, services::registerService)
                registerCoreComponent("verification history RPC handler", { VerificationHistoryHandler(storeHandle) }, services::registerService)
                registerCoreComponent("plugin link RPC handler", { PluginLinkHandler(storeHandle) }, services::registerService)
                // The database capability is added only when registerCoreComponent returns
                // non-null, meaning the handler was both built and registered.
                registerCoreComponent(
                    "database RPC handler",
                    { DatabaseHandler(storeHandle, RuntimePaths.resolveWorkingDirectory()) },
                    services::registerService,
                )?.let { additionalCapabilities += Capability.CAPABILITY_DATABASES }
            } else {
                appLogger.warn { "Skipping state-backed RPC handlers because the local state DB is unavailable." }
            }

            fileHandler = registerCoreComponent("file RPC handler", { FileHandler(File("*"), authorizationResolver) }, services::registerService)
            if (fileHandler != null) additionalCapabilities += Capability.CAPABILITY_FILE_ACL
            fileTransferHandler = registerCoreComponent(
                "file transfer RPC handler",
                { FileTransferHandler(File("*"), authorizationResolver) },
                services::registerService,
            )
            // The terminal, file and container handlers are kept in fields for shutdownConnection
            // and the disconnect listener. The process, service and user handlers are not kept, so
            // shutdownConnection has nothing to stop for them.
            hostTerminalHandler = registerCoreComponent("host terminal RPC handler", ::HostTerminalHandler, services::registerService)
            registerCoreComponent("host process RPC handler", ::HostProcessHandler, services::registerService)
            // The container and user handlers register themselves through register(services)
            // rather than registerService; the container handler also gets the stream manager.
            hostContainerHandler = registerCoreComponent("host container RPC handler", { HostContainerHandler(streams) }) { it.register(services) }
            registerCoreComponent("host service RPC handler", ::HostServiceHandler, services::registerService)
            registerCoreComponent("host user RPC handler", ::HostUserHandler) { it.register(services) }
            if (audienceAnalytics != null) {
                // One successful audience analytics handler advertises three capabilities at once.
                registerCoreComponent("audience analytics RPC handler", { AudienceAnalyticsHandler(audienceAnalytics) }, services::registerService)
                    ?.let {
                        additionalCapabilities += Capability.CAPABILITY_PLAYER_ANALYTICS
                        additionalCapabilities += Capability.CAPABILITY_SOURCE_ATTRIBUTION
                        additionalCapabilities += Capability.CAPABILITY_AUDIENCE_PII
                    }
            }
            // Both checks must pass: LuckPerms must be loaded as a proxy plug-in, and
            // LuckPermsBridge must report the integration available. Otherwise the result is null
            // and no LuckPerms capability is added.
            val luckPerms = startComponent("LuckPerms integration") {
                if (proxy.pluginManager.getPlugin("LuckPerms") != null && LuckPermsBridge.isAvailable()) {
                    LuckPermsBridge.create(streams).also { resolver ->
                        LuckPermsBridge.register(resolver, services)
                        manager.setLuckPermsResolver(resolver)
                    }
                } else {
                    null
                }
            }
            luckPermsHandler = luckPerms
            if (luckPerms != null) additionalCapabilities += Capability.CAPABILITY_LUCKPERMS_PERMISSIONS

            // The let block ends in an assignment and so yields Unit. The elvis warning below
            // therefore fires only when telemetryStore is null, not when the handler fails to
            // register.
            telemetryStore?.let { telemetry ->
                // Kept in its field first, so shutdownConnection closes it even if the server info registration fails.
                val jvmDiagnostics = HostJvmDiagnosticsHandler()
                hostJvmDiagnosticsHandler = jvmDiagnostics
                serverInfoHandler = registerCoreComponent(
                    "server info RPC handler",
                    { ServerInfoHandler(proxy, telemetry, publicIpDiscoveryService, additionalCapabilities) },
                ) { handler ->
                    updateChecker?.let { checker -> handler.setUpdaterStatusSupplier { checker.stateBus().toProto() } }
                    handler.setJvmMemoryPressureSnapshotSupplier { jvmDiagnostics.memoryPressureSnapshot() }
                    // The composite serves server info, runtime details and JVM diagnostics as a
                    // single registered service.
                    services.registerService(CompositeServerService(handler, HostRuntimeDetailsHandler(), jvmDiagnostics))
                    // The connection manager obtains a server info snapshot through this supplier
                    // when it reconnects.
                    manager.setServerInfoSupplier { handler.snapshotForReconnect() }
                    // Sampling starts last, after every supplier is set. shutdownConnection stops
                    // it through the handler's shutdown.
                    handler.startStatsSampler()
                }
            } ?: appLogger.warn { "Skipping server info RPC handler because the telemetry store is unavailable." }
            updateChecker?.let { checker ->
                registerCoreComponent("updater RPC handler", { UpdaterHandler(checker, stateStore) }, services::registerService)
            }

            // The connection starts only after every service and listener is in place. A failed
            // start is logged, and initialize still returns true.
            runStartupStep("connection manager startup", manager::start)
            appLogger.info {
                "FendaRel agent enabled (v${BuildInfo.VERSION}, commit ${BuildInfo.shortCommit()}) in ${StartupTiming.formatSince(startupStartedAt)}."
            }
            true
        } catch (t: Throwable) {
            appLogger.error(t) { "Failed to initialize FendaRel agent. The proxy will remain loaded in degraded mode." }
            shutdownConnection()
            closeStores()
            false
        }
    }

    /**
     * The fields are cleared before any step runs, so a second call finds nothing to stop. The
     * steps run at once (FendaRelShutdowns.runSteps), each bounded by its timeout.
     */
    private fun shutdownConnection() {
        val manager = connectionManager.also { connectionManager = null }
        // The resolver is detached from the manager before LuckPerms itself goes.
        manager?.setLuckPermsResolver(null)
        // Each action is bound now to the current object, so the fields can be cleared below while
        // the steps still reach the old objects. A component that was never built gives a null
        // action and so a null step; the log collector detach step is always present.
        val steps = listOf(
            "connection manager shutdown" to manager?.let { it::stop },
            "file handler shutdown" to fileHandler?.let { it::shutdown },
            "file transfer handler shutdown" to fileTransferHandler?.let { it::shutdown },
            "host terminal handler shutdown" to hostTerminalHandler?.let { it::shutdown },
            "host container handler shutdown" to hostContainerHandler?.let { it::shutdown },
            "automation service shutdown" to automationService?.let { it::shutdown },
            "server stats sampler shutdown" to serverInfoHandler?.let { it::shutdown },
            "IP geo lookup service shutdown" to ipGeoLookupService?.let { it::close },
            "LuckPerms integration shutdown" to luckPermsHandler?.let { resolver -> { LuckPermsBridge.shutdown(resolver) } },
            "RPC service dispatcher shutdown" to dispatcher?.let { it::shutdown },
            "stream manager shutdown" to streamManager?.let { it::shutdown },
            "JVM diagnostics handler shutdown" to hostJvmDiagnosticsHandler?.let { it::shutdown },
            "log collector stream detach" to { logCollector.setStreamManager(null) },
        )
        fileHandler = null
        fileTransferHandler = null
        hostTerminalHandler = null
        hostContainerHandler = null
        automationService = null
        serverInfoHandler = null
        ipGeoLookupService = null
        luckPermsHandler = null
        dispatcher = null
        streamManager = null
        hostJvmDiagnosticsHandler = null
        FendaRelShutdowns.runSteps(
            appLogger,
            *steps.map { (name, action) -> action?.let { FendaRelShutdowns.step(name, FendaRelShutdowns.ThrowingRunnable(it)) } }
                .toTypedArray(),
        )
    }

    /** One at a time: IP discovery writes to telemetry, analytics refers to the console store and shares telemetry's file. */
    private fun closeStores() {
        // Each field is cleared before its close runs, so a close that fails is not retried by a
        // later call.
        publicIpDiscoveryService?.also { publicIpDiscoveryService = null; runShutdownStep("public IP discovery service shutdown", it::close) }
        audienceAnalyticsStore?.also { audienceAnalyticsStore = null; runShutdownStep("local audience analytics DB close", it::close) }
        consoleStore?.also { store ->
            consoleStore = null
            // The collector's console session ends and the store is detached from it before
            // store.close runs.
            logCollector.closeConsoleSession(true)
            logCollector.attachConsoleStore(null, null, null, null)
            runShutdownStep("console log store close", store::close)
        }
        telemetryStore?.also { telemetryStore = null; runShutdownStep("local telemetry DB close", it::close) }
        // The state DB closes last, mirroring its place as the first store opened in initialize.
        stateStore?.also { stateStore = null; runShutdownStep("local state DB close", it::close) }
    }

    /** Keeps command failures from reaching the command framework: logged, and the proxy stays up. */
    internal fun runCommandAction(commandName: String, action: ThrowingRunnable) {
        try {
            action.run()
        } catch (t: Throwable) {
            appLogger.error(t) { "FendaRel $commandName command failed. The proxy will remain loaded in degraded mode." }
        }
    }

    /**
     * A single-method interface, so callers can pass a lambda to runCommandAction.
     */
    fun interface ThrowingRunnable {
        fun run()
    }

    /** Null when the factory or the registrar throws; callers skip what depends on it. */
    private fun <T> registerCoreComponent(name: String, factory: () -> T, registrar: (T) -> Unit): T? =
        try {
            // The registrar receives the built object. If the factory or the registrar throws,
            // null is returned, even when the object itself was already built.
            factory().also(registrar)
        } catch (t: Throwable) {
            appLogger.error(t) { "Failed to register $name. Continuing without it." }
            null
        }

    private fun <T> startComponent(name: String, factory: () -> T): T? =
        try {
            factory()
        } catch (t: Throwable) {
            appLogger.error(t) { "Failed to start $name. FendaRel will keep running in degraded mode." }
            null
        }

    private fun runStartupStep(name: String, action: () -> Unit) {
        // Unit-returning steps reuse startComponent, so their failures are logged with the "Failed
        // to start" message.
        startComponent(name, action)
    }

    private fun runShutdownStep(name: String, action: () -> Unit) {
        // Each shutdown step goes through FendaRelShutdowns on its own, so one failing step is
        // logged and the calls after it still run.
        FendaRelShutdowns.runStep(appLogger, name, FendaRelShutdowns.ThrowingRunnable(action))
    }

    /** The download replaces this plug-in's jar, which BungeeCord loads at its next start. */
    private inner class BungeeUpdateStrategy : UpdateStrategy {
        override fun platformFileKeyword() = "BungeeCord"

        /**
         * file is this plug-in's jar as BungeeCord loaded it. When it is null, the target is
         * pluginFileName under the proxy's plugins folder.
         */
        override fun resolveTargetPath(pluginFileName: String): Path = file?.toPath() ?: proxy.pluginsFolder.toPath().resolve(pluginFileName)

        /**
         * Always false, so an existing file at the target path never causes the download to be
         * skipped.
         */
        override fun shouldSkipExisting(targetPath: Path, newVersion: String) = false

        /**
         * Only online players holding fendarel.admin are notified; the console gets no message
         * from this call.
         */
        override fun notifyAdmins(newVersion: String) =
            proxy.players.filter { it.hasPermission(ADMIN_PERMISSION) }.forEach { it.sendMessage(updateNotice(newVersion)) }

        override fun restartSupported() = true

        /**
         * restartHost only stops the proxy; nothing here starts it again.
         */
        override fun restartHost() = proxy.stop()
    }

    private companion object {
        /**
         * Required by the reload and update commands and checked before sending update notices.
         */
        const val ADMIN_PERMISSION = "fendarel.admin"
    }
}
