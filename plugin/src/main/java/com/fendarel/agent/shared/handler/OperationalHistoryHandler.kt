/*
 * Shared helpers for the OAuth and verification history handlers: they clamp the requested page
 * size, fold stored events into hour-aligned count buckets and turn each stored event into its
 * protobuf form. Both bucket builders group by the same hour floor and emit buckets in ascending
 * start order, so both snapshots use the same hour boundaries.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.OAuthHistoryBucket
import com.fendarel.agent.proto.OperationalEvent
import com.fendarel.agent.proto.OperationalEventDomain
import com.fendarel.agent.proto.OperationalHistoryListParams
import com.fendarel.agent.proto.VerificationHistoryBucket
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.store.AgentStateStore

internal fun safeLimit(params: OperationalHistoryListParams): Int {
    // An absent limit gives 50; a present one is clamped, so 0 becomes 1 and 500 becomes 200.
    return if (params.hasLimit()) params.limit.coerceIn(1, 200) else 50
}

/**
 * Each key floors createdAt to the hour, so 7,250,000 ms gives 7,200,000. Statuses other than
 * success or failure still create a bucket but add to neither count.
 */
internal fun buildOAuthBuckets(events: List<AgentStateStore.StoredOperationalEvent>): List<OAuthHistoryBucket> {
    return events
        .groupBy { it.createdAt / HOUR_MS * HOUR_MS }
        .toSortedMap()
        .map { (bucketStart, bucketEvents) ->
            OAuthHistoryBucket.newBuilder()
                .setBucketStartMs(bucketStart)
                .apply {
                    bucketEvents.forEach { event ->
                        when (event.status) {
                            "success" -> setOauthSuccesses(oauthSuccesses + 1)
                            "failure" -> setOauthFailures(oauthFailures + 1)
                        }
                    }
                }
                .build()
        }
}

internal fun buildVerificationBuckets(events: List<AgentStateStore.StoredOperationalEvent>): List<VerificationHistoryBucket> {
    return events
        .groupBy { it.createdAt / HOUR_MS * HOUR_MS }
        .toSortedMap()
        .map { (bucketStart, bucketEvents) ->
            VerificationHistoryBucket.newBuilder()
                .setBucketStartMs(bucketStart)
                .apply {
                    bucketEvents.forEach { event ->
                        when {
                            // The when takes the first match, so a challenge.created event counts
                            // only as created, whatever its status.
                            event.eventType == "challenge.created" -> setCreated(created + 1)
                            event.status == "accepted" -> setAccepted(accepted + 1)
                            event.status == "rejected" -> setRejected(rejected + 1)
                            event.status == "cancelled" -> setCancelled(cancelled + 1)
                        }
                        // Risk is counted apart from the status branch. Only an explicit true flag
                        // counts, and null counts as not risky.
                        if (event.proxy == true || event.hosting == true || event.mobile == true) {
                            setRisky(risky + 1)
                        }
                    }
                }
                .build()
        }
}

internal fun AgentStateStore.StoredOperationalEvent.toProtoEvent(): OperationalEvent {
    val proto = OperationalEvent.newBuilder()
        .setId(id ?: "")
        .setDomain(
            when (domain) {
                "oauth" -> OperationalEventDomain.OPERATIONAL_EVENT_DOMAIN_OAUTH
                "verification" -> OperationalEventDomain.OPERATIONAL_EVENT_DOMAIN_VERIFICATION
                else -> OperationalEventDomain.OPERATIONAL_EVENT_DOMAIN_UNSPECIFIED
            },
        )
        .setEventType(eventType ?: "")
        .setStatus(status ?: "")
        .setOauthClientId(oauthClientId)
        .setCreatedAt(ProtoMetadata.timestamp(createdAt))
    // Optional fields are set only when non-null, so they stay unset in the proto rather than
    // defaulted. Null id, type and status become empty strings instead.
    pluginId?.let(proto::setPluginId)
    correlationId?.let(proto::setCorrelationId)
    challengeId?.let(proto::setChallengeId)
    decisionCode?.let(proto::setDecisionCode)
    decisionMessage?.let(proto::setDecisionMessage)
    hcaptchaPassed?.let(proto::setHcaptchaPassed)
    mobile?.let(proto::setMobile)
    proxy?.let(proto::setProxy)
    hosting?.let(proto::setHosting)
    latencyMs?.let(proto::setLatencyMs)
    return proto.build()
}

private const val HOUR_MS = 60L * 60L * 1000L
