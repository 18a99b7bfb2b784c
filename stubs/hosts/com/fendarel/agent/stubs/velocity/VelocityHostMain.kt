// Stand-in for a Velocity proxy: its launcher, reading console lines from stdin (see VelocityHost.handle).
@file:JvmName("VelocityHostMain")

package com.fendarel.agent.stubs.velocity

import java.nio.file.Path
import kotlin.system.exitProcess

/** Arguments: the plug-in's data folder, and optionally another @Plugin class to load. */
fun main(args: Array<String>) {
    require(args.isNotEmpty()) { "usage: VelocityHostMain <dataDir> [pluginClass]" }
    val host = VelocityHost(onShutdown = { exitProcess(0) })
    host.start(Path.of(args[0]), args.getOrElse(1) { FENDAREL_VELOCITY_PLUGIN })
    val input = System.`in`.bufferedReader()
    while (true) {
        val line = input.readLine() ?: break
        if (line.trim() == "stop") break
        // A bad line is told and the proxy goes on, as a real console does.
        runCatching { host.handle(line) }.onFailure { println("Error: $it") }
    }
    host.stop()
    exitProcess(0)
}
