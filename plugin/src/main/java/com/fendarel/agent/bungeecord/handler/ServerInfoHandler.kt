/*
 * Builds the proxy's ServerInfo snapshot in one pass of buildServerInfo. It reads the live
 * ProxyServer, the JVM runtime and management beans, and system properties into a single builder.
 * The platform fields come first, then HostMetadata.apply adds the agent kind, capabilities and
 * memory pressure, and the base class's applyAgentMetadata runs last, just before build. The
 * telemetry store and public IP service only pass through to AbstractServerInfoHandler, and the
 * handler itself keeps no state between calls apart from the proxy and the extra capabilities.
 */
package com.fendarel.agent.bungeecord.handler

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
import java.lang.management.ManagementFactory
import net.md_5.bungee.api.ProxyServer

/**
 * Server info of a BungeeCord proxy, as the Velocity handler builds it: each backend server is a
 * world entry, and the proxy's plug-ins are listed with their data folders.
 */
class ServerInfoHandler(
    private val proxy: ProxyServer,
    telemetryStore: AgentTelemetryStore,
    publicIpDiscoveryService: PublicIpDiscoveryService?,
    private val extraCapabilities: Collection<Capability>,
) : AbstractServerInfoHandler(telemetryStore, publicIpDiscoveryService) {

    /**
     * Each call builds a fresh snapshot and nothing is cached, so the counts and memory figures
     * reflect the moment of the call.
     */
    override fun buildServerInfo(): ServerInfo {
        val runtime = Runtime.getRuntime()
        val runtimeMX = ManagementFactory.getRuntimeMXBean()
        // Version and Minecraft version both take proxy.version. Used memory is the heap currently
        // allocated minus its free part, so 512 MiB total with 200 MiB free gives 312 MiB,
        // whatever the max heap reported beside it.
        val builder = ServerInfo.newBuilder()
            .setName(proxy.name)
            .setVersion(proxy.version)
            .setMinecraftVersion(proxy.version)
            .setServerType("BungeeCord")
            .setOnlinePlayers(proxy.onlineCount)
            .setUsedMemory(runtime.totalMemory() - runtime.freeMemory())
            .setMaxMemory(runtime.maxMemory())
            .setUptime(ProtoMetadata.duration(runtimeMX.uptime))
            .setServerStartedAt(ProtoMetadata.timestamp(runtimeMX.startTime))
        // Not every JVM has the com.sun.management bean; the snapshot then goes without CPU usage.
        (ManagementFactory.getOperatingSystemMXBean() as? com.sun.management.OperatingSystemMXBean)
            ?.let { builder.setCpuUsage(it.processCpuLoad) }
        // One world per registered backend server, counting the players currently on it; a proxy
        // with no servers sends no worlds.
        proxy.servers.values.forEach { server ->
            builder.addWorlds(WorldInfo.newBuilder().setName(server.name).setPlayers(server.players.size))
        }
        builder.setOsInfo(
            OsInfo.newBuilder().setName(System.getProperty("os.name")).setVersion(System.getProperty("os.version"))
                .setArch(System.getProperty("os.arch")),
        )
        builder.setJavaInfo(
            JavaInfo.newBuilder().setVersion(System.getProperty("java.version")).setVendor(System.getProperty("java.vendor"))
                .setVmName(System.getProperty("java.vm.name")).setVmVersion(System.getProperty("java.vm.version"))
                .setVmVendor(System.getProperty("java.vm.vendor")),
        )
        // The working directory comes from RuntimePaths, not from the user.dir property.
        builder.setUserInfo(
            UserInfo.newBuilder().setName(System.getProperty("user.name")).setHome(System.getProperty("user.home"))
                .setDir(RuntimePaths.resolveWorkingDirectoryDisplayPath()),
        )
        builder.setBuildInfo(BuildInfo.toProto())
        // Fixed for this proxy rather than probed: only the BungeeCord flag is set.
        builder.setEnvironmentInfo(
            EnvironmentInfo.newBuilder()
                .setPlatform(Platform.PLATFORM_BUNGEECORD)
                .setPlatformType(PlatformType.PLATFORM_TYPE_PROXY)
                .setHybrid(false)
                .setClassInfo(HostMetadata.classInfo(RUNTIME_FLAGS.map { flag ->
                    HostMetadata.classFlag(flag, flag == RuntimeFlag.RUNTIME_FLAG_BUNGEECORD)
                })),
        )
        val platformInfo = PlatformInfo.newBuilder().setPlatformName("BungeeCord").setPlatformVersion(proxy.version)
        // BungeeCord lists only the plug-ins it enabled.
        proxy.pluginManager.plugins.forEach { plugin ->
            val description = plugin.description
            // Id and name are both the descriptor's name. A missing version becomes "unknown", and
            // a missing author gives an empty author list. Backslashes turn into slashes, so
            // C:\srv\plugins\Foo becomes C:/srv/plugins/Foo, and an IOException from canonicalPath
            // leaves buildServerInfo.
            platformInfo.addPlugins(
                PluginInfo.newBuilder().setEnabled(true).setId(description.name).setName(description.name)
                    .setVersion(description.version ?: "unknown").addAllAuthors(listOfNotNull(description.author))
                    .setDataFolder(plugin.dataFolder.canonicalPath.replace('\\', '/')),
            )
        }
        builder.setPlatformInfo(platformInfo)

        // The base set is mutable here: the console and plug-in capabilities are added to it, then
        // whatever the constructor received.
        val capabilities = HostMetadata.baseHostCapabilities()
        capabilities += Capability.CAPABILITY_MINECRAFT_CONSOLE
        capabilities += Capability.CAPABILITY_PLUGINS
        capabilities += extraCapabilities
        HostMetadata.apply(
            builder = builder,
            agentKind = AgentKind.AGENT_KIND_MINECRAFT_PROXY,
            capabilities = capabilities,
            memoryPressure = jvmMemoryPressureSnapshot(),
        )
        // Runs on the same builder after every field above is set, right before build.
        applyAgentMetadata(builder)
        return builder.build()
    }

    private companion object {
        /**
         * Every RuntimeFlag except the two sentinel values, computed once, so the class info
         * carries one entry per real flag.
         */
        val RUNTIME_FLAGS = RuntimeFlag.entries - RuntimeFlag.RUNTIME_FLAG_UNSPECIFIED - RuntimeFlag.UNRECOGNIZED
    }
}
