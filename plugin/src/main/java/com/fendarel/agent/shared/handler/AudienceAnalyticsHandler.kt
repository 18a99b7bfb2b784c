/*
 * Answers the audience analytics RPCs by running SQL through the store's query helper and turning
 * each result row into a protobuf message. Every call except player search first turns the
 * request's TimeRange into a half-open window [from, to) in epoch milliseconds and binds both ends
 * as parameters. Player search and profiles also read the store's observed-player snapshots, taken
 * at the current time, for names and first and last seen times. Shared count helpers build the
 * host, country and activity lists, so sources, segments and profiles all count them the same way.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.AudienceActivity
import com.fendarel.agent.proto.AudienceActivitySubjects
import com.fendarel.agent.proto.AudienceAnalyticsServiceRpc
import com.fendarel.agent.proto.AudienceCohort
import com.fendarel.agent.proto.AudienceCohorts
import com.fendarel.agent.proto.AudienceCount
import com.fendarel.agent.proto.AudienceCounts
import com.fendarel.agent.proto.AudienceFilterOptions
import com.fendarel.agent.proto.AudienceGeo
import com.fendarel.agent.proto.AudienceLoginAttempt
import com.fendarel.agent.proto.AudienceLoginAttempts
import com.fendarel.agent.proto.AudienceOverview
import com.fendarel.agent.proto.AudiencePlayer
import com.fendarel.agent.proto.AudiencePlayerParams
import com.fendarel.agent.proto.AudiencePlayerProfile
import com.fendarel.agent.proto.AudiencePlayerSearchParams
import com.fendarel.agent.proto.AudiencePlayers
import com.fendarel.agent.proto.AudienceQuality
import com.fendarel.agent.proto.AudienceRangeParams
import com.fendarel.agent.proto.AudienceSegments
import com.fendarel.agent.proto.AudienceSession
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.TimeRange
import com.fendarel.agent.shadow.protobuf.util.Timestamps
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.store.AudienceAnalyticsStore
import java.sql.ResultSet
import java.time.Instant

/**
 * Audience analytics over what the collectors record: logins with their origin, sessions and
 * activities, each a query of the telemetry DB over the request's time range. Sessions fall in a
 * range by their join, logins and activities by when they happened.
 */
class AudienceAnalyticsHandler(
    private val store: AudienceAnalyticsStore,
) : AudienceAnalyticsServiceRpc.AudienceAnalyticsServiceImplBase() {

    /**
     * Adds this handler's service to the dispatcher so that its calls can be routed here.
     */
    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    /**
     * The first three columns are sessions joined in the range, distinct players and summed play
     * time. The fourth counts players whose first session in the whole table falls in the range.
     */
    override suspend fun overview(context: RpcInvocationContext, request: AudienceRangeParams): AudienceOverview = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        // Parameters follow the placeholders in order: the current time for open sessions, then
        // from and to for the first-session subquery, then from and to for the outer filter. A
        // session joined 30 minutes ago with no left_at adds 1_800_000 ms.
        store.query(
            "SELECT COUNT(*), COUNT(DISTINCT player_uuid), COALESCE(SUM(COALESCE(left_at, ?) - joined_at), 0), " +
                "(SELECT COUNT(*) FROM (SELECT 1 FROM player_session GROUP BY player_uuid HAVING MIN(joined_at) >= ? AND MIN(joined_at) < ?)) " +
                "FROM player_session WHERE joined_at >= ? AND joined_at < ?",
            System.currentTimeMillis(), from, to, from, to,
        ) {
            // A player counted as new has a session in the range, so new is part of players. For
            // example, 40 players with 15 new gives 25 returning. An aggregate without GROUP BY
            // yields exactly one row, which single() expects.
            AudienceOverview.newBuilder().setSessions(it.getLong(1)).setPlayers(it.getLong(2)).setPlayTimeMs(it.getLong(3))
                .setNewPlayers(it.getLong(4)).setReturningPlayers(it.getLong(2) - it.getLong(4)).build()
        }.single()
    }

    override suspend fun sources(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCounts = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        // With a null player, joinsBySource's COALESCE compares player_uuid with itself, so the
        // sessions of all players are counted.
        AudienceCounts.newBuilder().addAllCounts(joinsBySource(null, from, to)).build()
    }

    /**
     * Login figures come from login_attempt by occurred_at, while short sessions come from
     * player_session by joined_at, so the two parts are counted over different rows.
     */
    override suspend fun quality(context: RpcInvocationContext, request: AudienceRangeParams): AudienceQuality = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        // SUM(NOT allowed) counts denials. AVG over the 0/1 flags gives the share of logins
        // flagged: for example, 3 of 12 gives 0.25. COALESCE makes an empty range 0. With no
        // left_at the difference is NULL, so a session still open is not counted as short. The
        // subquery's from and to bind first.
        store.query(
            "SELECT COUNT(*), COALESCE(SUM(NOT allowed), 0), COALESCE(AVG(proxy), 0), COALESCE(AVG(hosting), 0), COALESCE(AVG(mobile), 0), " +
                "(SELECT COUNT(*) FROM player_session WHERE joined_at >= ? AND joined_at < ? AND left_at - joined_at < $SHORT_SESSION_MS) " +
                "FROM login_attempt WHERE occurred_at >= ? AND occurred_at < ?",
            from, to, from, to,
        ) {
            AudienceQuality.newBuilder().setLogins(it.getLong(1)).setDeniedLogins(it.getLong(2)).setProxyShare(it.getDouble(3))
                .setHostingShare(it.getDouble(4)).setMobileShare(it.getDouble(5)).setShortSessions(it.getLong(6)).build()
        }.single()
    }

    /**
     * Groups players by the UTC day of their first session and counts those who came back on any
     * later day, even after the range.
     */
    override suspend fun cohorts(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCohorts = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        // (first_at / DAY_MS + 1) * DAY_MS is the next UTC midnight after the first join. For
        // example, a first join at 3 * DAY_MS + 5_000 gives 4 * DAY_MS, and any session from then
        // on counts as a return. Both operands are integers, so the division truncates. date(...,
        // 'unixepoch') keys each cohort by UTC day.
        val cohorts = store.query(
            "SELECT date(f.first_at / 1000, 'unixepoch'), COUNT(*), SUM(EXISTS (SELECT 1 FROM player_session s " +
                "WHERE s.player_uuid = f.player_uuid AND s.joined_at >= (f.first_at / $DAY_MS + 1) * $DAY_MS)) " +
                "FROM (SELECT player_uuid, MIN(joined_at) AS first_at FROM player_session GROUP BY player_uuid) f " +
                "WHERE f.first_at >= ? AND f.first_at < ? GROUP BY 1 ORDER BY 1",
            from, to,
        ) { AudienceCohort.newBuilder().setDay(it.getString(1)).setPlayers(it.getLong(2)).setReturned(it.getLong(3)).build() }
        AudienceCohorts.newBuilder().addAllCohorts(cohorts).build()
    }

    override suspend fun incidents(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCounts = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        // occurred_at / 60000 buckets denials by whole minute since the epoch, and only minutes
        // reaching INCIDENT_DENIALS are kept. Multiplying back by 60_000 gives the minute's start,
        // so bucket 28_000_000 becomes 1_680_000_000_000 ms, sent as an ISO-8601 instant key.
        val minutes = store.query(
            "SELECT occurred_at / 60000, COUNT(*) FROM login_attempt WHERE NOT allowed AND occurred_at >= ? AND occurred_at < ? " +
                "GROUP BY 1 HAVING COUNT(*) >= $INCIDENT_DENIALS ORDER BY 1",
            from, to,
        ) { AudienceCount.newBuilder().setKey(Instant.ofEpochMilli(it.getLong(1) * 60_000).toString()).setCount(it.getLong(2)).build() }
        AudienceCounts.newBuilder().addAllCounts(minutes).build()
    }

    override suspend fun playerSearch(context: RpcInvocationContext, request: AudiencePlayerSearchParams): AudiencePlayers = RpcServerCalls.unary {
        // The query's caseSensitive flag is inverted here, so an unset flag searches without
        // regard to case.
        val ignoreCase = !request.query.caseSensitive
        // Filters every observed player in memory, not in SQL. A player matches when the pattern
        // is in the UUID string or in the recorded name, so a player with no name can match only
        // by UUID. The newest LIMIT matches by lastSeenAt are kept.
        val found = store.queryObservedPlayerSnapshots(System.currentTimeMillis()).entries
            .filter { (uuid, seen) -> request.query.pattern.let { uuid.contains(it, ignoreCase) || seen.name?.contains(it, ignoreCase) == true } }
            .sortedByDescending { it.value.lastSeenAt }
            .take(LIMIT)
        AudiencePlayers.newBuilder().addAllPlayers(found.map { (uuid, seen) -> player(uuid, seen) }).build()
    }

    /**
     * Fails with NOT_FOUND before any range query when the store holds no snapshot for the player,
     * whatever the range.
     */
    override suspend fun playerProfile(context: RpcInvocationContext, request: AudiencePlayerParams): AudiencePlayerProfile = RpcServerCalls.unary {
        // playerUuid parses the request's id and turns it back into a UUID string, which is used
        // for the snapshot and for every query below.
        val uuid = playerUuid(request)
        val seen = store.queryObservedPlayerSnapshot(uuid, System.currentTimeMillis())
            ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No sessions recorded for player $uuid")
        val (from, to) = request.range.bounds()
        // Newest first and capped at LIMIT. The inner JOIN leaves out any session whose login
        // attempt row is not found.
        val sessions = store.query(
            "SELECT s.joined_at, s.left_at, a.raw_host, s.disconnect_reason FROM player_session s " +
                "JOIN login_attempt a ON a.id = s.login_attempt_id WHERE s.player_uuid = ? AND s.joined_at >= ? AND s.joined_at < ? " +
                "ORDER BY s.joined_at DESC LIMIT $LIMIT",
            uuid, from, to,
        ) { rows ->
            AudienceSession.newBuilder().setJoinedAt(ProtoMetadata.timestamp(rows.getLong(1))).also { session ->
                rows.getLong(2).takeUnless { rows.wasNull() }?.let { session.setLeftAt(ProtoMetadata.timestamp(it)) }
                // getString gives null for SQL NULL, and the let skips it, so the field stays
                // unset; protobuf setters do not take null.
                rows.getString(3)?.let(session::setRawHost)
                rows.getString(4)?.let(session::setDisconnectReason)
            }.build()
        }
        // COALESCE over the eight geo columns is non-null when any of them is set, so the newest
        // login in the range with some lookup data supplies the geo. LIMIT 1 leaves zero or one
        // entry.
        val geo = store.query(
            "SELECT $GEO_COLUMNS FROM login_attempt WHERE player_uuid = ? AND COALESCE($GEO_COLUMNS) IS NOT NULL AND occurred_at >= ? AND occurred_at < ? " +
                "ORDER BY occurred_at DESC LIMIT 1",
            uuid, from, to,
        ) { geo(it, 1) }
        val activities = store.query(
            "SELECT occurred_at, activity_type, summary, server_name, target FROM player_activity " +
                "WHERE player_uuid = ? AND occurred_at >= ? AND occurred_at < ? ORDER BY occurred_at DESC LIMIT $LIMIT",
            uuid, from, to,
        ) { rows ->
            AudienceActivity.newBuilder().setOccurredAt(ProtoMetadata.timestamp(rows.getLong(1))).setActivityType(rows.getString(2))
                .setSummary(rows.getString(3)).also { activity ->
                    rows.getString(4)?.let(activity::setServerName)
                    rows.getString(5)?.let(activity::setTarget)
                }.build()
        }
        // Sources are counted over all the player's sessions in the range, not just the listed
        // ones. Geo is set only when the query found a row.
        AudiencePlayerProfile.newBuilder().setPlayer(player(uuid, seen)).addAllSessions(sessions).addAllActivities(activities)
            .addAllSources(joinsBySource(uuid, from, to))
            .also { profile -> geo.firstOrNull()?.let(profile::setGeo) }
            .build()
    }

    /**
     * Runs the same grouped queries as segments but keeps only the keys, sorted alphabetically.
     */
    override suspend fun filterOptions(context: RpcInvocationContext, request: AudienceRangeParams): AudienceFilterOptions = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        AudienceFilterOptions.newBuilder()
            .addAllCountryCodes(playersBy("country_code", from, to).map { it.key }.sorted())
            .addAllSources(playersBy("raw_host", from, to).map { it.key }.sorted())
            .build()
    }

    /**
     * Countries and login hosts, each counted by distinct players among login attempts in the
     * range, largest first.
     */
    override suspend fun segments(context: RpcInvocationContext, request: AudienceRangeParams): AudienceSegments = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        AudienceSegments.newBuilder().addAllCountries(playersBy("country_code", from, to)).addAllSources(playersBy("raw_host", from, to)).build()
    }

    /**
     * No snapshot check here, so a player with no attempts simply gets an empty list.
     */
    override suspend fun playerLoginAttempts(context: RpcInvocationContext, request: AudiencePlayerParams): AudienceLoginAttempts = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        // Geo starts at column 5 because occurred_at, allowed, denied_reason and raw_host take
        // columns 1 to 4.
        val attempts = store.query(
            "SELECT occurred_at, allowed, denied_reason, raw_host, $GEO_COLUMNS FROM login_attempt " +
                "WHERE player_uuid = ? AND occurred_at >= ? AND occurred_at < ? ORDER BY occurred_at DESC LIMIT $LIMIT",
            playerUuid(request), from, to,
        ) { rows ->
            AudienceLoginAttempt.newBuilder().setOccurredAt(ProtoMetadata.timestamp(rows.getLong(1))).setAllowed(rows.getBoolean(2))
                .setGeo(geo(rows, 5)).also { attempt ->
                    rows.getString(3)?.let(attempt::setDeniedReason)
                    rows.getString(4)?.let(attempt::setRawHost)
                }.build()
        }
        AudienceLoginAttempts.newBuilder().addAllAttempts(attempts).build()
    }

    /**
     * Activity types and targets with their counts in the range, largest first.
     */
    override suspend fun activitySubjects(context: RpcInvocationContext, request: AudienceRangeParams): AudienceActivitySubjects = RpcServerCalls.unary {
        val (from, to) = request.range.bounds()
        AudienceActivitySubjects.newBuilder()
            .addAllActivityTypes(activitiesBy("activity_type", from, to))
            .addAllTargets(activitiesBy("target", from, to))
            .build()
    }

    /** Joins per host, of one player or (null) of all; a profile's are counted here, as its session list stops at [LIMIT]. */
    private fun joinsBySource(player: String?, from: Long, to: Long) = counts(
        "SELECT COALESCE(a.raw_host, ''), COUNT(*) FROM player_session s JOIN login_attempt a ON a.id = s.login_attempt_id " +
            "WHERE s.player_uuid = COALESCE(?, s.player_uuid) AND s.joined_at >= ? AND s.joined_at < ? GROUP BY 1 ORDER BY 2 DESC",
        player, from, to,
    )

    // The column names below come from this class, never from a request.
    private fun playersBy(column: String, from: Long, to: Long) = counts(
        "SELECT $column, COUNT(DISTINCT player_uuid) FROM login_attempt WHERE $column IS NOT NULL AND occurred_at >= ? AND occurred_at < ? " +
            "GROUP BY 1 ORDER BY 2 DESC",
        from, to,
    )

    /**
     * Counts activity rows, not distinct players, so one player repeating an action raises the
     * count.
     */
    private fun activitiesBy(column: String, from: Long, to: Long) = counts(
        "SELECT $column, COUNT(*) FROM player_activity WHERE $column IS NOT NULL AND occurred_at >= ? AND occurred_at < ? GROUP BY 1 ORDER BY 2 DESC",
        from, to,
    )

    /**
     * Every query passed here must return the key as column 1 and the count as column 2. The
     * callers keep the key non-null by filtering NULL or coalescing it to ''.
     */
    private fun counts(sql: String, vararg params: Any?): List<AudienceCount> = store.query(sql, *params) { count(it.getString(1), it.getLong(2)) }

    private fun count(key: String, count: Long) = AudienceCount.newBuilder().setKey(key).setCount(count).build()

    /**
     * A player with no recorded name is sent with an empty name.
     */
    private fun player(uuid: String, seen: AudienceAnalyticsStore.PlayerObservedSnapshot) = AudiencePlayer.newBuilder()
        .setUuid(ProtocolUuid.toMessage(uuid)).setName(seen.name ?: "")
        .setFirstSeenAt(ProtoMetadata.timestamp(seen.firstSeenAt)).setLastSeenAt(ProtoMetadata.timestamp(seen.lastSeenAt))
        .build()

    /**
     * Parses the request's player id with ProtocolUuid and gives it back as a UUID string, the
     * form the store queries here take.
     */
    private fun playerUuid(request: AudiencePlayerParams): String = ProtocolUuid.parseArgument(request.player, "player").toString()

    /** [GEO_COLUMNS] read from column [first] on; a column the lookup left empty stays unset. */
    private fun geo(rows: ResultSet, first: Int): AudienceGeo = AudienceGeo.newBuilder().also { geo ->
        rows.getString(first)?.let(geo::setCountryCode)
        rows.getString(first + 1)?.let(geo::setCountry)
        rows.getString(first + 2)?.let(geo::setRegion)
        rows.getString(first + 3)?.let(geo::setCity)
        rows.getString(first + 4)?.let(geo::setIsp)
        // getBoolean returns false for SQL NULL, so wasNull separates an unknown flag from a real
        // false, and an unknown flag stays unset.
        rows.getBoolean(first + 5).takeUnless { rows.wasNull() }?.let(geo::setMobile)
        rows.getBoolean(first + 6).takeUnless { rows.wasNull() }?.let(geo::setProxy)
        rows.getBoolean(first + 7).takeUnless { rows.wasNull() }?.let(geo::setHosting)
    }.build()

    /** A missing bound leaves that side open. */
    private fun TimeRange.bounds(): Pair<Long, Long> =
        (if (hasStartAt()) Timestamps.toMillis(startAt) else 0L) to (if (hasEndAt()) Timestamps.toMillis(endAt) else Long.MAX_VALUE)

    private companion object {
        // Caps the session, activity and login-attempt lists and the player search results.
        const val LIMIT = 100
        // Sessions shorter than this, in milliseconds, count as short in quality.
        const val SHORT_SESSION_MS = 60_000
        // One day in milliseconds, used to find the next UTC midnight in cohorts.
        const val DAY_MS = 86_400_000L
        // The denials within one minute that make that minute an incident.
        const val INCIDENT_DENIALS = 5
        // Order matters: geo reads these eight columns by position from its start column, and the
        // profile passes the same list to COALESCE.
        const val GEO_COLUMNS = "country_code, country, region, city, isp, mobile, proxy, hosting"
    }
}
