/*
 * Bukkit/Folia plugin entry point that boots the FendaRel agent: it sets up data directories,
 * scheduler bridges, commands and the update checker, then opens the local stores and wires RPC
 * handlers into a connection manager. Nearly every startup action runs through wrappers that log a
 * failure and return null or false, so one broken component leaves the plugin loaded in degraded
 * mode instead of failing enable. Nullable fields hold the live components; shutdownConnection and
 * closeStores null each field before tearing the component down. Reload and install are
 * synchronized on the plugin and rebuild everything from config. Optional integrations are retried
 * on every PluginEnableEvent until each one succeeds.
 */
package com.fendarel.agent.bukkit

import com.fendarel.agent.bukkit.handler.AudienceAnalyticsCollector
import com.fendarel.agent.bukkit.handler.ConsoleHandler
import com.fendarel.agent.bukkit.handler.EventFeedHandler
import com.fendarel.agent.bukkit.handler.FoliaHandler
import com.fendarel.agent.bukkit.handler.PlayerAdminHandler
import com.fendarel.agent.bukkit.handler.PlayerDataHandler
import com.fendarel.agent.bukkit.handler.PlayerHandler
import com.fendarel.agent.bukkit.handler.ServerInfoHandler
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.shadow.configlib.YamlConfigurations
import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shadow.incendo.cloud.bukkit.CloudBukkitCapabilities
import com.fendarel.agent.shadow.incendo.cloud.execution.ExecutionCoordinator
import com.fendarel.agent.shadow.incendo.cloud.kotlin.coroutines.extension.suspendingHandler
import com.fendarel.agent.shadow.incendo.cloud.kotlin.extension.commandBuilder
import com.fendarel.agent.shadow.incendo.cloud.paper.LegacyPaperCommandManager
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
import com.fendarel.agent.shared.handler.ChunkyHandler
import com.fendarel.agent.shared.handler.DatabaseHandler
import com.fendarel.agent.shared.handler.EssentialsHandler
import com.fendarel.agent.shared.handler.FactionsHandler
import com.fendarel.agent.shared.handler.FileHandler
import com.fendarel.agent.shared.handler.FileTransferHandler
import com.fendarel.agent.shared.handler.LuckPermsBridge
import com.fendarel.agent.shared.handler.LuckPermsResolver
import com.fendarel.agent.shared.handler.OAuthHistoryHandler
import com.fendarel.agent.shared.handler.PluginLinkHandler
import com.fendarel.agent.shared.handler.UpdaterHandler
import com.fendarel.agent.shared.handler.VaultHandler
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
import io.github.oshai.kotlinlogging.KotlinLogging
import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.server.PluginEnableEvent
import org.bukkit.plugin.java.JavaPlugin

class FendaRelBukkit : JavaPlugin() {

  /**
   * Coroutine scope for the suspending command handlers; SupervisorJob keeps one failed command
   * from cancelling the others, Dispatchers.IO keeps them off the server thread, and onDisable
   * cancels the whole scope.
   */
  private val pluginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  /**
   * Set at the start of onEnable; initialize refuses to run while it is still null.
   */
  private var configPath: Path? = null
  private var foliaLib: FoliaLib? = null
  /**
   * Built from foliaLib, so it stays null whenever Folia scheduler setup failed; onDisable clears
   * it first so late message deliveries return early.
   */
  private var bukkitScheduler: BukkitSchedulerBridge? = null
  private var connectionManager: ConnectionManager? = null
  private var dispatcher: RpcServiceDispatcher? = null
  private var streamManager: RpcStreamManager? = null
  private var playerHandler: PlayerHandler? = null
  private var playerDataHandler: PlayerDataHandler? = null
  private var fileHandler: FileHandler? = null
  private var fileTransferHandler: FileTransferHandler? = null
  private var automationService: AutomationService? = null
  private var hostTerminalHandler: HostTerminalHandler? = null
  private var hostContainerHandler: HostContainerHandler? = null
  private var eventFeedHandler: EventFeedHandler? = null
  private var audienceAnalyticsCollector: AudienceAnalyticsCollector? = null
  private var serverInfoHandler: ServerInfoHandler? = null
  private var foliaHandler: FoliaHandler? = null
  private var hostJvmDiagnosticsHandler: HostJvmDiagnosticsHandler? = null
  private var luckPermsHandler: LuckPermsResolver? = null
  private var updateChecker: UpdateChecker? = null
  private var updateNotificationQueue: SerialTaskQueue? = null
  /**
   * The stores below are opened by initialize and released by closeStores, which nulls each field
   * before closing it.
   */
  private var stateStore: AgentStateStore? = null
  private var telemetryStore: AgentTelemetryStore? = null
  private var consoleStore: ConsoleLogStore? = null
  private var audienceAnalyticsStore: AudienceAnalyticsStore? = null
  private var ipGeoLookupService: IpGeoLookupService? = null
  private var publicIpDiscoveryService: PublicIpDiscoveryService? = null
  /**
   * Capabilities this agent currently offers, filled as handlers register and cleared on every
   * teardown; a concurrent set because PluginEnableEvent callbacks add to it as well as
   * initialize.
   */
  private val extraCapabilities = ConcurrentHashMap.newKeySet<Capability>()
  /**
   * Keys of optional integrations claimed or active, so a repeated PluginEnableEvent does not
   * register the same integration twice.
   */
  private val registeredOptionalIntegrations = ConcurrentHashMap.newKeySet<String>()

  override fun onEnable() {
    // Must be set before any config load or store open, since loadConfig, saveConfig and
    // initialize all resolve paths from it.
    configPath = Path.of(dataFolder.path, "config.yml")
    runStartupStep("plugin data directory setup") {
      createPluginDataDirectory()
    }
    // On failure this yields null, and the scheduler bridge on the next line is then also null,
    // which later disables every scheduler-dependent handler.
    foliaLib = createStartupComponent("Folia scheduler integration") { FoliaLib(this) }
    bukkitScheduler = foliaLib?.let { BukkitSchedulerBridge(this, it) }
    updateNotificationQueue = createStartupComponent("update notification queue") {
      SerialTaskQueue(
        threadName = "fendarel-bukkit-update-notices",
        logger = appLogger,
        failureMessage = "Failed to queue Bukkit update notification",
      )
    }
    runStartupStep("plugin lifecycle listener registration") {
      // Fires for every plugin that enables after this one, so integrations whose plugin loads
      // later still get a registration attempt; the final true ignores cancelled events.
      server.pluginManager.registerEvent(
        PluginEnableEvent::class.java,
        object : Listener {},
        EventPriority.MONITOR,
        { _, _ ->
          tryRegisterOptionalIntegrations()
        },
        this,
        true,
      )
    }
    runStartupStep("command registration") {
      registerCommands()
    }

    // loadConfig never throws here: a failed load falls back to a default config, which has an
    // empty agent key and so takes the unconfigured branch.
    val config = loadConfig()
    restartUpdateChecker(config)
    if (config.agentKey.isEmpty()) {
      appLogger.warn { "FendaRel agent not configured. Run 'fendarel install <agentKey>' or edit config.yml" }
    } else {
      // initialize returns false in place of throwing, so update checks and the registered
      // commands stay usable when the agent cannot connect.
      if (!initialize(config)) {
        appLogger.warn { "FendaRel plugin loaded in degraded mode. Update checks and working commands remain available." }
      }
    }
    // Registered last, after the update checker exists; the join handler still reads the checker
    // and queue fields at event time, so a later reload is picked up.
    runStartupStep("update notification listener registration") {
      registerUpdateNotificationListener()
    }
  }

  override fun onDisable() {
    // Cleared before anything else so scheduled message deliveries see no bridge and stop, then
    // the scope cancel stops running command coroutines.
    bukkitScheduler = null
    pluginScope.cancel()
    shutdownUpdateChecker()
    runShutdownStep("console session shutdown") { logCollector.closeConsoleSession(true) }
    shutdownConnection()
    closeStores()
    // The field is nulled before closing so the join listener finds no queue and stops submitting
    // new notices.
    updateNotificationQueue?.also {
      updateNotificationQueue = null
      runShutdownStep("update notification queue shutdown") { it.close() }
    }
    foliaLib?.also { lib ->
      runShutdownStep("Folia scheduler shutdown") { lib.scheduler.cancelAllTasks() }
    }
    // Detached last, so log output from all the earlier shutdown steps is still collected.
    runShutdownStep("log collector detach") { logCollector.detach() }
    appLogger.info { "FendaRel agent disabled." }
  }

  private fun registerCommands() {
    // If the command manager cannot be created, no fendarel subcommands exist for this run.
    val commandManager = createStartupComponent("command manager") {
      LegacyPaperCommandManager.createNative(this, ExecutionCoordinator.asyncCoordinator())
    } ?: return

    runStartupStep("command capability registration") {
      // Brigadier registration is preferred; asynchronous completion is only tried when native
      // Brigadier is not available.
      if (commandManager.hasCapability(CloudBukkitCapabilities.NATIVE_BRIGADIER)) {
        commandManager.registerBrigadier()
      } else if (commandManager.hasCapability(CloudBukkitCapabilities.ASYNCHRONOUS_COMPLETION)) {
        commandManager.registerAsynchronousCompletions()
      }
    }

    // Shared root literal; each registerCopy below adds one subcommand under "fendarel".
    val base = commandManager.commandBuilder("fendarel") {}
    runStartupStep("reload command registration") {
      base.registerCopy("reload") {
        permission(ADMIN_PERMISSION)
        // Handlers run on pluginScope, and runCommandAction logs any failure so it never escapes
        // to the command framework.
        suspendingHandler(pluginScope) {
          runCommandAction("reload") { handleReloadCommand() }
        }
      }
    }
    runStartupStep("install command registration") {
      base.registerCopy("install") {
        permission(ADMIN_PERMISSION)
        // Install is limited to the console sender, so the agent key is only ever typed at the
        // server console.
        senderType<ConsoleCommandSender>()
        required("agentKey", StringParser.stringParser())
        suspendingHandler(pluginScope) { context ->
          val agentKey = context.get<String>("agentKey")
          runCommandAction("install") { handleInstallCommand(agentKey) }
        }
      }
    }
    runStartupStep("update command registration") {
      base.registerCopy("update") {
        permission(ADMIN_PERMISSION)
        suspendingHandler(pluginScope) {
          runCommandAction("update") { handleUpdateCommand() }
        }
      }
    }
    runStartupStep("player oauth login command registration") {
      // Login carries no permission check; any player may submit a challenge code, and the code is
      // verified remotely by the connection manager.
      base.registerCopy("login") {
        senderType<Player>()
        required("challengeCode", StringParser.stringParser())
        suspendingHandler(pluginScope) { context ->
          handlePlayerOAuthLogin(context.sender() as Player, context.get<String>("challengeCode"))
        }
      }
    }
  }

  /**
   * Tears down the connection and stores before rereading config, so an empty agent key leaves the
   * agent disconnected until install or reload. Reload and install run one at a time, so one's
   * teardown never meets the other's rebuild.
   */
  @Synchronized
  internal fun handleReloadCommand() {
    // Teardown runs before the config is reread, so a failed load still leaves nothing
    // half-connected.
    shutdownConnection()
    closeStores()
    val config = loadConfig()
    // The checker is restarted before initialize so the updater handlers wired there capture the
    // new checker, not the one just shut down.
    restartUpdateChecker(config)

    if (config.agentKey.isEmpty()) {
      appLogger.warn { "Config is missing the agent key (agentKey)." }
      return
    }

    if (initialize(config)) {
      appLogger.info { "FendaRel agent reloaded." }
    } else {
      appLogger.warn { "FendaRel agent reload completed in degraded mode. Check earlier errors for the failed components." }
    }
  }

  @Synchronized
  internal fun handleInstallCommand(agentKey: String) {
    // The key is written to config.yml before the old connection is torn down, so the new key
    // survives even if the rebuild below fails.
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

  internal fun handleUpdateCommand() {
    val checker = updateChecker
    if (checker == null) {
      appLogger.warn { "Update checker is not available." }
      return
    }
    // scheduleImmediateCheck reports whether a new check was queued; false covers both an already
    // queued check and an unavailable checker.
    if (checker.scheduleImmediateCheck()) {
      appLogger.info { "Queued an immediate FendaRel update check." }
    } else {
      appLogger.info { "An FendaRel update check is already queued or unavailable." }
    }
  }

  internal suspend fun handlePlayerOAuthLogin(player: Player, challengeCode: String?) {
    // Read once into a local, since a concurrent reload can null the field while this coroutine is
    // suspended.
    val activeConnectionManager = connectionManager
    if (activeConnectionManager == null) {
      deliverPlayerOAuthMessage(
        player,
        Component.text("[FendaRel] Login verification is unavailable right now.", NamedTextColor.RED),
      )
      return
    }

    // Trims all characters at or below space, uppercases and maps null to empty; for example "
    // ab12cd\n" becomes "AB12CD".
    val normalizedCode = challengeCode?.trim { it <= ' ' }?.uppercase().orEmpty()
    runCatching {
      val response = activeConnectionManager.completeOAuthLoginChallenge(
        normalizedCode,
        player.uniqueId,
        player.name,
      )
      // Any status other than OPERATION_STATUS_OK is shown in red; a blank server message is
      // replaced by "Login complete." or "Login failed." to match.
      val isSuccess = response.result.status == OperationStatus.OPERATION_STATUS_OK
      deliverPlayerOAuthMessage(
        player,
        Component.text(
          "[FendaRel] ${response.result.message.ifBlank { if (isSuccess) "Login complete." else "Login failed." }}",
          if (isSuccess) NamedTextColor.GREEN else NamedTextColor.RED,
        ),
      )
    }.onFailure { error ->
      if (error is CancellationException) throw error
      deliverPlayerOAuthMessage(
        player,
        Component.text("[FendaRel] Could not verify that login code right now.", NamedTextColor.RED),
      )
    }
  }

  /**
   * The send is handed to the scheduler bridge so it runs as a scheduled task, not on the IO
   * coroutine; with no bridge the message is silently dropped.
   */
  private fun deliverPlayerOAuthMessage(player: Player, message: Component) {
    val schedulerBridge = bukkitScheduler ?: return
    schedulerBridge.runNextTickIfEnabled { player.sendMessage(message) }
  }

  private fun loadConfig(): FendaRelConfig {
    // The fallback default config is used when the YAML update throws; the result type is
    // nullable, so the elvis also supplies a default.
    return (
      createStartupComponent(
        componentName = "configuration load",
        fallback = FendaRelConfig(),
      ) {
        YamlConfigurations.update(configPath, FendaRelConfig::class.java)
      } ?: FendaRelConfig()
    ).apply {
      // A migrated config is saved before applyRuntimeOverrides runs, so runtime overrides are not
      // written into config.yml by this save.
      if (migrateLegacySignalingUrl()) {
        saveConfig(this)
      }
      applyRuntimeOverrides()
    }
  }

  private fun createPluginDataDirectory() {
    try {
      Files.createDirectories(dataFolder.toPath())
    } catch (e: IOException) {
      // Wrapped unchecked so the ThrowingRunnable in runStartupStep can carry it and log it as a
      // failed step.
      throw UncheckedIOException(e)
    }
  }

  private fun saveConfig(config: FendaRelConfig) {
    runStartupStep("configuration save") {
      YamlConfigurations.save(configPath, FendaRelConfig::class.java, config)
    }
  }

  private fun restartUpdateChecker(config: FendaRelConfig) {
    // The old checker is shut down first so at most one checker runs at a time.
    shutdownUpdateChecker()
    updateChecker = createStartupComponent("update checker") {
      val checker = UpdateChecker(appLogger, BukkitUpdateStrategy(this), config.updateServerUrl, BuildInfo.VERSION)
      // Auto-update starts the full checker; otherwise it only checks versions, and
      // downloadedVersion drives the join notice below.
      if (config.isAutoUpdate) {
        checker.start()
      } else {
        checker.startVersionCheckOnly()
      }
      checker
    }
  }

  private fun shutdownUpdateChecker() {
    // The field is nulled before shutdown so readers such as handleUpdateCommand see no checker
    // while it stops.
    val checker = updateChecker ?: return
    updateChecker = null
    runShutdownStep("update checker shutdown") {
      checker.shutdown()
    }
  }

  private fun registerUpdateNotificationListener() {
    server.pluginManager.registerEvents(
      object : Listener {
        @EventHandler
        fun onJoin(event: PlayerJoinEvent) {
          // Inside runCatching, each bare return exits onJoin quietly: no queue, no checker, a
          // non-admin player or no downloaded version means no notice.
          runCatching {
            val queue = updateNotificationQueue ?: return
            val checker = updateChecker ?: return
            val player = event.player
            if (!player.hasPermission(ADMIN_PERMISSION)) {
              return
            }
            val pendingVersion = checker.downloadedVersion ?: return
            // Only the UUID and version are captured; the player is looked up again at delivery
            // time.
            queue.submit { scheduleUpdateNotification(player.uniqueId, pendingVersion) }
          }.onFailure { error ->
            appLogger.warn(error) { "Failed to notify player about downloaded FendaRel update" }
          }
        }
      },
      this,
    )
  }

  /**
   * Nullable parameters allow missing input: a null UUID, or a null or blank version, sends
   * nothing.
   */
  private fun scheduleUpdateNotification(playerUuid: UUID?, pendingVersion: String?) {
    val schedulerBridge = bukkitScheduler ?: return
    val targetUuid = playerUuid ?: return
    if (pendingVersion.isNullOrBlank()) {
      return
    }
    schedulerBridge.runNextTickIfEnabled {
      // The player may have quit between join and the scheduled tick; in that case getPlayer
      // returns null and the notice is skipped.
      val player = server.getPlayer(targetUuid) ?: return@runNextTickIfEnabled
      player.sendMessage(
        Component.text("[FendaRel] ", NamedTextColor.GOLD)
          .append(
            Component.text(
              "v$pendingVersion has been downloaded. Restart the server to apply the update.",
              NamedTextColor.YELLOW,
            ),
          ),
      )
    }
  }

  /**
   * Builds the whole agent from config and returns true on success; store failures throw, are
   * caught at the end, and undo everything, while failed handlers are only logged and skipped.
   */
  private fun initialize(config: FendaRelConfig): Boolean {
    val startupStartedAt = System.nanoTime()
    // Any stores from an earlier run are released first so reopening the same database files
    // starts clean.
    closeStores()
    try {
      val activeConfigPath = requireNotNull(configPath) { "Bukkit config path must be initialized before startup." }
      try {
        // Each IO or SQL failure while opening a store is rethrown as IllegalStateException so the
        // outer catch logs it once and tears down.
        AgentStateStore.open(AgentPaths.resolveStateDbPath(activeConfigPath)).also {
          stateStore = it
          appLogger.info { "Opened local state DB at ${it.dbPath()}" }
        }
      } catch (e: java.io.IOException) {
        throw IllegalStateException("Failed to open local state DB", e)
      } catch (e: java.sql.SQLException) {
        throw IllegalStateException("Failed to open local state DB", e)
      }
      val activeTelemetryStore = try {
        AgentTelemetryStore.open(AgentPaths.resolveTelemetryDbPath(activeConfigPath)).also {
          telemetryStore = it
          appLogger.info { "Opened local telemetry DB at ${it.dbPath()}" }
        }
      } catch (e: java.io.IOException) {
        throw IllegalStateException("Failed to open local telemetry DB", e)
      } catch (e: java.sql.SQLException) {
        throw IllegalStateException("Failed to open local telemetry DB", e)
      }
      publicIpDiscoveryService = createStartupComponent("public IP discovery service") {
        // The discovery service reads from the telemetry store opened just above, so it must start
        // after that store.
        PublicIpDiscoveryService(activeTelemetryStore).also { it.start() }
      }
      consoleStore = try {
        ChunkedConsoleLogStore.open(
          dbPath = AgentPaths.resolveConsoleDbPath(activeConfigPath),
          chunksPath = AgentPaths.resolveConsoleChunksPath(activeConfigPath),
        ).also {
          appLogger.info { "Opened console log store" }
        }
      } catch (e: java.io.IOException) {
        throw IllegalStateException("Failed to open console log store", e)
      } catch (e: java.sql.SQLException) {
        throw IllegalStateException("Failed to open console log store", e)
      }
      try {
        // Opens the same database path as the telemetry store, then gets the debug flag and the
        // console store just opened.
        AudienceAnalyticsStore.open(AgentPaths.resolveTelemetryDbPath(activeConfigPath))
          .also {
            audienceAnalyticsStore = it
            it.debugInformation = config.isDebugInformation
            it.consoleLogStore = consoleStore
          }
      } catch (e: java.io.IOException) {
        throw IllegalStateException("Failed to open local audience analytics DB", e)
      } catch (e: java.sql.SQLException) {
        throw IllegalStateException("Failed to open local audience analytics DB", e)
      }
      runStartupStep("console log attachment") {
        // Attaching lets the log collector write console output into the new store; closeStores
        // detaches it again with all nulls.
        logCollector.attachConsoleStore(
          consoleStore = consoleStore,
          loader = "bukkit",
          serverName = server.name,
          mcVersion = server.version,
        )
      }

      connectionManager = createStartupComponent("connection manager") {
        ConnectionManager(config)
      }
      // A missing connection manager ends startup with false; nothing else can be wired without
      // it.
      if (connectionManager == null) {
        return false
      }
      streamManager = createStartupComponent("RPC stream manager") {
        RpcStreamManager()
      }
      if (streamManager == null) {
        shutdownConnection()
        return false
      }
      val streams = requireNotNull(streamManager) { "RPC stream manager must be available after startup." }
      dispatcher = createStartupComponent("RPC service dispatcher") {
        RpcServiceDispatcher(streams)
      }
      if (dispatcher == null) {
        shutdownConnection()
        return false
      }
      // Shadows the nullable field with the non-null instance that all registrars below capture.
      val dispatcher = dispatcher!!
      // Capabilities and integration claims restart empty so only components registered in this
      // run are offered.
      extraCapabilities.clear()
      registeredOptionalIntegrations.clear()

      val manager = requireNotNull(connectionManager) { "Connection manager must be available after startup." }
      val registeredStateStore = requireNotNull(stateStore) { "State store must be open before RPC handlers start." }
      val registeredAudienceAnalyticsStore = requireNotNull(audienceAnalyticsStore) {
        "Audience analytics store must be open before RPC handlers start."
      }
      manager.serviceDispatcher = dispatcher
      manager.streamManager = streams
      manager.setStateStore(registeredStateStore)
      manager.setAudienceAnalyticsStore(registeredAudienceAnalyticsStore)
      ipGeoLookupService = registerCoreComponent(
        "IP geo lookup service",
        factory = { IpGeoLookupService(config, manager, registeredAudienceAnalyticsStore) },
      )
      // Runs on each peer disconnect; the fields are read at that moment, so handlers already torn
      // down are skipped, and each cleanup has its own runCatching so one failure does not skip
      // the rest.
      manager.addDisconnectListener { peerId ->
        fileTransferHandler?.also { transferHandler ->
          runCatching { transferHandler.onPeerDisconnect(peerId) }
            .onFailure { error ->
              appLogger.warn(error) { "Failed to clean up file transfer subscriptions for $peerId" }
            }
        }
        hostTerminalHandler?.also { terminalHandler ->
          runCatching { terminalHandler.onPeerDisconnect(peerId) }
            .onFailure { error ->
              appLogger.warn(error) { "Failed to clean up host terminal subscriptions for $peerId" }
            }
        }
        hostContainerHandler?.also { containerHandler ->
          runCatching { containerHandler.onPeerDisconnect(peerId) }
            .onFailure { error ->
              appLogger.warn(error) { "Failed to clean up host container subscriptions for $peerId" }
            }
        }
      }
      runStartupStep("log collector stream wiring") {
        logCollector.setStreamManager(streams)
      }
      // The same authorization resolver is shared by the file and file transfer handlers below.
      val authorizationResolver = ConnectionAuthorizers.forConnectionManager(manager)
      val schedulerBridge = bukkitScheduler
      val foliaScheduler = foliaLib
      var consoleHandler: ConsoleHandler? = null
      // Without the scheduler bridge the console handler is skipped, and since automation needs
      // the console handler, automation is skipped too.
      if (schedulerBridge == null) {
        appLogger.warn { "Bukkit scheduler integration is unavailable. Scheduler-dependent handlers will be skipped." }
      } else {
        consoleHandler = registerCoreComponent(
          componentName = "console RPC handler",
          factory = {
            ConsoleHandler(
              schedulerBridge = schedulerBridge,
              logCollector = logCollector,
              streamManager = streams,
            )
          },
          registrar = { handler ->
            dispatcher.registerService(handler)
            manager.setConsoleCommandExecutor(ConsoleCommandExecutor { command -> handler.executeCommand(command) })
          },
        )
        if (consoleHandler != null) {
          extraCapabilities.add(Capability.CAPABILITY_CONSOLE_HISTORY)
        }
        val activeConsoleHandler = consoleHandler
        if (activeConsoleHandler != null) {
          automationService = registerCoreComponent(
            "automation service",
            factory = {
              AutomationService(
                store = registeredStateStore,
                executors = AutomationService.AutomationExecutors(
                  executeHostShell = { command -> AutomationService.executeHostShellCommand(command) },
                  executeConsoleCommand = { command ->
                    runBlocking {
                      activeConsoleHandler.executeCommand(command)
                    }
                  },
                ),
              )
            },
            registrar = { service -> service.start() },
          )
          if (automationService != null) {
            val activeAutomationService = requireNotNull(automationService) {
              "Automation service must be available after registration."
            }
            registerCoreComponent(
              componentName = "automation RPC handler",
              factory = { AutomationHandler(registeredStateStore, activeAutomationService) },
              registrar = { service -> dispatcher.registerService(service) },
            )
          }
        } else {
          appLogger.warn { "Skipping automation service because the console RPC handler is unavailable." }
        }
      }
      // From here on the handlers need only the stores and dispatcher, so they register whether or
      // not the scheduler bridge exists.
      registerCoreComponent(
        componentName = "OAuth history RPC handler",
        factory = { OAuthHistoryHandler(registeredStateStore) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      registerCoreComponent(
        componentName = "verification history RPC handler",
        factory = { VerificationHistoryHandler(registeredStateStore) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      registerCoreComponent(
        componentName = "plugin link RPC handler",
        factory = { PluginLinkHandler(registeredStateStore) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      registerCoreComponent(
        componentName = "database RPC handler",
        factory = { DatabaseHandler(registeredStateStore, getServerRoot()) },
        registrar = { handler -> handler.register(dispatcher) },
      )?.also {
        extraCapabilities.add(Capability.CAPABILITY_DATABASES)
      }
      fileHandler = registerCoreComponent(
        "file RPC handler",
        factory = { FileHandler(File("*"), authorizationResolver) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      if (fileHandler != null) {
        extraCapabilities.add(Capability.CAPABILITY_FILE_ACL)
      }
      fileTransferHandler = registerCoreComponent(
        "file transfer RPC handler",
        factory = { FileTransferHandler(File("*"), authorizationResolver) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      hostTerminalHandler = registerCoreComponent(
        "host terminal RPC handler",
        factory = { HostTerminalHandler() },
        registrar = { handler -> handler.register(dispatcher) },
      )
      registerCoreComponent(
        "host process RPC handler",
        factory = { HostProcessHandler() },
        registrar = { handler -> handler.register(dispatcher) },
      )
      hostContainerHandler = registerCoreComponent(
        "host container RPC handler",
        factory = { HostContainerHandler(streams) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      registerCoreComponent(
        "host service RPC handler",
        factory = { HostServiceHandler() },
        registrar = { handler -> handler.register(dispatcher) },
      )
      registerCoreComponent(
        "host user RPC handler",
        factory = { HostUserHandler() },
        registrar = { handler -> handler.register(dispatcher) },
      )
      if (schedulerBridge != null) {
        // Player, player data and player admin handlers all run work through the scheduler bridge,
        // so they share the same guard.
        playerHandler = registerCoreComponent(
          "player RPC handler",
          factory = { PlayerHandler(this, schedulerBridge, streams) },
          registrar = { handler -> handler.register(dispatcher) },
        )
        playerHandler?.setOriginEnricher(registeredAudienceAnalyticsStore.playerOriginEnricher())
        playerHandler?.also { handler ->
          manager.setPublicStatusPlayerSupplier {
            handler.publicStatusPlayers()
          }
        }
        playerDataHandler = registerCoreComponent(
          "player data RPC handler",
          factory = { PlayerDataHandler(schedulerBridge, audienceAnalyticsStore) },
          registrar = { handler -> handler.register(dispatcher) },
        )
        if (playerDataHandler != null) {
          extraCapabilities.add(Capability.CAPABILITY_PLAYERDATA_PROFILES)
        }
        if (
          registerCoreComponent(
            "player admin RPC handler",
            factory = { PlayerAdminHandler(schedulerBridge) },
            registrar = { handler -> handler.register(dispatcher) },
          ) != null
        ) {
          extraCapabilities.add(Capability.CAPABILITY_PLAYER_ADMIN)
        }
      } else {
        appLogger.warn { "Skipping player RPC handlers because Bukkit scheduler integration is unavailable." }
      }
      eventFeedHandler = registerCoreComponent(
        "event feed RPC handler",
        factory = { EventFeedHandler(this, streams) },
        registrar = { handler -> handler.register(dispatcher) },
      )
      // The collector needs the geo lookup service; the analytics RPC handler below does not, so
      // it can still register alone.
      if (ipGeoLookupService != null) {
        val activeIpGeoLookupService = requireNotNull(ipGeoLookupService) {
          "IP geo lookup service must be available after registration."
        }
        audienceAnalyticsCollector = registerCoreComponent(
          "audience analytics collector",
          factory = { AudienceAnalyticsCollector(this, registeredAudienceAnalyticsStore, activeIpGeoLookupService) },
          registrar = { collector -> collector.register() },
        )
      } else {
        appLogger.warn { "Skipping audience analytics collector because the IP geo lookup service is unavailable." }
      }
      if (
        registerCoreComponent(
          "audience analytics RPC handler",
          factory = { AudienceAnalyticsHandler(registeredAudienceAnalyticsStore) },
          registrar = { handler -> handler.register(dispatcher) },
        ) != null
      ) {
        // One successful analytics handler turns on three capabilities together.
        extraCapabilities.add(Capability.CAPABILITY_PLAYER_ANALYTICS)
        extraCapabilities.add(Capability.CAPABILITY_SOURCE_ATTRIBUTION)
        extraCapabilities.add(Capability.CAPABILITY_AUDIENCE_PII)
      }
      // Integrations whose plugins were already enabled register now; later ones come through the
      // PluginEnableEvent listener.
      tryRegisterOptionalIntegrations()
      // The class check comes first and && short-circuits, so on a server without that class no
      // Folia handler is built.
      if (BukkitRuntimeSupport.classExists("io.papermc.paper.threadedregions.RegionizedServer") &&
        registerOptionalComponent("Folia region metrics integration") {
          val handler = FoliaHandler(streams, activeTelemetryStore)
          dispatcher.registerService(handler)
          foliaHandler = handler
          true
        }
      ) {
        extraCapabilities.add(Capability.CAPABILITY_FOLIA_REGIONS)
        appLogger.info { "Folia region metrics integration enabled." }
      }

      // Server info needs the Folia scheduler itself, not just the bridge, so both must be
      // present.
      if (schedulerBridge == null || foliaScheduler == null) {
        appLogger.warn { "Skipping server info RPC handler because Bukkit scheduler integration is unavailable." }
      } else {
        val activeHostJvmDiagnosticsHandler = HostJvmDiagnosticsHandler()
        hostJvmDiagnosticsHandler = activeHostJvmDiagnosticsHandler
        serverInfoHandler = registerCoreComponent(
          "server info RPC handler",
          factory = {
            ServerInfoHandler(
              foliaLib = foliaScheduler,
              telemetryStore = activeTelemetryStore,
              publicIpDiscoveryService = publicIpDiscoveryService,
              capabilities = extraCapabilities,
            )
          },
          registrar = { handler ->
            val checker = updateChecker
            if (checker != null) {
              // Uses the checker present at registration time; reload restarts the checker before
              // calling initialize, so this is the current one.
              handler.setUpdaterStatusSupplier { checker.stateBus().toProto() }
            }
            handler.setJvmMemoryPressureSnapshotSupplier {
              activeHostJvmDiagnosticsHandler.memoryPressureSnapshot()
            }
            dispatcher.registerService(
              CompositeServerService(
                serverInfoHandler = handler,
                hostRuntimeDetailsHandler = HostRuntimeDetailsHandler(),
                jvmDiagnosticsHandler = activeHostJvmDiagnosticsHandler,
              ),
            )
            manager.setServerInfoSupplier {
              // Supplies the server snapshot the connection manager sends on reconnect.
              handler.snapshotForReconnect()
            }
            handler.startStatsSampler()
          },
        )
      }

      val checker = updateChecker
      if (checker != null) {
        registerCoreComponent(
          componentName = "updater RPC handler",
          factory = { UpdaterHandler(checker, stateStore) },
          registrar = { handler -> dispatcher.registerService(handler) },
        )
      }

      runStartupStep("connection manager startup") {
        // Started only after all handlers are registered, so the dispatcher is fully populated
        // when the connection comes up.
        manager.start()
      }
      appLogger.info {
        "FendaRel agent enabled (v${BuildInfo.VERSION}, commit ${BuildInfo.shortCommit()}) in " +
          "${StartupTiming.formatSince(startupStartedAt)}."
      }
      // True even if some core handlers failed; those were logged and left out of the capability
      // set.
      return true
    } catch (t: Throwable) {
      appLogger.error(t) { "Failed to initialize FendaRel agent. The plugin will remain loaded in degraded mode." }
      shutdownConnection()
      closeStores()
      return false
    }
  }

  private fun shutdownConnection() {
    // Each field is copied to a local and nulled before any shutdown, so concurrent readers such
    // as the disconnect listener and the PluginEnableEvent hook see null rather than a
    // half-stopped component.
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
    val foliaRegions = foliaHandler
    foliaHandler = null
    val geoLookupService = ipGeoLookupService
    ipGeoLookupService = null
    val publicIpService = publicIpDiscoveryService
    publicIpDiscoveryService = null
    val permissionsHandler = luckPermsHandler
    luckPermsHandler = null
    // The LuckPerms resolver is unhooked from the connection manager before the resolver is shut
    // down.
    manager?.setLuckPermsResolver(null)
    val activeDispatcher = dispatcher
    dispatcher = null
    val rpcStreams = streamManager
    streamManager = null
    val jvmDiagnostics = hostJvmDiagnosticsHandler
    hostJvmDiagnosticsHandler = null
    playerDataHandler = null
    extraCapabilities.clear()
    registeredOptionalIntegrations.clear()
    // Steps run in the listed order: connection manager first, then handlers and services, with
    // dispatcher, stream manager and the log collector stream detach at the end; absent components
    // contribute null entries.
    FendaRelShutdowns.runSteps(
      appLogger,
      manager?.let { target -> FendaRelShutdowns.step("connection manager shutdown") { target.stop() } },
      fileService?.let { target -> FendaRelShutdowns.step("file handler shutdown") { target.shutdown() } },
      transferHandler?.let { target -> FendaRelShutdowns.step("file transfer handler shutdown") { target.shutdown() } },
      terminalHandler?.let { target -> FendaRelShutdowns.step("host terminal handler shutdown") { target.shutdown() } },
      containerHandler?.let { target -> FendaRelShutdowns.step("host container handler shutdown") { target.shutdown() } },
      automation?.let { target -> FendaRelShutdowns.step("automation service shutdown") { target.shutdown() } },
      players?.let { target -> FendaRelShutdowns.step("player handler shutdown") { target.shutdown() } },
      feeds?.let { target -> FendaRelShutdowns.step("event feed handler shutdown") { target.shutdown() } },
      analyticsCollector?.let { collector ->
        FendaRelShutdowns.step("audience analytics collector shutdown", collector::unregister)
      },
      serverInfo?.let { target -> FendaRelShutdowns.step("server stats sampler shutdown") { target.shutdown() } },
      foliaRegions?.let { target -> FendaRelShutdowns.step("Folia stats sampler shutdown") { target.shutdown() } },
      geoLookupService?.let { target -> FendaRelShutdowns.step("IP geo lookup service shutdown") { target.close() } },
      publicIpService?.let { target -> FendaRelShutdowns.step("public IP discovery service shutdown") { target.close() } },
      permissionsHandler?.let { resolver ->
        FendaRelShutdowns.step("LuckPerms integration shutdown") { LuckPermsBridge.shutdown(resolver) }
      },
      activeDispatcher?.let { target -> FendaRelShutdowns.step("RPC service dispatcher shutdown") { target.shutdown() } },
      rpcStreams?.let { target -> FendaRelShutdowns.step("stream manager shutdown") { target.shutdown() } },
      jvmDiagnostics?.let { target -> FendaRelShutdowns.step("JVM diagnostics handler shutdown") { target.shutdown() } },
      FendaRelShutdowns.step("log collector stream detach") {
        logCollector.setStreamManager(null)
      },
    )
  }

  /**
   * Stores are released in reverse of opening: analytics, console, telemetry, then state, with the
   * discovery service first since it reads the telemetry store.
   */
  private fun closeStores() {
    val service = publicIpDiscoveryService
    publicIpDiscoveryService = null
    val analyticsStore = audienceAnalyticsStore
    audienceAnalyticsStore = null
    val logs = consoleStore
    consoleStore = null
    val telemetry = telemetryStore
    telemetryStore = null
    val store = stateStore
    stateStore = null
    if (service != null) {
      runShutdownStep("public IP discovery service shutdown") { service.close() }
    }
    // The console session is closed and the collector detached before the console store itself is
    // closed below.
    if (logs != null) {
      runShutdownStep("console session shutdown") { logCollector.closeConsoleSession(true) }
      logCollector.attachConsoleStore(null, null, null, null)
    }
    FendaRelShutdowns.runSteps(
      appLogger,
      analyticsStore?.let { target -> FendaRelShutdowns.step("audience analytics store shutdown") { target.close() } },
      logs?.let { target -> FendaRelShutdowns.step("console log store shutdown") { target.close() } },
      telemetry?.let { target -> FendaRelShutdowns.step("telemetry store shutdown") { target.close() } },
      store?.let { target -> FendaRelShutdowns.step("state store shutdown") { target.close() } },
    )
  }

  private fun getServerRoot(): File {
    return RuntimePaths.resolveWorkingDirectory()
  }

  private fun isPluginEnabled(pluginName: String): Boolean {
    // A plugin that is not installed counts as not enabled.
    val plugin = server.pluginManager.getPlugin(pluginName) ?: return false
    return plugin.isEnabled
  }

  private fun tryRegisterOptionalIntegrations() {
    // With no dispatcher, before startup or after teardown, nothing is attempted and no keys are
    // claimed, so a later call can still register everything.
    val activeDispatcher = dispatcher ?: return
    registerOptionalIntegration(
      integrationKey = "LuckPerms",
      capability = Capability.CAPABILITY_LUCKPERMS_PERMISSIONS,
      componentName = "LuckPerms integration",
    ) {
      // LuckPerms also needs the stream manager and connection manager; if either is missing the
      // attempt reports false and is retried later.
      if (!isPluginEnabled("LuckPerms") || !BukkitRuntimeSupport.classExists("net.luckperms.api.LuckPermsProvider")) {
        return@registerOptionalIntegration false
      }
      val streams = streamManager ?: return@registerOptionalIntegration false
      val manager = connectionManager ?: return@registerOptionalIntegration false
      luckPermsHandler = LuckPermsBridge.create(streams).also { resolver ->
        LuckPermsBridge.register(resolver, activeDispatcher)
        manager.setLuckPermsResolver(resolver)
      }
      true
    }
    registerOptionalIntegration(
      integrationKey = "Vault",
      capability = Capability.CAPABILITY_VAULT_ECONOMY,
      componentName = "Vault economy integration",
    ) {
      val schedulerBridge = bukkitScheduler ?: return@registerOptionalIntegration false
      // Each remaining integration needs the scheduler bridge, its plugin enabled and its API
      // classes present before its handler registers.
      isOptionalIntegrationAvailable(
        "Vault",
        "net.milkbowl.vault.economy.Economy",
      ) && VaultHandler.register(activeDispatcher, schedulerBridge)
    }
    registerOptionalIntegration(
      integrationKey = "Essentials",
      capability = Capability.CAPABILITY_ESSENTIALSX,
      componentName = "EssentialsX integration",
    ) {
      val schedulerBridge = bukkitScheduler ?: return@registerOptionalIntegration false
      isOptionalIntegrationAvailable(
        "Essentials",
        "net.ess3.api.IEssentials",
        "net.ess3.api.events.AfkStatusChangeEvent",
        "net.essentialsx.api.v2.events.HomeModifyEvent",
        "net.essentialsx.api.v2.events.UserMailEvent",
      ) && EssentialsHandler.register(activeDispatcher, this, schedulerBridge)
    }
    registerOptionalIntegration(
      integrationKey = "Chunky",
      capability = Capability.CAPABILITY_CHUNKY_TASKS,
      componentName = "Chunky integration",
    ) {
      val schedulerBridge = bukkitScheduler ?: return@registerOptionalIntegration false
      isOptionalIntegrationAvailable(
        "Chunky",
        "org.popcraft.chunky.api.ChunkyAPI",
        "org.popcraft.chunky.api.event.task.GenerationCompleteEvent",
        "org.popcraft.chunky.api.event.task.GenerationProgressEvent",
      ) && ChunkyHandler.register(activeDispatcher, schedulerBridge)
    }
    registerOptionalIntegration(
      integrationKey = "FactionsUUID",
      capability = Capability.CAPABILITY_FACTIONSUUID,
      componentName = "FactionsUUID integration",
    ) {
      val schedulerBridge = bukkitScheduler ?: return@registerOptionalIntegration false
      isOptionalIntegrationAvailable(
        "FactionsUUID",
        "dev.kitteh.factions.Factions",
        "dev.kitteh.factions.FPlayers",
        "dev.kitteh.factions.Board",
      ) && FactionsHandler.register(activeDispatcher, schedulerBridge)
    }
  }

  private fun registerOptionalIntegration(
    integrationKey: String,
    capability: Capability,
    componentName: String,
    registrar: ThrowingBooleanSupplier,
  ) {
    // The key is claimed atomically before the attempt, so two PluginEnableEvent callbacks cannot
    // register the same integration twice.
    if (!registeredOptionalIntegrations.add(integrationKey)) {
      return
    }
    if (registerOptionalComponent(componentName, registrar)) {
      extraCapabilities.add(capability)
      appLogger.info { "$componentName enabled." }
    } else {
      // The claim is released on failure so a later PluginEnableEvent retries it; for example
      // Vault not yet enabled at startup is retried when Vault enables.
      registeredOptionalIntegrations.remove(integrationKey)
    }
  }

  /**
   * Logs a failed command action and swallows it, so a command failure never disables the plugin.
   */
  internal fun runCommandAction(commandName: String, action: ThrowingRunnable) {
    runCatching { action.run() }.onFailure { error ->
      appLogger.error(error) { "FendaRel $commandName command failed. The plugin will remain loaded in degraded mode." }
    }
  }

  private fun isOptionalIntegrationAvailable(pluginName: String, vararg requiredClasses: String): Boolean {
    if (!isPluginEnabled(pluginName)) {
      return false
    }
    // With no class names given, all() is true and only the plugin check decides.
    return requiredClasses.all { BukkitRuntimeSupport.classExists(it) }
  }

  private fun <T : Any> registerCoreComponent(
    componentName: String,
    factory: ThrowingSupplier<T>,
    registrar: ThrowingConsumer<T> = {},
  ): T? {
    // Factory and registrar share one runCatching, so a registrar failure also yields null even
    // though the component was created.
    return runCatching {
      factory.get().also { component ->
        registrar.accept(component)
      }
    }.onFailure { error ->
      appLogger.error(error) { "Failed to register $componentName. Continuing without it." }
    }.getOrNull()
  }

  private fun registerOptionalComponent(
    componentName: String,
    registrar: ThrowingBooleanSupplier,
  ): Boolean {
    // An exception counts as false, which lets registerOptionalIntegration release the claim and
    // retry later.
    return runCatching {
      registrar.getAsBoolean()
    }.onFailure { error ->
      appLogger.warn(error) { "Failed to enable $componentName. Continuing without it." }
    }.getOrDefault(false)
  }

  private fun runStartupStep(stepName: String, action: ThrowingRunnable) {
    runCatching { action.run() }.onFailure { error ->
      appLogger.error(error) { "Failed to start $stepName. FendaRel will keep running in degraded mode." }
    }
  }

  private fun runShutdownStep(stepName: String, action: ThrowingRunnable) {
    FendaRelShutdowns.runStep(appLogger, stepName) { action.run() }
  }

  /**
   * Returns the created component, or the fallback, null by default, after logging the failure.
   */
  private fun <T : Any> createStartupComponent(
    componentName: String,
    fallback: T? = null,
    factory: ThrowingSupplier<T>,
  ): T? {
    return runCatching { factory.get() }
      .getOrElse { error ->
        appLogger.error(error) { "Failed to start $componentName. FendaRel will keep running in degraded mode." }
        fallback
      }
  }

  /**
   * Function interfaces so the lambdas above can be passed straight to the startup and shutdown
   * wrappers.
   */
  internal fun interface ThrowingRunnable {
    fun run()
  }

  private fun interface ThrowingSupplier<T : Any> {
    fun get(): T
  }

  private fun interface ThrowingBooleanSupplier {
    fun getAsBoolean(): Boolean
  }

  private fun interface ThrowingConsumer<T : Any> {
    fun accept(value: T)
  }

  companion object {
    private val appLogger = KotlinLogging.logger {}
    /**
     * One process-wide collector attached when the companion initializes; an attach failure goes
     * to stderr and does not stop the class from loading.
     */
    private val logCollector = LogCollector.global().also { collector ->
      runCatching { collector.attach() }.onFailure { error ->
        System.err.println("[FendaRel] Failed to attach plugin log collector: ${error.message}")
        error.printStackTrace(System.err)
      }
    }
    /**
     * Required for reload, install and update, and for receiving downloaded-update notices on
     * join.
     */
    private const val ADMIN_PERMISSION = "fendarel.admin"
  }
}
