package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.JavaInfo
import com.fendarel.agent.proto.OsInfo
import com.fendarel.agent.proto.RuntimeDetails
import com.fendarel.agent.shared.proto.ProtoMetadata
import java.lang.management.ManagementFactory

/** This JVM's runtime, from the platform MX beans; CompositeServerService binds it. */
class HostRuntimeDetailsHandler {
    fun runtimeDetails(): RuntimeDetails {
        val runtime = ManagementFactory.getRuntimeMXBean()
        val os = ManagementFactory.getOperatingSystemMXBean()
        return RuntimeDetails.newBuilder()
            .setJavaInfo(
                JavaInfo.newBuilder()
                    .setVersion(System.getProperty("java.version"))
                    .setVendor(System.getProperty("java.vendor"))
                    .setVmName(runtime.vmName)
                    .setVmVersion(runtime.vmVersion)
                    .setVmVendor(runtime.vmVendor),
            )
            .addAllVmArguments(runtime.inputArguments)
            .setOsInfo(OsInfo.newBuilder().setName(os.name).setVersion(os.version).setArch(os.arch))
            .setProcessors(os.availableProcessors)
            .setUptime(ProtoMetadata.duration(runtime.uptime))
            .build()
    }
}
