/*
 * Builds a ServerInfo protobuf snapshot of a running Velocity proxy for the agent's telemetry.
 * buildServerInfo overrides the shared base handler's hook and fills one builder in stages: live
 * player counts and JVM memory and uptime, best-effort CPU load, backend servers, OS, Java and
 * user properties, fixed environment flags, loaded plugins, and capabilities. The base-class
 * helpers jvmMemoryPressureSnapshot and applyAgentMetadata run last. The telemetry store and IP
 * discovery service go straight to the base class, while extraCapabilities are appended on every
 * call.
 */
package com.fendarel.agent.velocity.handler

import com.fendarel.agent.proto.AgentKind
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.EnvironmentInfo
import com.fendarel.agent.proto.JavaInfo
import com.fendarel.agent.proto.OsInfo
import com.fendarel.agent.proto.Platform
import com.fendarel.agent.proto.PlatformInfo
import com.fendarel.agent.proto.PlatformType
import com.fendarel.agent.proto.PluginInfo
import com.fendarel.agent.proto.RuntimeFlag
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.UserInfo
import com.fendarel.agent.proto.WorldInfo
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.host.HostMetadata
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.server.AbstractServerInfoHandler
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.RuntimePaths
import com.velocitypowered.api.proxy.ProxyServer
import io.github.oshai.kotlinlogging.KotlinLogging
import java.lang.management.ManagementFactory
import kotlin.jvm.optionals.getOrNull

/**
 * Collects server information for Velocity platform.
 */
class ServerInfoHandler(
    private val server: ProxyServer,
    telemetryStore: AgentTelemetryStore,
    publicIpDiscoveryService: PublicIpDiscoveryService?,
    private val extraCapabilities: Collection<Capability>,
) : AbstractServerInfoHandler(telemetryStore, publicIpDiscoveryService) {

    /**
     * Each call reads live state into a new builder, so two snapshots share nothing. This
     * implementation returns a built message unless an exception escapes, even though the
     * signature allows null.
     */
    override fun buildServerInfo(): ServerInfo? {
        val runtime = Runtime.getRuntime()
        val runtimeMX = ManagementFactory.getRuntimeMXBean()
        // The proxy's version string fills both version and Minecraft version. Max players is the
        // configured showMaxPlayers display value. Used memory is committed heap minus free heap:
        // for example, 512 MiB total and 200 MiB free gives 312 MiB.
        val builder =
            ServerInfo.newBuilder()
                .setName("Velocity")
                .setVersion(server.version.version)
                .setMinecraftVersion(server.version.version)
                .setServerType("Velocity")
                .setOnlinePlayers(server.playerCount)
                .setMaxPlayers(server.configuration.showMaxPlayers)
                .setUsedMemory(runtime.totalMemory() - runtime.freeMemory())
                .setMaxMemory(runtime.maxMemory())
                .setUptime(ProtoMetadata.duration(runtimeMX.uptime))
                .setServerStartedAt(ProtoMetadata.timestamp(runtimeMX.startTime))

        // On JVMs without the com.sun extension, the cast throws ClassCastException, which is a
        // RuntimeException. The warning is logged and the snapshot continues without CPU usage.
        // processCpuLoad can be negative when the JVM cannot measure it.
        try {
            val sunOsBean = ManagementFactory.getOperatingSystemMXBean() as com.sun.management.OperatingSystemMXBean
            builder.setCpuUsage(sunOsBean.processCpuLoad)
        } catch (throwable: RuntimeException) {
            logger.warn(throwable) { "Failed to read process CPU usage" }
        }

        // Each registered backend server is reported as a world, with the number of players
        // connected to it at this moment.
        server.allServers.forEach { registeredServer ->
            builder.addWorlds(
                WorldInfo.newBuilder()
                    .setName(registeredServer.serverInfo.name)
                    .setPlayers(registeredServer.playersConnected.size)
                    .build(),
            )
        }

        // This display form goes only into UserInfo. Plugin data folders below are built from
        // resolveWorkingDirectory instead.
        val workingDirectory = RuntimePaths.resolveWorkingDirectoryDisplayPath()

        builder.setOsInfo(
            OsInfo.newBuilder()
                .setName(System.getProperty("os.name"))
                .setVersion(System.getProperty("os.version"))
                .setArch(System.getProperty("os.arch"))
                .build(),
        )

        builder.setJavaInfo(
            JavaInfo.newBuilder()
                .setVersion(System.getProperty("java.version"))
                .setVendor(System.getProperty("java.vendor"))
                .setVmName(System.getProperty("java.vm.name"))
                .setVmVersion(System.getProperty("java.vm.version"))
                .setVmVendor(System.getProperty("java.vm.vendor"))
                .build(),
        )

        builder.setUserInfo(
            UserInfo.newBuilder()
                .setName(System.getProperty("user.name"))
                .setHome(System.getProperty("user.home"))
                .setDir(workingDirectory)
                .build(),
        )
        builder.setBuildInfo(BuildInfo.toProto())

        // These values are constant on this platform: a non-hybrid proxy with six runtime flags,
        // of which only the Velocity flag is true.
        builder.setEnvironmentInfo(
            EnvironmentInfo.newBuilder()
                .setPlatform(Platform.PLATFORM_VELOCITY)
                .setPlatformType(PlatformType.PLATFORM_TYPE_PROXY)
                .setHybrid(false)
                .setClassInfo(
                    HostMetadata.classInfo(
                        mutableListOf(
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_CRAFT_BUKKIT, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_SPIGOT, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_PAPER, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_FOLIA, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_BUNGEECORD, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_VELOCITY, true),
                        ),
                    ),
                )
                .build(),
        )

        val platformInfoBuilder =
            PlatformInfo.newBuilder()
                .setPlatformName("Velocity")
                .setPlatformVersion(server.version.version)

        // Every loaded plugin is reported as enabled. A plugin with no name falls back to its id,
        // and a missing version becomes "unknown".
        server.pluginManager.plugins.forEach { plugin ->
            val description = plugin.description
            val pluginBuilder =
                PluginInfo.newBuilder()
                    .setEnabled(true)
                    .setId(description.id)
                    .setName(description.name.getOrNull() ?: description.id)
                    .setVersion(description.version.getOrNull() ?: "unknown")
                    .addAllAuthors(description.authors)

            // The data folder is inferred as working directory/plugins/<id>, not read from the
            // plugin. The canonical path resolves relative segments, and backslashes become
            // forward slashes, so C:\srv\plugins\foo is sent as C:/srv/plugins/foo.
            val dataFolderPath = RuntimePaths.resolveWorkingDirectory().toPath().resolve("plugins").resolve(description.id)
            pluginBuilder.setDataFolder(
                dataFolderPath.toFile().canonicalPath.replace('\\', '/'),
            )
            platformInfoBuilder.addPlugins(pluginBuilder.build())
        }
        builder.setPlatformInfo(platformInfoBuilder.build())

        // The base list must be mutable, because the proxy-specific capabilities and then
        // extraCapabilities are added to it in place.
        val capabilities = HostMetadata.baseHostCapabilities()
        capabilities += Capability.CAPABILITY_MINECRAFT_CONSOLE
        capabilities += Capability.CAPABILITY_PLAYERS
        capabilities += Capability.CAPABILITY_EVENTS
        capabilities += Capability.CAPABILITY_PLUGINS
        capabilities += extraCapabilities

        // This writes the agent kind, the capability list and the base class's JVM memory pressure
        // snapshot onto the same builder before the base agent metadata is applied.
        HostMetadata.apply(
            builder = builder,
            agentKind = AgentKind.AGENT_KIND_MINECRAFT_PROXY,
            capabilities = capabilities,
            memoryPressure = jvmMemoryPressureSnapshot(),
        )
        applyAgentMetadata(builder)

        return builder.build()
    }

    companion object {
        /**
         * A single logger shared by all instances, used only for the CPU-read warning.
         */
        private val logger = KotlinLogging.logger {}
    }
}
