/*
 * Serves two streaming RPCs over player data: a searchable, paged player list and a single
 * player's profile. Each stream sends one snapshot at once and then rebuilds it on a polling
 * timer. Live data is read on the server thread through the scheduler bridge's callSync.
 * Historical observations come from the optional analytics store; the bulk set is cached for 30
 * seconds in a volatile field. Both sources are merged per UUID, and access is checked per player
 * after merging, so a name from either source can reach the authorizer.
 */
package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OfflinePlayerInfo
import com.fendarel.agent.proto.PlayerDataListEvent
import com.fendarel.agent.proto.PlayerDataListResult
import com.fendarel.agent.proto.PlayerDataProfileEvent
import com.fendarel.agent.proto.PlayerDataProfileSubscribeParams
import com.fendarel.agent.proto.PlayerDataServiceRpc
import com.fendarel.agent.proto.PlayerDataSubscribeParams
import com.fendarel.agent.proto.PlayerIdentity
import com.fendarel.agent.proto.PlayerOnlineDetails
import com.fendarel.agent.proto.PlayerProfile
import com.fendarel.agent.proto.PlayerStats
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import com.fendarel.agent.shared.util.SkinTextureHashResolver

import io.github.oshai.kotlinlogging.KotlinLogging

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Statistic
import org.bukkit.entity.Player

/**
 * Handler for the player data service. With a null analyticsStore, the list holds only currently
 * online players and profiles carry no observed history.
 */
@Suppress("TooManyFunctions", "TooGenericExceptionCaught")
class PlayerDataHandler(
    private val schedulerBridge: BukkitSchedulerBridge,
    private val analyticsStore: AudienceAnalyticsStore?,
) : PlayerDataServiceRpc.PlayerDataServiceImplBase() {

    /**
     * Replaced as a whole object rather than mutated, so a reader sees a matching load time and
     * map; volatile makes a refresh by one polling stream visible to the others.
     */
    @Volatile
    private var observedSnapshotCache: ObservedSnapshotCache? = null

    /**
     * Raw live values for one online player, gathered inside callSync before merging.
     */
    private data class PlayerListPlatformEntry(
        val uuid: UUID,
        val name: String?,
        val online: Boolean,
        val firstPlayed: Long,
        val lastPlayed: Long,
        val banned: Boolean,
        val operator: Boolean,
        val skinTextureHash: String?,
    )

    /**
     * Merged list row keyed by the protocol UUID string; a timestamp of 0 means unknown, which
     * firstTimestamp and bestTimestamp rely on.
     */
    private data class PlayerListEntry(
        val uuid: String,
        val name: String?,
        val online: Boolean,
        val firstSeenAt: Long,
        val lastSeenAt: Long,
        val banned: Boolean,
        val operator: Boolean,
        val skinTextureHash: String?,
    )

    /**
     * Live profile view; for an offline player every flag is false, timestamps are 0, and name,
     * skin hash, details and stats are null.
     */
    private data class PlayerProfilePlatformSnapshot(
        val online: Boolean,
        val onlineName: String?,
        val firstPlayed: Long,
        val lastPlayed: Long,
        val banned: Boolean,
        val operator: Boolean,
        val skinTextureHash: String?,
        val onlineDetails: PlayerOnlineDetails?,
        val stats: PlayerStats?,
    )

    /**
     * Pairs the loaded map with its load time so observedSnapshots can test it against the TTL.
     */
    private data class ObservedSnapshotCache(
        val loadedAtMs: Long,
        val snapshots: Map<String, AudienceAnalyticsStore.PlayerObservedSnapshot>,
    )

    /**
     * Registers this handler so the dispatcher can route both streaming calls to it.
     */
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /**
     * Query, page and page size are read once, so every poll of this subscription uses the same
     * filter and page.
     */
    override fun subscribe(
        context: RpcInvocationContext,
        request: PlayerDataSubscribeParams,
        stream: RpcServerStream<PlayerDataListEvent>,
    ) = RpcServerCalls.streaming {
        val query = if (request.hasQuery()) request.query.trim().lowercase() else ""
        val page = requestedPage(request)
        val pageSize = requestedPageSize(request)
        // The first snapshot is sent immediately, so the client does not wait a full interval
        // before seeing data.
        stream.send(playerDataListEvent(buildPlayerList(context.authorizer(), RpcAction.RPC_ACTION_PLAYERDATA_SUBSCRIBE, query, page, pageSize)))
        stream.startPolling(intervalMs = 2000) {
            // List access is re-checked on every tick. On denial the stream is failed and the tick
            // yields null instead of an event.
            if (!context.authorizer().hasPlayerListAccess(RpcAction.RPC_ACTION_PLAYERDATA_SUBSCRIBE)) {
                stream.fail(
                    ErrorCode.ERROR_CODE_PERMISSION_DENIED,
                    "Player data subscription access denied",
                )
                null
            } else {
                playerDataListEvent(buildPlayerList(context.authorizer(), RpcAction.RPC_ACTION_PLAYERDATA_SUBSCRIBE, query, page, pageSize))
            }
        }
    }

    override fun subscribeProfile(
        context: RpcInvocationContext,
        request: PlayerDataProfileSubscribeParams,
        stream: RpcServerStream<PlayerDataProfileEvent>,
    ) = RpcServerCalls.streaming {
        // Parsed once and reused by every poll of this stream.
        val uuid = ProtocolUuid.parseRequired(request.uuid, "player uuid")
        stream.send(playerDataProfileEvent(uuid, buildProfile(context.authorizer(), RpcAction.RPC_ACTION_PLAYERDATA_PROFILE_SUBSCRIBE, uuid)))
        // This poll has no separate permission check; buildProfile enforces access on each tick by
        // throwing SecurityException.
        stream.startPolling(intervalMs = 1500) {
            playerDataProfileEvent(uuid, buildProfile(context.authorizer(), RpcAction.RPC_ACTION_PLAYERDATA_PROFILE_SUBSCRIBE, uuid))
        }
    }

    private fun buildPlayerList(
        authorizer: AuthorizationEvaluator,
        action: RpcAction,
        query: String,
        page: Int,
        pageSize: Int,
    ): PlayerDataListResult {
        // Keyed by the protocol UUID string so the live entries line up with the snapshot map's
        // keys.
        val platformEntries = callSync { playerListPlatformEntries() }.associateBy { ProtocolUuid.toProto(it.uuid) }
        val snapshotsByUuid = observedSnapshots()
        // A set, so a player known to both sources appears only once.
        val playerUuids = buildSet {
            addAll(snapshotsByUuid.keys)
            addAll(platformEntries.keys)
        }
        val now = System.currentTimeMillis()
        // Keys that cannot be parsed as a UUID are dropped from the list.
        val entries = playerUuids.mapNotNull { rawUuid ->
            val parsedUuid = ProtocolUuid.parseOrNull(rawUuid) ?: return@mapNotNull null
            val uuid = ProtocolUuid.toProto(parsedUuid)
            val platformEntry = platformEntries[uuid]
            val observed = snapshotsByUuid[uuid]
            // Live values win for name and flags. firstSeenAt keeps the earliest positive value,
            // so live 0 and observed 1000 give 1000, while 500 and 1000 give 500.
            PlayerListEntry(
                uuid = uuid,
                name = coalesceName(platformEntry?.name, observed?.name),
                online = platformEntry?.online == true,
                firstSeenAt = firstTimestamp(platformEntry?.firstPlayed ?: 0L, observed?.firstSeenAt ?: 0L),
                lastSeenAt = if (platformEntry?.online == true) {
                    // An online player is reported as seen right now.
                    now
                } else {
                    // Takes the later of the two values, or 0 when neither source knows the
                    // player.
                    bestTimestamp(platformEntry?.lastPlayed ?: 0L, observed?.lastSeenAt ?: 0L)
                },
                banned = platformEntry?.banned == true,
                operator = platformEntry?.operator == true,
                skinTextureHash = platformEntry?.skinTextureHash,
            )
        }
        // Access filtering runs before the query, so the reported total counts only players this
        // caller may see.
        val accessible = entries.filter { authorizer.hasPlayerAccess(action, it.uuid, it.name) }
        // The query matches a case-insensitive name substring or a UUID prefix, so "ab" matches
        // "Gabe" and any UUID starting with "ab". Sorting puts online players first, then the most
        // recently seen, then name (or UUID when unnamed) ignoring case.
        val filtered = accessible.filter { player ->
            query.isEmpty() ||
                player.name?.lowercase()?.contains(query) == true ||
                player.uuid.lowercase().startsWith(query)
        }.sortedWith(
            compareByDescending<PlayerListEntry> { it.online }
                .thenByDescending { it.lastSeenAt }
                .thenBy(String.CASE_INSENSITIVE_ORDER) { it.name ?: it.uuid },
        )

        // The total is taken from the filtered list before paging.
        val total = filtered.size
        // Page 2 with size 25 skips 50 entries. A page past the end yields an empty list but still
        // reports the full total, as does a page so far out that its offset passes the Int range.
        val pageOffset = (page.toLong() * pageSize).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
        val pageItems = filtered.drop(pageOffset).take(pageSize)
        // hasMore is computed in Long: page 1 of size 25 with 60 matches gives 50 < 60, true; page
        // 2 gives 75 < 60, false.
        return PlayerDataListResult.newBuilder()
            .setPage(
                ProtoMetadata.page(
                    page = page,
                    pageSize = pageSize,
                    totalElements = total,
                    hasMore = (page + 1).toLong() * pageSize < total,
                ),
            )
            .apply {
                pageItems.forEach { player ->
                    addPlayers(
                        OfflinePlayerInfo.newBuilder().apply {
                            // The UUID is set both directly and inside the identity message.
                            uuid = ProtocolUuid.toMessage(player.uuid)
                            identity = identity(player.uuid, player.name)
                            isOnline = player.online
                            lastSeenAt = ProtoMetadata.timestamp(player.lastSeenAt)
                            firstSeenAt = ProtoMetadata.timestamp(player.firstSeenAt)
                            isBanned = player.banned
                            isOperator = player.operator
                            // Protobuf setters reject null, so optional fields are set only when
                            // present.
                            if (player.name != null) {
                                name = player.name
                            }
                            if (player.skinTextureHash != null) {
                                skinTextureHash = player.skinTextureHash
                            }
                        }.build(),
                    )
                }
            }
            .build()
    }

    /**
     * Reads Bukkit state and must run through callSync. lastPlayed is set to the current time
     * because every listed player is online.
     */
    private fun playerListPlatformEntries(): List<PlayerListPlatformEntry> =
        Bukkit.getOnlinePlayers().map { player ->
            PlayerListPlatformEntry(
                uuid = player.uniqueId,
                name = player.name,
                online = true,
                firstPlayed = safeFirstPlayed(player),
                lastPlayed = System.currentTimeMillis(),
                banned = safeIsBanned(player),
                operator = player.isOp,
                skinTextureHash = skinTextureHash(player),
            )
        }

    /**
     * Returns the cached map while it is younger than the TTL; otherwise it queries the store and
     * caches the result. Without a store it returns an empty map.
     */
    private fun observedSnapshots(): Map<String, AudienceAnalyticsStore.PlayerObservedSnapshot> {
        val store = analyticsStore ?: return emptyMap()
        val now = System.currentTimeMillis()
        val cached = observedSnapshotCache
        // Loaded at 10_000 and read at 35_000 gives an age of 25_000, under 30_000, so the cache
        // is used; at 40_000 it is refreshed.
        if (cached != null && now - cached.loadedAtMs < OBSERVED_SNAPSHOT_CACHE_TTL_MS) {
            return cached.snapshots
        }
        return try {
            val snapshots = store.queryObservedPlayerSnapshots(now).toMap()
            // The cache is only replaced on success, so after a failure the next call queries the
            // store again.
            observedSnapshotCache = ObservedSnapshotCache(now, snapshots)
            snapshots
        } catch (exception: Exception) {
            logger.warn(exception) { "Failed to resolve observed player snapshots" }
            // Fall back to the last loaded snapshots, even if they are stale
            cached?.snapshots ?: emptyMap()
        }
    }

    /**
     * Checks by UUID string and resolved name, and throws instead of returning so the profile
     * stream stops producing that tick's snapshot.
     */
    private fun assertPlayerAccess(authorizer: AuthorizationEvaluator, action: RpcAction, uuid: UUID, name: String?) {
        if (!authorizer.hasPlayerAccess(action, uuid.toString(), name)) {
            throw SecurityException("Player access denied")
        }
    }

    /**
     * The live read and the store lookup come first, so the access check can use the merged name.
     */
    private fun buildProfile(authorizer: AuthorizationEvaluator, action: RpcAction, uuid: UUID): PlayerProfile {
        val platformSnapshot = callSync { playerProfilePlatformSnapshot(uuid) }
        val observed = observedSnapshot(uuid)
        val name = coalesceName(platformSnapshot.onlineName, observed?.name)
        assertPlayerAccess(authorizer, action, uuid, name)
        return buildProfile(uuid, platformSnapshot, observed, name)
    }

    private fun playerProfilePlatformSnapshot(uuid: UUID): PlayerProfilePlatformSnapshot {
        // Bukkit.getPlayer returns null for a player who is not online, which selects the empty
        // snapshot.
        val onlinePlayer: Player? = Bukkit.getPlayer(uuid)
        return if (onlinePlayer == null) {
            PlayerProfilePlatformSnapshot(
                online = false,
                onlineName = null,
                firstPlayed = 0,
                lastPlayed = 0,
                banned = false,
                operator = false,
                skinTextureHash = null,
                onlineDetails = null,
                stats = null,
            )
        } else {
            // Health, saturation, world, game mode and display name are only available for an
            // online player.
            val onlineBuilder = PlayerOnlineDetails.newBuilder()
                .setHealth(onlinePlayer.health)
                .setSaturation(onlinePlayer.saturation)
                .setWorld(onlinePlayer.world.name)
                .setGameMode(onlinePlayer.gameMode.name)
                .setDisplayName(onlinePlayer.displayName)
            // Ping is guarded on its own, so a failure leaves it unset while the other details are
            // kept.
            try {
                onlineBuilder.setPing(onlinePlayer.ping)
            } catch (exception: RuntimeException) {
                logger.warn(exception) { "Failed to read player ping for $uuid" }
            }

            // Each statistic is read independently; one that fails is recorded as 0 without
            // affecting the rest.
            val statsBuilder = PlayerStats.newBuilder()
            safeStat(statsBuilder, onlinePlayer, Statistic.PLAY_ONE_MINUTE, "playTimeTicks")
            safeStat(statsBuilder, onlinePlayer, Statistic.DEATHS, "deaths")
            safeStat(statsBuilder, onlinePlayer, Statistic.PLAYER_KILLS, "playerKills")
            safeStat(statsBuilder, onlinePlayer, Statistic.MOB_KILLS, "mobKills")
            safeStat(statsBuilder, onlinePlayer, Statistic.DAMAGE_DEALT, "damageDealt")
            safeStat(statsBuilder, onlinePlayer, Statistic.DAMAGE_TAKEN, "damageTaken")
            safeStat(statsBuilder, onlinePlayer, Statistic.ANIMALS_BRED, "animalsBred")
            safeStat(statsBuilder, onlinePlayer, Statistic.FISH_CAUGHT, "fishCaught")
            safeStat(statsBuilder, onlinePlayer, Statistic.JUMP, "jumps")
            safeStat(statsBuilder, onlinePlayer, Statistic.WALK_ONE_CM, "distanceWalkedCm")
            safeStat(statsBuilder, onlinePlayer, Statistic.SPRINT_ONE_CM, "distanceSprintedCm")
            safeStat(statsBuilder, onlinePlayer, Statistic.FLY_ONE_CM, "distanceFlownCm")
            safeStat(statsBuilder, onlinePlayer, Statistic.TIME_SINCE_DEATH, "timeSinceDeathTicks")

            PlayerProfilePlatformSnapshot(
                online = true,
                onlineName = onlinePlayer.name,
                firstPlayed = safeFirstPlayed(onlinePlayer),
                lastPlayed = System.currentTimeMillis(),
                banned = safeIsBanned(onlinePlayer),
                operator = onlinePlayer.isOp,
                skinTextureHash = skinTextureHash(onlinePlayer),
                onlineDetails = onlineBuilder.build(),
                stats = statsBuilder.build(),
            )
        }
    }

    /**
     * Assembles the message without any access check of its own; the three-argument overload
     * checks access before calling it.
     */
    private fun buildProfile(
        uuid: UUID,
        platformSnapshot: PlayerProfilePlatformSnapshot,
        observed: AudienceAnalyticsStore.PlayerObservedSnapshot?,
        name: String?,
    ): PlayerProfile {
        return PlayerProfile.newBuilder()
            .apply {
                this.uuid = ProtocolUuid.toMessage(uuid)
                isOnline = platformSnapshot.online
                isBanned = platformSnapshot.banned
                isOperator = platformSnapshot.operator
                if (name != null) {
                    this.name = name
                }
                // Identity uses the same merged name, and omits it when that name is null or
                // blank.
                identity = identity(ProtocolUuid.toProto(uuid), name)
                if (platformSnapshot.skinTextureHash != null) {
                    setSkinTextureHash(platformSnapshot.skinTextureHash)
                }
                // Platform 0 and observed 1200 give 1200; when both are 0 the timestamp is 0.
                firstSeenAt = ProtoMetadata.timestamp(
                    firstTimestamp(platformSnapshot.firstPlayed, observed?.firstSeenAt ?: 0L),
                )
                // Online profiles report now. Offline ones take the largest of lastPlayed, 0 and
                // the observed value, and an offline snapshot's lastPlayed is itself 0.
                lastSeenAt = ProtoMetadata.timestamp(
                    if (platformSnapshot.online) {
                        System.currentTimeMillis()
                    } else {
                        bestTimestamp(platformSnapshot.lastPlayed, 0L, observed?.lastSeenAt ?: 0L)
                    },
                )
                // Online details and stats exist only when the player is online.
                platformSnapshot.onlineDetails?.let { setOnline(it) }
                platformSnapshot.stats?.let { setStats(it) }
            }
            .build()
    }

    private fun observedSnapshot(uuid: UUID): AudienceAnalyticsStore.PlayerObservedSnapshot? {
        val store = analyticsStore ?: return null
        return try {
            // Queried on each call, without the list cache. A failure yields null, so the profile
            // is built from live data alone.
            store.queryObservedPlayerSnapshot(ProtocolUuid.toProto(uuid), nowMs = 0)
        } catch (exception: Exception) {
            logger.warn(exception) { "Failed to resolve observed player snapshot for $uuid" }
            null
        }
    }

    /**
     * A failure yields null, and callers then leave the skin hash unset.
     */
    private fun skinTextureHash(player: Player): String? {
        return try {
            SkinTextureHashResolver.fromSkinUrl(player.playerProfile.textures.skin)
        } catch (exception: RuntimeException) {
            logger.warn(exception) { "Failed to resolve skin texture hash for ${player.uniqueId}" }
            null
        }
    }

    /**
     * Falls back to 0, which firstTimestamp treats as unknown.
     */
    private fun safeFirstPlayed(player: Player): Long {
        return try {
            player.firstPlayed
        } catch (exception: RuntimeException) {
            logger.warn(exception) { "Failed to read first played timestamp for ${player.uniqueId}" }
            0
        }
    }

    /**
     * Falls back to not banned when the status cannot be read.
     */
    private fun safeIsBanned(player: Player): Boolean {
        return try {
            player.isBanned
        } catch (exception: RuntimeException) {
            logger.warn(exception) { "Failed to read ban status for ${player.uniqueId}" }
            false
        }
    }

    /**
     * The field string selects the builder setter; a string not listed is read but never stored.
     */
    private fun safeStat(builder: PlayerStats.Builder, player: Player, stat: Statistic, field: String) {
        val value = try {
            player.getStatistic(stat)
        } catch (exception: Exception) {
            logger.warn(exception) { "Failed to read player stat ${stat.name} for ${player.uniqueId}" }
            0
        }
        when (field) {
            "playTimeTicks" -> builder.setPlayTimeTicks(value)
            "deaths" -> builder.setDeaths(value)
            "playerKills" -> builder.setPlayerKills(value)
            "mobKills" -> builder.setMobKills(value)
            "damageDealt" -> builder.setDamageDealt(value)
            "damageTaken" -> builder.setDamageTaken(value)
            "animalsBred" -> builder.setAnimalsBred(value)
            "fishCaught" -> builder.setFishCaught(value)
            "jumps" -> builder.setJumps(value)
            "distanceWalkedCm" -> builder.setDistanceWalkedCm(value)
            "distanceSprintedCm" -> builder.setDistanceSprintedCm(value)
            "distanceFlownCm" -> builder.setDistanceFlownCm(value)
            "timeSinceDeathTicks" -> builder.setTimeSinceDeathTicks(value)
        }
    }

    /**
     * Runs the task through the scheduler bridge and returns its result to the calling stream.
     */
    private fun <T> callSync(task: () -> T): T {
        return schedulerBridge.callSync(task)
    }

    private companion object {
        private val logger = KotlinLogging.logger {}
        /**
         * Age limit in milliseconds for the cached observed snapshots.
         */
        const val OBSERVED_SNAPSHOT_CACHE_TTL_MS = 30_000L

        /**
         * With no numbered page the result is 0; negative pages clamp to 0.
         */
        fun requestedPage(request: PlayerDataSubscribeParams): Int {
            if (!request.hasPage() || !request.page.hasNumbered()) {
                return 0
            }
            return if (request.page.numbered.hasPage()) {
                request.page.numbered.page.coerceAtLeast(0)
            } else {
                0
            }
        }

        /**
         * Defaults to 25 and clamps to 1..50, so 0 becomes 1 and 200 becomes 50.
         */
        fun requestedPageSize(request: PlayerDataSubscribeParams): Int {
            if (!request.hasPage() || !request.page.hasNumbered()) {
                return 25
            }
            return if (request.page.numbered.hasPageSize()) {
                request.page.numbered.pageSize.coerceAtLeast(1).coerceAtMost(50)
            } else {
                25
            }
        }

        /**
         * Every list event carries the same snapshot key.
         */
        fun playerDataListEvent(snapshot: PlayerDataListResult): PlayerDataListEvent =
            PlayerDataListEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("playerdata:list"))
                .setSnapshot(snapshot)
                .build()

        /**
         * The key includes the UUID, so each player's profile stream has its own key.
         */
        fun playerDataProfileEvent(uuid: UUID, snapshot: PlayerProfile): PlayerDataProfileEvent =
            PlayerDataProfileEvent.newBuilder()
                .setMeta(ProtoMetadata.snapshot("playerdata:profile:${ProtocolUuid.toProto(uuid)}"))
                .setSnapshot(snapshot)
                .build()

        fun identity(uuid: String, name: String?): PlayerIdentity =
            PlayerIdentity.newBuilder()
                .apply {
                    this.uuid = ProtocolUuid.toMessage(uuid)
                    // Blank names are skipped, and a present name fills both name and display
                    // name.
                    if (!name.isNullOrBlank()) {
                        this.name = name
                        displayName = name
                    }
                }
                .build()

        /**
         * Largest candidate, or 0 with no candidates; (0, 1700) gives 1700.
         */
        fun bestTimestamp(vararg candidates: Long): Long =
            candidates.maxOrNull() ?: 0L

        /**
         * Ignores non-positive values: (0, 500, 300) gives 300, and all zeros give 0.
         */
        fun firstTimestamp(vararg candidates: Long): Long =
            candidates.filter { it > 0 }.minOrNull() ?: 0L

        /**
         * First non-blank value: ("", "Alex") gives "Alex", so a blank live name falls back to the
         * observed one; all blank gives null.
         */
        fun coalesceName(vararg candidates: String?): String? =
            candidates.firstOrNull { !it.isNullOrBlank() }
    }
}
