/*
 * Runs the agent inside a Velocity proxy. On proxy startup it prepares the data directory,
 * registers the "fendarel" commands, loads the config and starts the update checker. When an agent
 * key is set, it then builds the local stores, the connection manager and the RPC handlers. Every
 * component is built through wrappers that log a failure and yield null, so one broken part leaves
 * the proxy running with fewer features rather than failing the plugin. The nullable fields hold
 * the live component graph. Reload, install and proxy shutdown clear those fields through
 * shutdownConnection and closeStores before stopping each component, and a new graph is built only
 * after the old one is gone.
 */
package com.fendarel.agent.velocity

import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.OAuthLoginChallengeCompleteResponse
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.shadow.configlib.YamlConfigurations
import com.fendarel.agent.shadow.incendo.cloud.SenderMapper
import com.fendarel.agent.shadow.incendo.cloud.execution.ExecutionCoordinator
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.extension.suspendingHandler
import com.fendarel.agent.shadow.incendo.cloud.kotlin.extension.commandBuilder
import com.fendarel.agent.shadow.incendo.cloud.parser.standard.StringParser
import com.fendarel.agent.shadow.incendo.cloud.velocity.VelocityCommandManager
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
import com.fendarel.agent.shared.log.LogCollector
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
import com.fendarel.agent.shared.util.FendaRelShutdowns
import com.fendarel.agent.shared.util.RuntimePaths
import com.fendarel.agent.shared.util.SerialTaskQueue
import com.fendarel.agent.shared.util.StartupTiming
import com.fendarel.agent.velocity.handler.AudienceAnalyticsCollector
import com.fendarel.agent.velocity.handler.ConsoleHandler
import com.fendarel.agent.velocity.handler.EventFeedHandler
import com.fendarel.agent.velocity.handler.PlayerHandler
import com.fendarel.agent.velocity.handler.ServerInfoHandler
import com.google.inject.Inject
import com.velocitypowered.api.event.Subscribe
import com.velocitypowered.api.event.connection.PostLoginEvent
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent
import com.velocitypowered.api.plugin.Plugin
import com.velocitypowered.api.plugin.annotation.DataDirectory
import com.velocitypowered.api.proxy.ConsoleCommandSource
import com.velocitypowered.api.proxy.Player
import com.velocitypowered.api.proxy.ProxyServer
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.Files
import java.nio.file.Path
import java.sql.SQLException
import java.util.LinkedHashSet
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.optionals.getOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor

/**
 * Velocity finds this class as a plugin through this annotation and creates it through the
 * injected constructor below.
 */
@Plugin(
    id = "fendarel",
    name = "FendaRel",
    version = "@version@",
    description = "Connect your Minecraft server to the FendaRel dashboard.",
    url = "https://agent-dashboard.example",
    authors = ["Dashboard Team"],
)
/**
 * Velocity supplies both values through injection. They are internal, so other classes in this
 * module that receive this instance can reach the proxy and the data directory.
 */
class FendaRelVelocity @Inject constructor(
    internal val server: ProxyServer,
    @param:DataDirectory internal val dataDirectory: Path,
) {
    private val logger = KotlinLogging.logger {}
    /**
     * The SupervisorJob keeps one failing command coroutine from cancelling the others. Suspending
     * command handlers run here on the IO dispatcher, and onProxyShutdown cancels the whole scope.
     */
    private val pluginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * It is started on proxy initialize, stopped first on proxy shutdown, and handed to
     * ConsoleHandler so that handler can see whether the plugin is still live.
     */
    private val platformLifecycle = PlatformLifecycle("Velocity plugin is disabled")

    /**
     * This stays null until onProxyInitialization sets it. loadConfig, saveConfig and initialize
     * all fail through checkNotNull if they run before that.
     */
    private var configPath: Path? = null
    /**
     * Each field from here down is filled by initialize or restartUpdateChecker. Null means the
     * component is not running or failed to start. shutdownConnection nulls these fields before
     * stopping the components.
     */
    private var connectionManager: ConnectionManager? = null
    private var dispatcher: RpcServiceDispatcher? = null
    private var streamManager: RpcStreamManager? = null
    private var playerHandler: PlayerHandler? = null
    private var fileHandler: FileHandler? = null
    private var fileTransferHandler: FileTransferHandler? = null
    private var automationService: AutomationService? = null
    private var hostTerminalHandler: HostTerminalHandler? = null
    private var hostContainerHandler: HostContainerHandler? = null
    private var eventFeedHandler: EventFeedHandler? = null
    private var audienceAnalyticsCollector: AudienceAnalyticsCollector? = null
    private var serverInfoHandler: ServerInfoHandler? = null
    private var hostJvmDiagnosticsHandler: HostJvmDiagnosticsHandler? = null
    private var luckPermsHandler: LuckPermsResolver? = null
    private var updateChecker: UpdateChecker? = null
    private var updateNotificationQueue: SerialTaskQueue? = null

    /**
     * The local stores and the services bound to them. initialize opens them, and closeStores
     * releases them in the reverse order of their dependencies.
     */
    private var stateStore: AgentStateStore? = null
    private var telemetryStore: AgentTelemetryStore? = null
    private var consoleStore: ConsoleLogStore? = null
    private var audienceAnalyticsStore: AudienceAnalyticsStore? = null
    private var ipGeoLookupService: IpGeoLookupService? = null
    private var publicIpDiscoveryService: PublicIpDiscoveryService? = null

    @Subscribe
    fun onProxyInitialization(event: ProxyInitializeEvent) {
        // The lifecycle is started before any component exists, because ConsoleHandler is built
        // later with this same instance.
        platformLifecycle.start()
        configPath = dataDirectory.resolve("config.yml")
        // The directory must exist before the config can be read or saved. A failure here is only
        // logged, and the later file steps fall back or log on their own.
        runStartupStep("plugin data directory setup", ThrowingRunnable(::createPluginDataDirectory))
        runStartupStep("command registration", ThrowingRunnable(::registerCommands))
        // If the queue cannot be built it stays null, and onPlayerJoin then returns early without
        // sending notices.
        updateNotificationQueue = createStartupComponent(
            componentName = "update notification queue",
            factory = ThrowingSupplier {
                SerialTaskQueue(
                    "fendarel-velocity-update-notices",
                    logger,
                    "Failed to queue Velocity update notification",
                )
            },
        )

        // This never throws on a bad file, because a load failure falls back to a fresh
        // FendaRelConfig.
        val config = loadConfig()
        // The update checker starts whether or not an agent key is set, so an unconfigured proxy
        // still gets update checks.
        restartUpdateChecker(config)
        // Without a key nothing that talks to the dashboard is built. Only the commands and the
        // update checker are live.
        if (config.agentKey.isEmpty()) {
            logger.warn { "FendaRel agent not configured. Run 'fendarel install <agentKey>' or edit config.yml" }
        } else {
            // initialize returns false when a required part (the connection manager, stream
            // manager or dispatcher) fails, or when an exception escapes. The proxy keeps running
            // either way.
            val initialized = initialize(config)
            if (!initialized) {
                logger.warn { "FendaRel proxy loaded in degraded mode. Update checks and working commands remain available." }
            }
        }
    }

    @Subscribe
    fun onProxyShutdown(event: ProxyShutdownEvent) {
        // The lifecycle is stopped and the coroutine scope is cancelled first, so command handlers
        // still in flight stop before the components they use are torn down.
        platformLifecycle.stop()
        pluginScope.cancel()
        shutdownUpdateChecker()
        runShutdownStep("console session shutdown", ThrowingRunnable {
            logCollector.closeConsoleSession(true)
        })
        // The connection and its handlers are stopped before the stores are closed, because
        // several handlers hold references to those stores.
        shutdownConnection()
        closeStores()
        // The field is cleared before close, so a player joining during shutdown finds no queue
        // and returns early.
        updateNotificationQueue?.let { queue ->
            updateNotificationQueue = null
            runShutdownStep("update notification queue shutdown", ThrowingRunnable(queue::close))
        }
        // The global collector is detached last, after every earlier step has run with it still
        // attached.
        runShutdownStep("log collector detach", ThrowingRunnable(logCollector::detach))
        logger.info { "FendaRel agent disabled." }
    }

    @Subscribe
    fun onPlayerJoin(event: PostLoginEvent) {
        try {
            val queue = updateNotificationQueue ?: return
            val checker = updateChecker ?: return
            val player = event.player
            if (!player.hasPermission(ADMIN_PERMISSION)) return
            val pending = checker.downloadedVersion ?: return
            // The notice is handed to the serial queue so the login event thread does not do the
            // scheduling work itself.
            queue.submit { scheduleUpdateNotification(player.uniqueId, pending) }
        } catch (t: Throwable) {
            logger.warn(t) { "Failed to notify player about downloaded FendaRel update" }
        }
    }

    /**
     * The guard drops the notice when the UUID is null or the version is null or blank. The player
     * is looked up again inside the task, so someone who left before the task ran gets nothing.
     */
    private fun scheduleUpdateNotification(playerUuid: UUID?, pendingVersion: String?) {
        if (playerUuid == null || pendingVersion.isNullOrBlank()) return
        server.scheduler.buildTask(this) {
            server.getPlayer(playerUuid).ifPresent { player ->
                player.sendMessage(
                    Component.text("[FendaRel] ", NamedTextColor.GOLD)
                        .append(Component.text("v$pendingVersion has been downloaded. Restart the proxy to apply the update.", NamedTextColor.YELLOW))
                )
            }
        }.schedule()
    }

    /**
     * If the plugin container lookup or the command manager fails, no command is registered at
     * all. Each subcommand after that is registered in its own step, so one failure does not block
     * the rest.
     */
    private fun registerCommands() {
        val pluginContainer = createStartupComponent(
            componentName = "Velocity plugin container lookup",
            factory = ThrowingSupplier {
                server.pluginManager.ensurePluginContainer(this)
            },
        ) ?: return
        val commandManager = createStartupComponent(
            componentName = "Velocity command manager",
            factory = ThrowingSupplier {
                VelocityCommandManager(
                    pluginContainer,
                    server,
                    ExecutionCoordinator.asyncCoordinator(),
                    SenderMapper.identity(),
                )
            },
        ) ?: return
        // Every subcommand is registered as a copy of this builder, so each one is reached as
        // "fendarel <name>".
        val base = commandManager.commandBuilder("fendarel") {}
        runStartupStep("reload command registration", ThrowingRunnable {
            // Reload needs the admin permission. Its handler runs in pluginScope, so the
            // synchronized reload work happens on an IO thread and not on the command caller.
            base.registerCopy("reload") {
                permission(ADMIN_PERMISSION)
                suspendingHandler(pluginScope) {
                    runCommandAction("reload", ThrowingRunnable(::handleReloadCommand))
                }
            }
        })
        runStartupStep("install command registration", ThrowingRunnable {
            base.registerCopy("install") {
                // Install can only run from the console, and it has no permission node. The key
                // argument is one string token.
                senderType<ConsoleCommandSource>()
                required("agentKey", StringParser.stringParser())
                // The argument is read before handing off, and runCommandAction logs any failure
                // of the install.
                suspendingHandler(pluginScope) { context ->
                    val agentKey: String = context.get("agentKey")
                    runCommandAction("install", ThrowingRunnable { handleInstallCommand(agentKey) })
                }
            }
        })
        runStartupStep("update command registration", ThrowingRunnable {
            base.registerCopy("update") {
                permission(ADMIN_PERMISSION)
                suspendingHandler(pluginScope) {
                    runCommandAction("update", ThrowingRunnable(::handleUpdateCommand))
                }
            }
        })
        runStartupStep("player oauth login command registration", ThrowingRunnable {
            // Login is limited to players, which makes the cast of the sender to Player below
            // hold.
            base.registerCopy("login") {
                senderType<Player>()
                required("challengeCode", StringParser.stringParser())
                // Unlike the other commands, this is not wrapped in runCommandAction.
                // handlePlayerOAuthLogin catches its own failures and reports them to the player.
                suspendingHandler(pluginScope) { context ->
                    handlePlayerOAuthLogin(context.sender() as Player, context.get("challengeCode"))
                }
            }
        })
    }

    /**
     * The connection and stores are torn down before the config is re-read. If the key is missing,
     * the agent stays down, but the update checker is still restarted with the new config. Reload
     * and install run one at a time, so one's teardown never meets the other's rebuild.
     */
    @Synchronized
    internal fun handleReloadCommand() {
        // The old graph goes down first, so the initialize call below never runs beside live
        // handlers from the previous config.
        shutdownConnection()
        closeStores()
        val config = loadConfig()
        restartUpdateChecker(config)
        if (config.agentKey.isEmpty()) {
            logger.warn { "Config is missing the agent key (agentKey)." }
            return
        }
        if (initialize(config)) {
            logger.info { "FendaRel agent reloaded." }
        } else {
            logger.warn { "FendaRel agent reload completed in degraded mode. Check earlier errors for the failed components." }
        }
    }

    /**
     * Shares the lock with handleReloadCommand, so an install and a reload never interleave their
     * teardown and rebuild.
     */
    @Synchronized
    internal fun handleInstallCommand(agentKey: String) {
        // If the config file cannot be read, loadConfig returns a fresh default config, and this
        // key is then written into that default.
        val config = loadConfig()
        config.agentKey = agentKey
        // The key is saved before any teardown, so it is kept even if the rebuild below fails. A
        // failed save is only logged, and install still goes on with the key in memory.
        saveConfig(config)
        shutdownConnection()
        closeStores()
        // Install does not check for an empty key; it initializes with whatever string was given.
        restartUpdateChecker(config)
        if (initialize(config)) {
            logger.info { "FendaRel agent installed and connected." }
        } else {
            logger.warn { "FendaRel agent installation completed in degraded mode. Check earlier errors for the failed components." }
        }
    }

    /**
     * Only asks the existing checker to run a check now. It does not reload config or rebuild the
     * checker, so when the checker failed to start this just logs a warning.
     */
    internal fun handleUpdateCommand() {
        // The field is read once, so a concurrent restartUpdateChecker cannot null it between the
        // check and the call.
        val checker = updateChecker
        if (checker == null) {
            logger.warn { "Update checker is not available." }
            return
        }
        if (checker.scheduleImmediateCheck()) {
            logger.info { "Queued an immediate FendaRel update check." }
        } else {
            logger.info { "An FendaRel update check is already queued or unavailable." }
        }
    }

    /**
     * Completes a login challenge for the calling player through the connection manager. Every
     * outcome reaches the player as a chat message scheduled on the proxy scheduler.
     */
    internal suspend fun handlePlayerOAuthLogin(player: Player, challengeCode: String?) {
        // The manager is read into a local once, so a reload that clears the field mid-call does
        // not affect this request.
        val activeConnectionManager = connectionManager
        if (activeConnectionManager == null) {
            scheduleLoginMessage(
                player,
                Component.text("[FendaRel] Login verification is unavailable right now.", NamedTextColor.RED),
            )
            return
        }

        // A null code becomes an empty string. Surrounding spaces are trimmed and the code is
        // upper-cased in the root locale, so " ab12cd " is sent as "AB12CD".
        val normalizedCode = challengeCode.orEmpty().trim().uppercase(Locale.ROOT)
        val response = try {
            activeConnectionManager.completeOAuthLoginChallenge(
                normalizedCode,
                player.uniqueId,
                player.username,
            )
        } catch (t: Throwable) {
            // Cancellation, for example from pluginScope.cancel at shutdown, is rethrown so the
            // coroutine ends as cancelled. Any other failure only shows the generic failure
            // message.
            if (t is CancellationException) throw t
            scheduleLoginFailureMessage(player)
            return
        }

        try {
            // Building or scheduling the reply can also throw. That path falls back to the same
            // generic message.
            scheduleLoginResultMessage(player, response)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            scheduleLoginFailureMessage(player)
        }
    }

    private fun scheduleLoginFailureMessage(player: Player) {
        scheduleLoginMessage(
            player,
            Component.text("[FendaRel] Could not verify that login code right now.", NamedTextColor.RED),
        )
    }

    /**
     * The send is wrapped in a scheduler task, so the message leaves from a proxy task and not
     * from the coroutine thread that handled the command.
     */
    private fun scheduleLoginMessage(player: Player, message: Component) {
        server.scheduler.buildTask(this) {
            player.sendMessage(message)
        }.schedule()
    }

    /**
     * A null response, or a response without a result, shows "Login verification failed.".
     * Otherwise OPERATION_STATUS_OK is green and any other status is red. A blank server message
     * is replaced with "Login complete." or "Login failed." to match.
     */
    private fun scheduleLoginResultMessage(
        player: Player,
        result: OAuthLoginChallengeCompleteResponse?,
    ) {
        server.scheduler.buildTask(this) {
            val outcome = result?.result
            if (outcome == null) {
                player.sendMessage(
                    Component.text("[FendaRel] Login verification failed.", NamedTextColor.RED),
                )
                return@buildTask
            }
            val ok = outcome.status == OperationStatus.OPERATION_STATUS_OK
            val color = if (ok) NamedTextColor.GREEN else NamedTextColor.RED
            val message = outcome.message.takeIf(String::isNotBlank)
                ?: if (ok) "Login complete." else "Login failed."
            player.sendMessage(Component.text("[FendaRel] $message", color))
        }.schedule()
    }

    /**
     * Reads config.yml through the configlib loader. Any load failure is logged and replaced by a
     * fresh FendaRelConfig, so callers always get a config object.
     */
    private fun loadConfig(): FendaRelConfig {
        val activeConfigPath = checkNotNull(configPath) { "configPath is not initialized" }
        val config = createStartupComponentOrDefault(
            componentName = "configuration load",
            factory = ThrowingSupplier {
                YamlConfigurations.update(activeConfigPath, FendaRelConfig::class.java)
            },
            fallback = FendaRelConfig(),
        )
        // A migrated config is written back at once, so the migration does not have to run again
        // on the next load.
        if (config.migrateLegacySignalingUrl()) {
            saveConfig(config)
        }
        // Overrides are applied after the possible save above, so that save never writes them into
        // config.yml.
        config.applyRuntimeOverrides()
        return config
    }

    private fun saveConfig(config: FendaRelConfig) {
        val activeConfigPath = checkNotNull(configPath) { "configPath is not initialized" }
        // A save failure is logged, not thrown, so install goes on even when the file could not be
        // written.
        runStartupStep("configuration save", ThrowingRunnable {
            YamlConfigurations.save(activeConfigPath, FendaRelConfig::class.java, config)
        })
    }

    private fun createPluginDataDirectory() {
        // Creating directories succeeds when the path already exists. The checked IOException is
        // wrapped so it fits ThrowingRunnable, and runStartupStep logs it.
        try {
            Files.createDirectories(dataDirectory)
        } catch (e: IOException) {
            throw UncheckedIOException(e)
        }
    }

    private fun restartUpdateChecker(config: FendaRelConfig) {
        // The old checker is shut down first so only one runs. If building the new one fails,
        // updateChecker stays null and "fendarel update" reports it as unavailable.
        shutdownUpdateChecker()
        updateChecker = createStartupComponent(
            componentName = "update checker",
            factory = ThrowingSupplier {
                // The plugin's source file may be absent, in which case null is passed on to
                // VelocityUpdateStrategy.
                val pluginJar = server.pluginManager.ensurePluginContainer(this).description.source.getOrNull()
                UpdateChecker(
                    logger,
                    VelocityUpdateStrategy(pluginJar, this),
                    config.updateServerUrl,
                    BuildInfo.VERSION,
                ).apply {
                    // With auto-update on, the full checker starts. Otherwise only version checks
                    // run.
                    if (config.isAutoUpdate) {
                        start()
                    } else {
                        startVersionCheckOnly()
                    }
                }
            },
        )
    }

    /**
     * The field is cleared before shutdown, so it is null afterwards even if the checker's
     * shutdown throws.
     */
    private fun shutdownUpdateChecker() {
        updateChecker?.also { checker ->
            updateChecker = null
            runShutdownStep("update checker shutdown", ThrowingRunnable(checker::shutdown))
        }
    }

    /**
     * Builds the whole agent graph for one config and reports whether the core connection came up.
     * It opens the stores, creates the connection manager, stream manager and dispatcher,
     * registers each RPC handler and listener, collects the capability flags, and starts the
     * manager last. Only the three core parts return false when missing. Any other missing
     * component is logged and leaves a graph with fewer features that still returns true.
     */
    private fun initialize(config: FendaRelConfig): Boolean {
        val startupStartedAt = System.nanoTime()
        // Stores left over from an earlier run are released first, so each DB file is open only
        // once at a time.
        closeStores()
        return try {
            val activeConfigPath = checkNotNull(configPath) { "configPath is not initialized" }
            // A missing state DB is not fatal here. The state-backed handlers further down are
            // skipped instead.
            val opened = createStartupComponent(
                componentName = "local state DB",
                factory = ThrowingSupplier {
                    AgentStateStore.open(AgentPaths.resolveStateDbPath(activeConfigPath)).also { store ->
                        logger.info { "Opened local state DB at ${store.dbPath()}" }
                    }
                },
            )
            stateStore = opened
            telemetryStore = createStartupComponent(
                componentName = "local telemetry DB",
                factory = ThrowingSupplier {
                    AgentTelemetryStore.open(AgentPaths.resolveTelemetryDbPath(activeConfigPath)).also { store ->
                        logger.info { "Opened local telemetry DB at ${store.dbPath()}" }
                    }
                },
            )
            // Public IP discovery needs the telemetry store, so it is started only when that store
            // opened.
            telemetryStore?.let { store ->
                publicIpDiscoveryService = createStartupComponent(
                    componentName = "public IP discovery service",
                    factory = ThrowingSupplier {
                    PublicIpDiscoveryService(store).also { service ->
                        service.start()
                    }
                    },
                )
            }
            consoleStore = createStartupComponent(
                componentName = "console log store",
                factory = ThrowingSupplier {
                    ChunkedConsoleLogStore.open(
                        AgentPaths.resolveConsoleDbPath(activeConfigPath),
                        AgentPaths.resolveConsoleChunksPath(activeConfigPath),
                    )
                },
            )
            // The analytics store opens the same file path as the telemetry store. It is built
            // after the console store so it can be given that store's reference.
            audienceAnalyticsStore = createStartupComponent(
                componentName = "local audience analytics DB",
                factory = ThrowingSupplier {
                    AudienceAnalyticsStore.open(AgentPaths.resolveTelemetryDbPath(activeConfigPath)).apply {
                        debugInformation = config.isDebugInformation
                        consoleLogStore = this@FendaRelVelocity.consoleStore
                    }
                },
            )
            // Binds the console store to the global log collector under the "velocity" labels and
            // the proxy's version string.
            consoleStore?.let { store ->
                runStartupStep("console log attachment", ThrowingRunnable {
                    logCollector.attachConsoleStore(
                        store,
                        "velocity",
                        "velocity",
                        server.version.version,
                    )
                })
            } ?: logger.warn { "Skipping console log attachment because the console store is unavailable." }

            // Without the connection manager, initialize stops here and returns false.
            val manager = createStartupComponent(
                componentName = "connection manager",
                factory = ThrowingSupplier { ConnectionManager(config) },
            ) ?: return false
            connectionManager = manager

            val streams = createStartupComponent(
                componentName = "RPC stream manager",
                factory = ThrowingSupplier { RpcStreamManager() },
            ) ?: run {
                // A failure after the manager exists goes through shutdownConnection, so the
                // fields set so far are cleared and stopped.
                shutdownConnection()
                return false
            }
            streamManager = streams

            val services = createStartupComponent(
                componentName = "RPC service dispatcher",
                factory = ThrowingSupplier { RpcServiceDispatcher(streams) },
            ) ?: run {
                shutdownConnection()
                return false
            }
            dispatcher = services
            // The manager gets its dispatcher, streams and analytics store before any handler is
            // registered, and before start at the end.
            manager.serviceDispatcher = services
            manager.streamManager = streams
            val audienceAnalytics = audienceAnalyticsStore
            manager.audienceAnalyticsStore = audienceAnalytics
            if (audienceAnalytics != null) {
                // The geo service has nothing to register, so its registrar does nothing. The
                // wrapper still turns a failure into null.
                ipGeoLookupService = registerCoreComponent(
                    componentName = "IP geo lookup service",
                    factory = ThrowingSupplier { IpGeoLookupService(config, manager, audienceAnalytics) },
                    registrar = ThrowingConsumer { },
                )
            } else {
                logger.warn { "Skipping IP geo lookup service because the audience analytics store is unavailable." }
            }

            // These capabilities are advertised through ServerInfoHandler. The set drops
            // duplicates and keeps insertion order. Every add comes before the server info handler
            // is built with this set.
            val additionalCapabilities = LinkedHashSet<Capability>()
            // The handler fields are read when a peer disconnects, not now, so handlers created
            // below are reached and cleared ones are skipped. Each cleanup has its own try, so one
            // failure does not skip the others.
            manager.addDisconnectListener { sessionId ->
                fileTransferHandler?.let { handler ->
                    try {
                        handler.onPeerDisconnect(sessionId)
                    } catch (t: Throwable) {
                        logger.warn(t) { "Failed to clean up file transfer subscriptions for $sessionId" }
                    }
                }
                hostTerminalHandler?.let { handler ->
                    try {
                        handler.onPeerDisconnect(sessionId)
                    } catch (t: Throwable) {
                        logger.warn(t) { "Failed to clean up host terminal subscriptions for $sessionId" }
                    }
                }
                hostContainerHandler?.let { handler ->
                    try {
                        handler.onPeerDisconnect(sessionId)
                    } catch (t: Throwable) {
                        logger.warn(t) { "Failed to clean up host container subscriptions for $sessionId" }
                    }
                }
            }
            // Gives the global log collector the new stream manager. shutdownConnection sets it
            // back to null at the end.
            runStartupStep("log collector stream wiring", ThrowingRunnable {
                logCollector.setStreamManager(streams)
            })

            // A single resolver is shared by the file and file transfer handlers below.
            val authorizationResolver = ConnectionAuthorizers.forConnectionManager(manager)

            val consoleHandler = registerCoreComponent(
                componentName = "console RPC handler",
                factory = ThrowingSupplier { ConsoleHandler(server, logCollector, streams, platformLifecycle) },
                registrar = ThrowingConsumer { handler ->
                    services.registerService(handler)
                    // The manager runs console commands through this handler's executeCommand.
                    manager.setConsoleCommandExecutor(ConsoleCommandExecutor(handler::executeCommand))
                },
            )
            if (consoleHandler != null) {
                additionalCapabilities.add(Capability.CAPABILITY_CONSOLE_HISTORY)
            }

            val storeHandle = stateStore
            if (storeHandle == null) {
                logger.warn { "Skipping state-backed RPC handlers because the local state DB is unavailable." }
            } else {
                manager.stateStore = storeHandle
                // Automation needs the console handler to run console commands, so it is only
                // built when that handler registered.
                if (consoleHandler != null) {
                    automationService = registerCoreComponent(
                        componentName = "automation service",
                        factory = ThrowingSupplier {
                            AutomationService(
                                storeHandle,
                                AutomationService.AutomationExecutors(
                                    AutomationService.ShellExecutor(AutomationService.Companion::executeHostShellCommand),
                                    // Console commands run on the suspending console handler, so block until done.
                                    { command -> runBlocking { consoleHandler.executeCommand(command) } },
                                ),
                            )
                        },
                        registrar = ThrowingConsumer(AutomationService::start),
                    )
                    // The automation RPC handler is registered only when the service itself
                    // started.
                    automationService?.let { service ->
                        registerCoreComponent(
                            componentName = "automation RPC handler",
                            factory = ThrowingSupplier { AutomationHandler(storeHandle, service) },
                            registrar = ThrowingConsumer(services::registerService),
                        )
                    }
                } else {
                    logger.warn { "Skipping automation service because the console RPC handler is unavailable." }
                }
                registerCoreComponent(
                    componentName = "OAuth history RPC handler",
                    factory = ThrowingSupplier { OAuthHistoryHandler(storeHandle) },
                    registrar = ThrowingConsumer(services::registerService),
                )
                registerCoreComponent(
                    componentName = "verification history RPC handler",
                    factory = ThrowingSupplier { VerificationHistoryHandler(storeHandle) },
                    registrar = ThrowingConsumer(services::registerService),
                )
                registerCoreComponent(
                    componentName = "plugin link RPC handler",
                    factory = ThrowingSupplier { PluginLinkHandler(storeHandle) },
                    registrar = ThrowingConsumer(services::registerService),
                )
                // The databases capability is advertised only when this handler registered without
                // error.
                if (registerCoreComponent(
                        componentName = "database RPC handler",
                        factory = ThrowingSupplier { DatabaseHandler(storeHandle, getServerRoot()) },
                        registrar = ThrowingConsumer(services::registerService),
                    ) != null
                ) {
                    additionalCapabilities.add(Capability.CAPABILITY_DATABASES)
                }
            }

            fileHandler = registerCoreComponent(
                componentName = "file RPC handler",
                factory = ThrowingSupplier { FileHandler(File("*"), authorizationResolver) },
                registrar = ThrowingConsumer(services::registerService),
            )
            if (fileHandler != null) {
                additionalCapabilities.add(Capability.CAPABILITY_FILE_ACL)
            }
            fileTransferHandler = registerCoreComponent(
                componentName = "file transfer RPC handler",
                factory = ThrowingSupplier { FileTransferHandler(File("*"), authorizationResolver) },
                registrar = ThrowingConsumer(services::registerService),
            )
            hostTerminalHandler = registerCoreComponent(
                componentName = "host terminal RPC handler",
                factory = ThrowingSupplier(::HostTerminalHandler),
                registrar = ThrowingConsumer(services::registerService),
            )
            registerCoreComponent(
                componentName = "host process RPC handler",
                factory = ThrowingSupplier(::HostProcessHandler),
                registrar = ThrowingConsumer(services::registerService),
            )
            // The container and user handlers register themselves on the dispatcher instead of
            // going through registerService.
            hostContainerHandler = registerCoreComponent(
                componentName = "host container RPC handler",
                factory = ThrowingSupplier { HostContainerHandler(streams) },
                registrar = ThrowingConsumer { it.register(services) },
            )
            registerCoreComponent(
                componentName = "host service RPC handler",
                factory = ThrowingSupplier(::HostServiceHandler),
                registrar = ThrowingConsumer(services::registerService),
            )
            registerCoreComponent(
                componentName = "host user RPC handler",
                factory = ThrowingSupplier(::HostUserHandler),
                registrar = ThrowingConsumer { it.register(services) },
            )

            // The player handler serves RPCs and also listens to proxy events, so it is registered
            // in both places and later unregistered from both.
            playerHandler = registerCoreComponent(
                componentName = "player RPC handler",
                factory = ThrowingSupplier { PlayerHandler(server, streams) },
                registrar = ThrowingConsumer { handler ->
                    services.registerService(handler)
                    server.eventManager.register(this, handler)
                },
            )
            // When analytics is available, player data carries the origin details from the
            // analytics store.
            if (playerHandler != null && audienceAnalytics != null) {
                playerHandler?.setOriginEnricher(audienceAnalytics.playerOriginEnricher())
            }
            // The public status player list is read from the player handler whenever the manager
            // asks for it.
            playerHandler?.let { players ->
                manager.setPublicStatusPlayerSupplier { players.publicStatusPlayers() }
            }
            eventFeedHandler = registerCoreComponent(
                componentName = "event feed RPC handler",
                factory = ThrowingSupplier { EventFeedHandler(streams) },
                registrar = ThrowingConsumer { handler ->
                    services.registerService(handler)
                    server.eventManager.register(this, handler)
                },
            )
            val geoLookup = ipGeoLookupService
            if (audienceAnalytics != null && geoLookup != null) {
                // The collector needs both the analytics store and the geo service. It registers
                // for events and then seeds the players already online, so a reload does not miss
                // current sessions.
                audienceAnalyticsCollector = registerCoreComponent(
                    componentName = "audience analytics collector",
                    factory = ThrowingSupplier {
                        AudienceAnalyticsCollector(server, audienceAnalytics, geoLookup)
                    },
                    registrar = ThrowingConsumer { collector ->
                        server.eventManager.register(this, collector)
                        collector.seedOnlinePlayers()
                    },
                )
            } else {
                logger.warn { "Skipping audience analytics collector because analytics storage or IP geo lookup is unavailable." }
            }
            // The three analytics capabilities are added together, and only when the analytics RPC
            // handler registered.
            if (audienceAnalytics != null) {
                val handler = registerCoreComponent(
                    componentName = "audience analytics RPC handler",
                    factory = ThrowingSupplier { AudienceAnalyticsHandler(audienceAnalytics) },
                    registrar = ThrowingConsumer(services::registerService),
                )
                if (handler != null) {
                    additionalCapabilities.add(Capability.CAPABILITY_PLAYER_ANALYTICS)
                    additionalCapabilities.add(Capability.CAPABILITY_SOURCE_ATTRIBUTION)
                    additionalCapabilities.add(Capability.CAPABILITY_AUDIENCE_PII)
                }
            }

            // Reset before the attempt. The block returns true only when LuckPerms is loaded, the
            // bridge is available, and every registration step finished. A thrown error becomes
            // false through registerOptionalComponent, and the field is reset again below.
            luckPermsHandler = null
            if (registerOptionalComponent("LuckPerms integration") {
                    if (isPluginLoaded("luckperms") && LuckPermsBridge.isAvailable()) {
                        val resolver = LuckPermsBridge.create(streams)
                        luckPermsHandler = resolver
                        LuckPermsBridge.register(resolver, services)
                        manager.setLuckPermsResolver(resolver)
                        true
                    } else {
                        false
                    }
                }
            ) {
                additionalCapabilities.add(Capability.CAPABILITY_LUCKPERMS_PERMISSIONS)
                logger.info { "LuckPerms integration enabled." }
            } else {
                luckPermsHandler = null
            }

            val telemetry = telemetryStore
            if (telemetry != null) {
                // The diagnostics handler is created and stored before server info registration,
                // so shutdownConnection still stops it even if that registration fails.
                val jvmDiagnostics = HostJvmDiagnosticsHandler()
                hostJvmDiagnosticsHandler = jvmDiagnostics
                serverInfoHandler = registerCoreComponent(
                    componentName = "server info RPC handler",
                    factory = ThrowingSupplier {
                        ServerInfoHandler(server, telemetry, publicIpDiscoveryService, additionalCapabilities)
                    },
                    registrar = ThrowingConsumer { handler ->
                        updateChecker?.also { checker ->
                            handler.setUpdaterStatusSupplier { checker.stateBus().toProto() }
                        }
                        handler.setJvmMemoryPressureSnapshotSupplier {
                            jvmDiagnostics.memoryPressureSnapshot()
                        }
                        // Server info, runtime details and JVM diagnostics are served as one
                        // composite service.
                        services.registerService(
                            CompositeServerService(handler, HostRuntimeDetailsHandler(), jvmDiagnostics)
                        )
                        // On reconnect, the manager sends the handler's current snapshot.
                        manager.setServerInfoSupplier { handler.snapshotForReconnect() }
                        handler.startStatsSampler()
                    },
                )
            } else {
                logger.warn { "Skipping server info RPC handler because the telemetry store is unavailable." }
            }

            // The updater RPC handler exists only when an update checker is running. It gets the
            // state store, which may be null here.
            updateChecker?.also { checker ->
                registerCoreComponent(
                    componentName = "updater RPC handler",
                    factory = ThrowingSupplier { UpdaterHandler(checker, stateStore) },
                    registrar = ThrowingConsumer(services::registerService),
                )
            }

            // The manager starts last, so every service and capability is in place before the
            // connection opens. A failed start is logged and initialize still returns true.
            runStartupStep("connection manager startup", ThrowingRunnable(manager::start))
            logger.info {
                "FendaRel agent enabled (v${BuildInfo.VERSION}, commit ${BuildInfo.shortCommit()}) " +
                    "in ${StartupTiming.formatSince(startupStartedAt)}."
            }
            true
        } catch (t: Throwable) {
            // Anything thrown outside the wrappers tears down both the connection and the stores,
            // so no half-built graph remains.
            logger.error(t) { "Failed to initialize FendaRel agent. The proxy will remain loaded in degraded mode." }
            shutdownConnection()
            closeStores()
            false
        }
    }

    /**
     * Tears down the connection graph. Every field is first copied to a local and nulled, so later
     * reads, such as the disconnect listener and the login command, already see nothing. The
     * manager stops first and the dispatcher and stream manager near the end, and the log
     * collector's stream link is cleared last. Null components get no step.
     */
    private fun shutdownConnection() {
        val manager = connectionManager
        connectionManager = null
        val fileService = fileHandler
        fileHandler = null
        val transferHandler = fileTransferHandler
        fileTransferHandler = null
        val terminalHandler = hostTerminalHandler
        hostTerminalHandler = null
        val containerHandler = hostContainerHandler
        hostContainerHandler = null
        val automation = automationService
        automationService = null
        val players = playerHandler
        playerHandler = null
        val feeds = eventFeedHandler
        eventFeedHandler = null
        val analyticsCollector = audienceAnalyticsCollector
        audienceAnalyticsCollector = null
        val serverInfo = serverInfoHandler
        serverInfoHandler = null
        val geoLookup = ipGeoLookupService
        ipGeoLookupService = null
        val permissionsHandler = luckPermsHandler
        luckPermsHandler = null
        // The LuckPerms resolver is detached from the manager before any step stops it.
        manager?.setLuckPermsResolver(null)
        val activeDispatcher = dispatcher
        dispatcher = null
        val rpcStreams = streamManager
        streamManager = null
        val jvmDiagnostics = hostJvmDiagnosticsHandler
        hostJvmDiagnosticsHandler = null

        FendaRelShutdowns.runSteps(
            logger,
            manager?.let {
                FendaRelShutdowns.step("connection manager shutdown", FendaRelShutdowns.ThrowingRunnable(it::stop))
            },
            fileService?.let {
                FendaRelShutdowns.step("file handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            transferHandler?.let {
                FendaRelShutdowns.step("file transfer handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            terminalHandler?.let {
                FendaRelShutdowns.step("host terminal handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            containerHandler?.let {
                FendaRelShutdowns.step("host container handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            automation?.let {
                FendaRelShutdowns.step("automation service shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            players?.let {
                FendaRelShutdowns.step("player handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            players?.let {
                FendaRelShutdowns.step("player handler listener unregister", FendaRelShutdowns.ThrowingRunnable {
                    server.eventManager.unregisterListener(this, it)
                })
            },
            feeds?.let {
                FendaRelShutdowns.step("event feed handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            feeds?.let {
                FendaRelShutdowns.step("event feed handler listener unregister", FendaRelShutdowns.ThrowingRunnable {
                    server.eventManager.unregisterListener(this, it)
                })
            },
            analyticsCollector?.let {
                FendaRelShutdowns.step("audience analytics collector shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            serverInfo?.let {
                FendaRelShutdowns.step("server stats sampler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            analyticsCollector?.let {
                FendaRelShutdowns.step("audience analytics listener unregister", FendaRelShutdowns.ThrowingRunnable {
                    server.eventManager.unregisterListener(this, it)
                })
            },
            geoLookup?.let {
                FendaRelShutdowns.step("IP geo lookup service shutdown", FendaRelShutdowns.ThrowingRunnable(it::close))
            },
            permissionsHandler?.let {
                FendaRelShutdowns.step("LuckPerms integration shutdown", FendaRelShutdowns.ThrowingRunnable {
                    LuckPermsBridge.shutdown(it)
                })
            },
            activeDispatcher?.let {
                FendaRelShutdowns.step("RPC service dispatcher shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            rpcStreams?.let {
                FendaRelShutdowns.step("stream manager shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            jvmDiagnostics?.let {
                FendaRelShutdowns.step("JVM diagnostics handler shutdown", FendaRelShutdowns.ThrowingRunnable(it::shutdown))
            },
            FendaRelShutdowns.step("log collector stream detach", FendaRelShutdowns.ThrowingRunnable {
                logCollector.setStreamManager(null)
            }),
        )
    }

    /**
     * Closes the stores in reverse order of their dependencies. Public IP discovery uses the
     * telemetry store, and the analytics store references the console store, so both go first.
     * Each field is nulled before its close, and each close failure is logged so the remaining
     * stores still close.
     */
    private fun closeStores() {
        publicIpDiscoveryService?.also { service ->
            publicIpDiscoveryService = null
            runShutdownStep("public IP discovery service shutdown", ThrowingRunnable(service::close))
        }
        audienceAnalyticsStore?.also { store ->
            audienceAnalyticsStore = null
            try {
                store.close()
            } catch (t: Throwable) {
                logger.warn(t) { "Failed to close local audience analytics DB" }
            }
        }
        consoleStore?.also { store ->
            consoleStore = null
            // The log collector's session is closed and the collector is detached before the store
            // is closed, so no log lines are written into a closed store.
            logCollector.closeConsoleSession(true)
            logCollector.attachConsoleStore(null, null, null, null)
            try {
                store.close()
            } catch (t: Throwable) {
                logger.warn(t) { "Failed to close console log store" }
            }
        }
        telemetryStore?.also { store ->
            telemetryStore = null
            try {
                store.close()
            } catch (t: Throwable) {
                logger.warn(t) { "Failed to close local telemetry DB" }
            }
        }
        stateStore?.also { store ->
            stateStore = null
            try {
                store.close()
            } catch (t: Throwable) {
                logger.warn(t) { "Failed to close local state DB" }
            }
        }
    }

    /**
     * Used as the root the database handler works under.
     */
    private fun getServerRoot(): File = RuntimePaths.resolveWorkingDirectory()

    /**
     * Any error while checking is treated as "not loaded", so an optional integration is skipped
     * and startup is not aborted.
     */
    private fun isPluginLoaded(pluginId: String): Boolean {
        return try {
            server.pluginManager.getPlugin(pluginId).isPresent
        } catch (t: Throwable) {
            logger.warn(t) { "Failed to check whether $pluginId is loaded. Continuing without that integration." }
            false
        }
    }

    /**
     * Runs a command body and logs any Throwable, so a failing reload, install or update never
     * reaches the command framework.
     */
    internal fun runCommandAction(commandName: String, action: ThrowingRunnable) {
        try {
            action.run()
        } catch (t: Throwable) {
            logger.error(t) { "FendaRel $commandName command failed. The proxy will remain loaded in degraded mode." }
        }
    }

    /**
     * Fun interfaces, so lambdas and method references convert to them directly in the wrapper
     * calls above.
     */
    internal fun interface ThrowingRunnable {
        fun run()
    }

    internal fun interface ThrowingSupplier<T> {
        @Throws(IOException::class, SQLException::class)
        fun get(): T
    }

    internal fun interface ThrowingConsumer<T> {
        fun accept(value: T)
    }

    private fun interface ThrowingBooleanSupplier {
        fun getAsBoolean(): Boolean
    }

    /**
     * Builds a component and hands it to its registrar. If either step throws, the error is logged
     * and null is returned, and callers treat null as an absent component.
     */
    private fun <T> registerCoreComponent(
        componentName: String,
        factory: ThrowingSupplier<T>,
        registrar: ThrowingConsumer<T>,
    ): T? {
        return try {
            val component = factory.get()
            registrar.accept(component)
            component
        } catch (t: Throwable) {
            logger.error(t) { "Failed to register $componentName. Continuing without it." }
            null
        }
    }

    /**
     * Reports whether an optional integration was enabled. A thrown error is logged at warn level
     * and counts as false.
     */
    private fun registerOptionalComponent(
        componentName: String,
        registrar: ThrowingBooleanSupplier,
    ): Boolean {
        return try {
            registrar.getAsBoolean()
        } catch (t: Throwable) {
            logger.warn(t) { "Failed to enable $componentName. Continuing without it." }
            false
        }
    }

    /**
     * Logs a failed startup step at error level and lets startup continue.
     */
    private fun runStartupStep(stepName: String, action: ThrowingRunnable) {
        try {
            action.run()
        } catch (t: Throwable) {
            logger.error(t) { "Failed to start $stepName. FendaRel will keep running in degraded mode." }
        }
    }

    /**
     * Adapts this class's runnable to the shared shutdown helper, which runs and logs the step.
     */
    private fun runShutdownStep(stepName: String, action: ThrowingRunnable) {
        FendaRelShutdowns.runStep(logger, stepName, FendaRelShutdowns.ThrowingRunnable(action::run))
    }

    /**
     * Returns the factory's value, or the fallback if it throws. With no fallback given, a failure
     * yields null.
     */
    private fun <T> createStartupComponent(
        componentName: String,
        factory: ThrowingSupplier<T>,
        fallback: T? = null,
    ): T? {
        return try {
            factory.get()
        } catch (t: Throwable) {
            logger.error(t) { "Failed to start $componentName. FendaRel will keep running in degraded mode." }
            fallback
        }
    }

    /**
     * Uses the same failure path as createStartupComponent. The elvis only narrows T? to T, so a
     * non-null result is always returned.
     */
    private fun <T : Any> createStartupComponentOrDefault(
        componentName: String,
        factory: ThrowingSupplier<T>,
        fallback: T,
    ): T {
        return createStartupComponent(
            componentName = componentName,
            factory = factory,
            fallback = fallback,
        ) ?: fallback
    }

    private companion object {
        const val ADMIN_PERMISSION = "fendarel.admin"

        /**
         * One process-wide collector shared by every instance of this class.
         */
        val logCollector = LogCollector.global()

        /**
         * Runs once, when the class is initialized and before the plugin instance exists, so log
         * capture begins as early as possible.
         */
        init {
            attachGlobalLogCollector("proxy")
        }

        /**
         * Failures are printed to stderr and not thrown. An exception from the class initializer
         * would surface as ExceptionInInitializerError and stop the class from loading.
         */
        fun attachGlobalLogCollector(owner: String) {
            try {
                logCollector.attach()
            } catch (t: Throwable) {
                System.err.println("[FendaRel] Failed to attach $owner log collector: ${t.message}")
                t.printStackTrace(System.err)
            }
        }
    }
}
