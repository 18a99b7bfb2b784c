package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.AgentKind
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.ClassFlag
import com.fendarel.agent.proto.ClassInfo
import com.fendarel.agent.proto.MemoryPressure
import com.fendarel.agent.proto.RuntimeFlag
import com.fendarel.agent.proto.ServerInfo

/** The parts of ServerInfo that every platform fills the same way. */
object HostMetadata {

    fun classFlag(flag: RuntimeFlag, present: Boolean): ClassFlag =
        ClassFlag.newBuilder().setFlag(flag).setPresent(present).build()

    fun classInfo(flags: List<ClassFlag>): ClassInfo = ClassInfo.newBuilder().addAllFlags(flags).build()

    /**
     * Every capability in the schema depends on a service the platform registered, which the
     * platform adds itself, so the base set starts empty. Mutable, since the platforms add to it.
     */
    fun baseHostCapabilities(): MutableSet<Capability> = linkedSetOf()

    fun apply(
        builder: ServerInfo.Builder,
        agentKind: AgentKind,
        capabilities: Collection<Capability>,
        memoryPressure: MemoryPressure?,
    ) {
        builder.setAgentKind(agentKind)
            .clearCapabilities()
            .addAllCapabilities(capabilities)
        memoryPressure?.let(builder::setMemoryPressure)
    }
}
