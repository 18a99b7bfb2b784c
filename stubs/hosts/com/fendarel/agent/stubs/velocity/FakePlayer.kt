// Stand-in for a Velocity proxy: a player connected to the host stand-in from 127.0.0.1, with no client behind it.
package com.fendarel.agent.stubs.velocity

import com.fendarel.agent.stubs.bukkit.plainText
import com.velocitypowered.api.network.ProtocolVersion
import com.velocitypowered.api.proxy.Player
import com.velocitypowered.api.proxy.ServerConnection
import com.velocitypowered.api.proxy.server.RegisteredServer
import com.velocitypowered.api.util.GameProfile
import java.net.InetSocketAddress
import java.util.Optional
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import net.kyori.adventure.text.Component

class FakePlayer(private val name: String, private val host: VelocityHost) : Player {
    /** What hasPermission answers true for. */
    val permissions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The backend server, once the player has been sent to one. */
    @Volatile
    var server: RegisteredServer? = null

    // Offline-mode proxies derive the UUID from the name the same way.
    private val uuid = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())

    override fun getUniqueId() = uuid
    override fun getUsername() = name
    override fun getPing() = 25L
    override fun getGameProfileProperties() = emptyList<GameProfile.Property>()
    override fun getCurrentServer(): Optional<ServerConnection> =
        Optional.ofNullable(server?.let { ServerConnection { it.serverInfo } })
    override fun getRawVirtualHost() = Optional.of("127.0.0.1")
    override fun getVirtualHost() = Optional.of(InetSocketAddress("127.0.0.1", 25577))
    override fun getRemoteAddress() = InetSocketAddress("127.0.0.1", 50000)
    override fun getProtocolVersion() = ProtocolVersion(772)
    override fun hasPermission(permission: String) = permission in permissions

    override fun sendMessage(message: Component) {
        val line = "[to $name] ${plainText(message)}"
        host.output += line
        println(line)
    }
}
