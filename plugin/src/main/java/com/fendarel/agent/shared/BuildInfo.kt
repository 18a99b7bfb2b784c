package com.fendarel.agent.shared

import com.fendarel.agent.proto.AgentBuildInfo
import java.util.Properties

/** The agent's version and commit, as the build wrote them into build.properties. */
object BuildInfo {
    private val properties = Properties().apply {
        BuildInfo::class.java.getResourceAsStream("build.properties")?.use(::load)
    }

    // An unfiltered placeholder means the file was not built by Maven.
    private fun property(name: String): String =
        properties.getProperty(name)?.trim()?.takeIf { it.isNotEmpty() && !it.startsWith("\${") } ?: "unknown"

    val VERSION: String = property("version")

    fun shortCommit(): String = property("commit").take(7)

    fun toProto(): AgentBuildInfo = AgentBuildInfo.newBuilder().setVersion(VERSION).setCommit(shortCommit()).build()
}
