package com.fendarel.agent.shared.handler

import com.earth2me.essentials.User
import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.EssentialsNames
import com.fendarel.agent.proto.EssentialsServiceRpc
import com.fendarel.agent.proto.EssentialsUser
import com.fendarel.agent.proto.EssentialsUserEvent
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.IntegrationPlayerParams
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import com.fendarel.agent.shared.rpc.RpcStatusException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import net.ess3.api.IEssentials
import net.ess3.api.events.AfkStatusChangeEvent
import net.essentialsx.api.v2.events.HomeModifyEvent
import net.essentialsx.api.v2.events.UserMailEvent
import org.bukkit.Bukkit
import org.bukkit.event.EventPriority
import org.bukkit.event.HandlerList
import org.bukkit.event.Listener
import org.bukkit.plugin.Plugin

/**
 * EssentialsX user info, warps and jails (ESSENTIALS_*). EssentialsX's types appear only inside method bodies,
 * so this object loads on a server without it.
 */
object EssentialsHandler {
    /** Each open Subscribe stream's refresh; the one listener below runs them all. */
    private val refreshes = CopyOnWriteArraySet<Runnable>()
    private val listener = object : Listener {}

    fun register(dispatcher: RpcServiceDispatcher, plugin: Plugin, executor: BukkitSchedulerBridge): Boolean {
        if (Bukkit.getPluginManager().getPlugin("Essentials") !is IEssentials) {
            return false
        }
        // Every reload registers again, so the previous registration's listeners go first rather than pile up.
        HandlerList.unregisterAll(listener)
        for (event in listOf(AfkStatusChangeEvent::class.java, HomeModifyEvent::class.java, UserMailEvent::class.java)) {
            // The events come before Essentials applies the change, so the users are read on the next tick.
            plugin.server.pluginManager.registerEvent(event, listener, EventPriority.MONITOR, { _, _ ->
                executor.runNextTickIfEnabled { refreshes.forEach(Runnable::run) }
            }, plugin, true)
        }
        dispatcher.registerService(Service(executor))
        return true
    }

    private class Service(private val executor: BukkitSchedulerBridge) : EssentialsServiceRpc.EssentialsServiceImplBase() {
        override suspend fun lookup(context: RpcInvocationContext, request: IntegrationPlayerParams): EssentialsUser =
            RpcServerCalls.unary {
                val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
                executor.callSyncSuspending { user(uuid) }
            }

        override fun subscribe(
            context: RpcInvocationContext,
            request: IntegrationPlayerParams,
            stream: RpcServerStream<EssentialsUserEvent>,
        ) = RpcServerCalls.streaming {
            val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
            var last = EssentialsUser.getDefaultInstance()
            // Any user's event refreshes every stream; a stream sends only when its own user changed. Refreshes run
            // on the server thread, so the first read, its send and the sign-up happen there too, with none between.
            val refresh = Runnable {
                val now = user(uuid)
                if (now != last) {
                    last = now
                    stream.send(event(now))
                }
            }
            executor.callSync {
                last = user(uuid)
                stream.send(event(last))
                refreshes += refresh
            }
            stream.onCancel { refreshes -= refresh }
        }

        override suspend fun warps(context: RpcInvocationContext, request: Empty): EssentialsNames =
            RpcServerCalls.unary {
                executor.callSyncSuspending { EssentialsNames.newBuilder().addAllNames(essentials().warps.list.sorted()).build() }
            }

        override suspend fun jails(context: RpcInvocationContext, request: Empty): EssentialsNames =
            RpcServerCalls.unary {
                executor.callSyncSuspending { EssentialsNames.newBuilder().addAllNames(essentials().jails.list.sorted()).build() }
            }


        private fun user(uuid: UUID): EssentialsUser {
            val user: User = essentials().getUser(uuid)
                ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Essentials knows no player $uuid")
            return EssentialsUser.newBuilder()
                .setAfk(user.isAfk)
                .setMuted(user.isMuted)
                .apply { if (user.isJailed) setJail(user.jail) }
                .addAllHomes(user.homes)
                .setMailCount(user.mailAmount)
                .build()
        }

        private fun essentials(): IEssentials = Bukkit.getPluginManager().getPlugin("Essentials")?.takeIf { it.isEnabled } as? IEssentials
            ?: throw RpcServiceUnavailableException("Essentials is not enabled")

        private fun event(user: EssentialsUser) =
            EssentialsUserEvent.newBuilder().setMeta(ProtoMetadata.snapshot("essentials-user")).setSnapshot(user).build()
    }
}
