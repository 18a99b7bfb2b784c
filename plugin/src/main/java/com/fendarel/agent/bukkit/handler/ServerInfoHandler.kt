/*
 * Builds one ServerInfo protobuf snapshot of a Bukkit-family server for the shared base handler.
 * buildServerInfo reads the Bukkit server, the JVM runtime and the system properties, and fills
 * the builder section by section. It then passes the builder to HostMetadata.apply and
 * applyAgentMetadata before building it. The server kind comes from FoliaLib, which the class only
 * reads, and the capabilities given at construction are appended to a fixed Minecraft set. TPS,
 * MSPT and CPU usage are optional: their failures are caught and logged, so the rest of the
 * snapshot still builds.
 */
package com.fendarel.agent.bukkit.handler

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
import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shared.BuildInfo
import com.fendarel.agent.shared.host.HostMetadata
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.server.AbstractServerInfoHandler
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.RuntimePaths
import io.github.oshai.kotlinlogging.KotlinLogging
import java.lang.management.ManagementFactory
import org.bukkit.Bukkit

/**
 * Collects server information for Bukkit, Paper and Folia. The snapshot is built on the sampler or
 * signaling thread, so it reads only values the server keeps safe to read from any thread.
 */
class ServerInfoHandler(
    private val foliaLib: FoliaLib,
    telemetryStore: AgentTelemetryStore,
    publicIpDiscoveryService: PublicIpDiscoveryService?,
    private val capabilities: Collection<Capability>,
) : AbstractServerInfoHandler(telemetryStore, publicIpDiscoveryService) {

    /**
     * Whenever this returns, it returns a built snapshot; the nullable type is forced by the
     * overridden signature. Exceptions other than the two caught below propagate to the caller.
     */
    override fun buildServerInfo(): ServerInfo? {
        val server = Bukkit.getServer()
        val runtime = Runtime.getRuntime()
        val runtimeMX = ManagementFactory.getRuntimeMXBean()
        // FoliaLib has already probed which server this is; Folia is a Paper, and Paper a Spigot.
        val serverType = when {
            // The checks run from the most specific kind down, so a Folia server, which also
            // answers isPaper, is labelled Folia.
            foliaLib.isFolia -> "Folia"
            foliaLib.isPaper -> "Paper"
            foliaLib.isSpigot -> "Spigot"
            else -> "Bukkit"
        }
        // Bukkit versions read "<build> (MC: 1.21.4)"; without that suffix the whole string stands.
        val minecraftVersion = MINECRAFT_VERSION.find(server.version)?.groupValues?.get(1) ?: server.version
        // Used memory is committed heap minus free heap: for example, 2048 MB committed with 512
        // MB free gives 1536 MB. Uptime and start time are milliseconds from the runtime MX bean,
        // converted to a proto duration and a proto timestamp.
        val builder =
            ServerInfo.newBuilder()
                .setName(server.name)
                .setVersion(server.version)
                .setMinecraftVersion(minecraftVersion)
                .setServerType(serverType)
                .setOnlinePlayers(server.onlinePlayers.size)
                .setUsedMemory(runtime.totalMemory() - runtime.freeMemory())
                .setMaxMemory(runtime.maxMemory())
                .setUptime(ProtoMetadata.duration(runtimeMX.uptime))
                .setServerStartedAt(ProtoMetadata.timestamp(runtimeMX.startTime))

        // Folia has no global tick loop, so it answers neither; the fields then stay unset.
        try {
            // TPS is the first entry of the server's TPS array. If that call throws, setMspt is
            // skipped as well, because both calls share one try.
            builder.setTps(server.tps[0])
            builder.setMspt(server.averageTickTime)
        } catch (exception: UnsupportedOperationException) {
            logger.debug(exception) { "TPS is not available on this server" }
        }

        try {
            // See the Velocity handler: without com.sun.management the CPU usage is left out.
            val sunOsBean = ManagementFactory.getOperatingSystemMXBean() as com.sun.management.OperatingSystemMXBean
            // processCpuLoad is stored as read, with no scaling to a percentage.
            builder.setCpuUsage(sunOsBean.processCpuLoad)
        } catch (throwable: RuntimeException) {
            logger.warn(throwable) { "Failed to read process CPU usage" }
        }

        // Adds one WorldInfo per loaded world, in the order server.worlds gives them, with that
        // world's player count at this moment.
        server.worlds.forEach { world ->
            builder.addWorlds(WorldInfo.newBuilder().setName(world.name).setPlayers(world.players.size).build())
        }

        // OS, Java and user details come from JVM system properties read on each snapshot, not
        // from the server API.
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
                .setDir(RuntimePaths.resolveWorkingDirectoryDisplayPath())
                .build(),
        )
        builder.setBuildInfo(BuildInfo.toProto())

        // The platform stays PLATFORM_BUKKIT for all four server kinds, and the actual kind shows
        // only in the runtime flags. In those flags CraftBukkit is always true and both proxy
        // flags are always false.
        builder.setEnvironmentInfo(
            EnvironmentInfo.newBuilder()
                .setPlatform(Platform.PLATFORM_BUKKIT)
                .setPlatformType(PlatformType.PLATFORM_TYPE_SERVER)
                .setHybrid(false)
                .setClassInfo(
                    HostMetadata.classInfo(
                        mutableListOf(
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_CRAFT_BUKKIT, true),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_SPIGOT, foliaLib.isSpigot),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_PAPER, foliaLib.isPaper),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_FOLIA, foliaLib.isFolia),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_BUNGEECORD, false),
                            HostMetadata.classFlag(RuntimeFlag.RUNTIME_FLAG_VELOCITY, false),
                        ),
                    ),
                )
                .build(),
        )

        // The platform name reuses serverType, so a Paper server reports "Paper" here as well.
        val platformInfoBuilder =
            PlatformInfo.newBuilder()
                .setPlatformName(serverType)
                .setPlatformVersion(server.version)
        // Bukkit plug-ins have no separate id, so the name stands for it.
        server.pluginManager.plugins.forEach { plugin ->
            val description = plugin.description
            // Every loaded plug-in is listed, whether enabled or not. A null version becomes
            // "unknown". The data folder is made canonical and its backslashes become forward
            // slashes, so C:\srv\plugins\X is sent as C:/srv/plugins/X.
            platformInfoBuilder.addPlugins(
                PluginInfo.newBuilder()
                    .setEnabled(plugin.isEnabled)
                    .setId(plugin.name)
                    .setName(plugin.name)
                    .setVersion(description.version ?: "unknown")
                    .addAllAuthors(description.authors)
                    .setDataFolder(plugin.dataFolder.canonicalPath.replace('\\', '/'))
                    .build(),
            )
        }
        builder.setPlatformInfo(platformInfoBuilder.build())

        // The base host capabilities are extended in place, first with four Minecraft server
        // capabilities and then with the constructor's collection.
        val capabilities = HostMetadata.baseHostCapabilities()
        capabilities += Capability.CAPABILITY_MINECRAFT_CONSOLE
        capabilities += Capability.CAPABILITY_PLAYERS
        capabilities += Capability.CAPABILITY_EVENTS
        capabilities += Capability.CAPABILITY_PLUGINS
        // The local variable shadows the constructor property, so the qualifier is needed to reach
        // the list passed in.
        capabilities += this.capabilities

        // jvmMemoryPressureSnapshot is inherited from the base handler. It is read once per
        // snapshot and handed over together with the agent kind and the capability set.
        HostMetadata.apply(
            builder = builder,
            agentKind = AgentKind.AGENT_KIND_MINECRAFT_SERVER,
            capabilities = capabilities,
            memoryPressure = jvmMemoryPressureSnapshot(),
        )
        applyAgentMetadata(builder)

        return builder.build()
    }

    companion object {
        private val logger = KotlinLogging.logger {}
        /**
         * Captures everything between "(MC: " and the next ")". At least one character is
         * required, so "(MC: )" does not match and the whole version string is used instead.
         */
        private val MINECRAFT_VERSION = Regex("""\(MC: ([^)]+)\)""")
    }
}
