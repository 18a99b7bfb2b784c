package com.fendarel.agent.shared.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.IntegrationPlayerParams
import com.fendarel.agent.proto.VaultBalance
import com.fendarel.agent.proto.VaultBalanceEvent
import com.fendarel.agent.proto.VaultServiceRpc
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import com.fendarel.agent.shared.rpc.RpcStatusException
import java.util.UUID
import net.milkbowl.vault.economy.Economy
import org.bukkit.Bukkit

/**
 * Vault's economy (VAULT_*): an online player's balance in the economy some plug-in registered with Vault.
 * Vault's types appear only inside method bodies, so this object loads on a server without Vault.
 */
object VaultHandler {
    /** False while no economy is registered; FendaRelBukkit tries again when another plug-in enables. */
    fun register(dispatcher: RpcServiceDispatcher, executor: BukkitSchedulerBridge): Boolean {
        if (Bukkit.getServicesManager().getRegistration(Economy::class.java) == null) {
            return false
        }
        dispatcher.registerService(Service(executor))
        return true
    }

    private class Service(private val executor: BukkitSchedulerBridge) : VaultServiceRpc.VaultServiceImplBase() {
        override suspend fun lookup(context: RpcInvocationContext, request: IntegrationPlayerParams): VaultBalance =
            RpcServerCalls.unary {
                val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
                executor.callSyncSuspending { balance(uuid) }
            }

        /** Vault announces no balance change, so the balance is polled and sent again when it differs. */
        override fun subscribe(
            context: RpcInvocationContext,
            request: IntegrationPlayerParams,
            stream: RpcServerStream<VaultBalanceEvent>,
        ) = RpcServerCalls.streaming {
            val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
            var last = executor.callSync { balance(uuid) }
            stream.send(event(last))
            stream.startPolling(POLL_INTERVAL_MS) {
                executor.callSync { balance(uuid) }.takeIf { it != last }?.also { last = it }?.let(::event)
            }
        }


        private fun balance(uuid: UUID): VaultBalance {
            // The provider is read on each call: the economy plug-in may have been replaced or disabled.
            val economy = Bukkit.getServicesManager().getRegistration(Economy::class.java)?.provider
                ?: throw RpcServiceUnavailableException("No economy is registered with Vault")
            val player = Bukkit.getOfflinePlayer(uuid)
            if (!economy.hasAccount(player)) throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Player $uuid has no ${economy.name} account")
            return VaultBalance.newBuilder()
                .setEconomy(economy.name)
                .setCurrency(economy.currencyNamePlural())
                .setBalance(economy.getBalance(player))
                .build()
        }

        private fun event(balance: VaultBalance) =
            VaultBalanceEvent.newBuilder().setMeta(ProtoMetadata.snapshot("vault-balance")).setSnapshot(balance).build()
    }

    private const val POLL_INTERVAL_MS = 2_000L
}
