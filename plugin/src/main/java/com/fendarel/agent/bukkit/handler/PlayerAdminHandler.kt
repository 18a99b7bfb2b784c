/*
 * Serves the player-admin RPCs. Each call checks what it can on the calling thread and raises
 * INVALID_ARGUMENT through invalid. It then moves to the server thread, where onPlayer looks up
 * the player and runs the action in the same call. The NOT_FOUND check and the change therefore
 * see the same moment. Bans and pardons work on the name ban list and need no online player. A
 * false outcome means the server declined, as with a refused teleport or a name that is not
 * banned; other failures are thrown.
 */
package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.InventorySlot
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.PlayerAdminProfile
import com.fendarel.agent.proto.PlayerAdminProfileEvent
import com.fendarel.agent.proto.PlayerAdminServiceRpc
import com.fendarel.agent.proto.PlayerAdminTarget
import com.fendarel.agent.proto.PlayerBanParams
import com.fendarel.agent.proto.PlayerKickParams
import com.fendarel.agent.proto.PlayerPardonParams
import com.fendarel.agent.proto.PlayerSetInventorySlotParams
import com.fendarel.agent.proto.PlayerTeleportParams
import com.fendarel.agent.proto.Uuid
import com.fendarel.agent.proto.WorldLocation
import com.fendarel.agent.shadow.protobuf.util.Timestamps
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStatusException
import java.util.Date
import java.util.UUID
import net.kyori.adventure.text.Component
import org.bukkit.BanList
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Player administration (PLAYERADMIN_*, PLAYER_KICK, PLAYER_BAN, …). Every read and change of a
 * player runs on the server thread through the scheduler bridge; an offline player is not found.
 * It owns no listener or thread (profile streams end with the stream manager), which suits the
 * plug-in keeping no reference to it.
 */
class PlayerAdminHandler(
    private val schedulerBridge: BukkitSchedulerBridge,
) : PlayerAdminServiceRpc.PlayerAdminServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /**
     * Parses the uuid, then builds the profile on the server thread; an offline player fails with
     * NOT_FOUND.
     */
    override suspend fun profile(context: RpcInvocationContext, request: PlayerAdminTarget): PlayerAdminProfile =
        RpcServerCalls.unary { onPlayer(request.uuid, ::profileOf) }

    /** The profile, then again whenever it changed at a poll; the stream closes when the player leaves. */
    override fun profileSubscribe(
        context: RpcInvocationContext,
        request: PlayerAdminTarget,
        stream: RpcServerStream<PlayerAdminProfileEvent>,
    ) = RpcServerCalls.streaming {
        val uuid = ProtocolUuid.parseArgument(request.uuid, "player uuid")
        // callSync blocks until the server thread answers. An offline player throws NOT_FOUND
        // here, before any profile is sent.
        var last = schedulerBridge.callSync { profileOf(online(uuid)) }
        stream.send(profileEvent(last))
        stream.startPolling(intervalMs = PROFILE_POLL_MS) {
            // Returns null once the player has left, and the stream is then closed rather than
            // polled again.
            when (val profile = schedulerBridge.callSync { Bukkit.getPlayer(uuid)?.let(::profileOf) }) {
                null -> null.also { stream.close() }
                // Protobuf messages compare by content, so an unchanged profile equals last and
                // nothing is sent. A player standing idle yields no event; a step to a new x
                // yields one, and that profile becomes last.
                last -> null
                else -> profileEvent(profile).also { last = profile }
            }
        }
    }

    override suspend fun kick(context: RpcInvocationContext, request: PlayerKickParams): OperationOutcome = RpcServerCalls.unary {
        val name = onPlayer(request.uuid) { player ->
            player.kick(Component.text(request.reason.ifBlank { "Kicked by an operator." }))
            player.name
        }
        ProtoMetadata.operation(true, "Kicked $name")
    }

    /** As the server's ban command does, a banned player who is online is kicked at once. */
    override suspend fun ban(context: RpcInvocationContext, request: PlayerBanParams): OperationOutcome = RpcServerCalls.unary {
        // Trimmed first, so " Steve " bans "Steve", and a blank name is refused before the server
        // thread is used.
        val name = request.name.trim().ifEmpty { throw invalid("A player name is required") }
        val expires = if (request.hasExpiresAt()) Date(Timestamps.toMillis(request.expiresAt)) else null
        // Checked against this host's clock: an expiry equal to now, or earlier, is refused.
        // Without expiresAt the expiry is null.
        if (expires != null && !expires.after(Date())) {
            throw invalid("The ban would expire before it starts: $expires")
        }
        val reason = request.reason.ifBlank { "Banned by an operator." }
        // The ban and the kick run together in one server-thread call. The kick only reaches a
        // player online under exactly that name.
        schedulerBridge.callSyncSuspending {
            nameBans().addBan(name, reason, expires, BAN_SOURCE)
            Bukkit.getServer().getPlayerExact(name)?.kick(Component.text(reason))
        }
        ProtoMetadata.operation(true, "Banned $name")
    }

    override suspend fun pardon(context: RpcInvocationContext, request: PlayerPardonParams): OperationOutcome = RpcServerCalls.unary {
        val name = request.name.trim()
        val wasBanned = schedulerBridge.callSyncSuspending {
            // The check and the pardon happen in one server-thread call. A name that is not banned
            // gives a false outcome, not an error.
            nameBans().isBanned(name).also { if (it) nameBans().pardon(name) }
        }
        ProtoMetadata.operation(wasBanned, if (wasBanned) "Pardoned $name" else "$name is not banned")
    }

    override suspend fun teleport(context: RpcInvocationContext, request: PlayerTeleportParams): OperationOutcome = RpcServerCalls.unary {
        // The whole target lookup runs inside onPlayer. The moving player is looked up first, so
        // if both players are offline, the NOT_FOUND names the moving one.
        val moved = onPlayer(request.uuid) { player ->
            val target = when (request.targetCase) {
                PlayerTeleportParams.TargetCase.LOCATION -> location(request.location)
                PlayerTeleportParams.TargetCase.TO_PLAYER -> online(ProtocolUuid.parseArgument(request.toPlayer, "target player uuid")).location
                else -> throw invalid("A location or a player to teleport to is required")
            }
            // teleport returns false when the server declines, and that becomes a false outcome
            // rather than an error.
            player.teleport(target)
        }
        ProtoMetadata.operation(moved, if (moved) "Teleported" else "The server refused the teleport")
    }

    override suspend fun clearInventory(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome = RpcServerCalls.unary {
        onPlayer(request.uuid) { it.inventory.clear() }
        ProtoMetadata.operation(true, "Inventory cleared")
    }

    override suspend fun setInventorySlot(
        context: RpcInvocationContext,
        request: PlayerSetInventorySlotParams,
    ): OperationOutcome = RpcServerCalls.unary {
        val item = request.item
        // Checked before any player lookup: 0 empties the slot and 1..64 places a stack, while 65
        // or -1 is refused.
        if (item.amount !in 0..MAX_STACK) {
            throw invalid("The amount must be 0 (empty the slot) to $MAX_STACK")
        }
        val stack = if (item.amount == 0) {
            null
        } else {
            // An unknown material is refused even when the player is offline.
            ItemStack(Material.matchMaterial(item.material) ?: throw invalid("Unknown material ${item.material}"), item.amount)
        }
        onPlayer(request.uuid) { player ->
            if (item.slot !in 0 until player.inventory.size) {
                throw invalid("Slot ${item.slot} is not in 0..${player.inventory.size - 1}")
            }
            player.inventory.setItem(item.slot, stack)
        }
        ProtoMetadata.operation(true, "Slot ${item.slot} set")
    }

    override suspend fun heal(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome = RpcServerCalls.unary {
        onPlayer(request.uuid) { it.health = it.maxHealth }
        ProtoMetadata.operation(true, "Healed")
    }

    override suspend fun feed(context: RpcInvocationContext, request: PlayerAdminTarget): OperationOutcome = RpcServerCalls.unary {
        onPlayer(request.uuid) { player ->
            player.foodLevel = MAX_FOOD
            player.saturation = MAX_FOOD.toFloat()
        }
        ProtoMetadata.operation(true, "Fed")
    }

    private suspend fun <T> onPlayer(uuid: Uuid, action: (Player) -> T): T {
        // A malformed uuid fails here without touching the server thread; the online check then
        // runs in the same call as the action.
        val id = ProtocolUuid.parseArgument(uuid, "player uuid")
        return schedulerBridge.callSyncSuspending { action(online(id)) }
    }

    private fun online(uuid: UUID): Player =
        Bukkit.getPlayer(uuid) ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "Player $uuid is not online")

    private fun location(location: WorldLocation): Location {
        val world = Bukkit.getServer().getWorld(location.world)
            ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "World ${location.world} not found")
        return Location(world, location.x, location.y, location.z, location.yaw, location.pitch)
    }

    private fun profileOf(player: Player): PlayerAdminProfile {
        val location = player.location
        val inventory = player.inventory
        return PlayerAdminProfile.newBuilder()
            .setUuid(ProtocolUuid.toMessage(player.uniqueId))
            .setName(player.name)
            .setHealth(player.health)
            .setFoodLevel(player.foodLevel)
            .setLocation(
                WorldLocation.newBuilder()
                    .setWorld(location.world.name)
                    .setX(location.x)
                    .setY(location.y)
                    .setZ(location.z)
                    .setYaw(location.yaw)
                    .setPitch(location.pitch),
            )
            .setGameMode(player.gameMode.name)
            .setIsOperator(player.isOp)
            .addAllInventory(
                (0 until inventory.size).mapNotNull { slot ->
                    inventory.getItem(slot)?.takeIf { it.type != Material.AIR }?.let {
                        // Empty and AIR slots are left out, and each entry keeps its own index.
                        // Items in slots 0 and 8 give two entries, numbered 0 and 8.
                        InventorySlot.newBuilder().setSlot(slot).setMaterial(it.type.name).setAmount(it.amount).build()
                    }
                },
            )
            .build()
    }

    private companion object {
        const val PROFILE_POLL_MS = 1000L
        const val MAX_STACK = 64
        const val MAX_FOOD = 20
        const val BAN_SOURCE = "FendaRel"

        // On Paper this is a profile list, so the bans go through its by-name members.
        fun nameBans(): BanList<*> = Bukkit.getServer().getBanList(BanList.Type.NAME)

        fun invalid(message: String) = RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, message)

        /**
         * The metadata key carries the player's uuid, so each player's profile stream has its own
         * key.
         */
        fun profileEvent(profile: PlayerAdminProfile): PlayerAdminProfileEvent =
            PlayerAdminProfileEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("playeradmin:profile:${profile.uuid.value}"))
                .setSnapshot(profile)
                .build()
    }
}
