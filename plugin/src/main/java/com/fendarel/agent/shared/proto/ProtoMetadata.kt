/*
 * Builds the protobuf metadata messages that services share: stream revisions, operation outcomes,
 * page info, timestamps and durations. snapshot stamps its revision with the current time through
 * timestamp.
 */
package com.fendarel.agent.shared.proto

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.PageInfo
import com.fendarel.agent.proto.StreamRevision
import com.fendarel.agent.shadow.protobuf.Duration
import com.fendarel.agent.shadow.protobuf.Timestamp

/** Builders for the metadata messages every service shares. */
object ProtoMetadata {

    /** The metadata of a full snapshot of [snapshotId], produced now. */
    fun snapshot(snapshotId: String): StreamRevision = StreamRevision.newBuilder()
        .setSnapshotId(snapshotId)
        .setProducedAt(timestamp(System.currentTimeMillis()))
        .build()

    /**
     * The status is OK or FAILED according to success. The message and error code are set only
     * when they are non-null; otherwise they stay at their proto defaults.
     */
    fun operation(success: Boolean, message: String? = null, errorCode: ErrorCode? = null): OperationOutcome =
        OperationOutcome.newBuilder()
            .setStatus(if (success) OperationStatus.OPERATION_STATUS_OK else OperationStatus.OPERATION_STATUS_FAILED)
            .apply {
                message?.let(::setMessage)
                errorCode?.let(::setErrorCode)
            }
            .build()

    /**
     * totalElements is widened to the proto's Long field. hasMore is stored as given, so the
     * caller must compute it.
     */
    fun page(page: Int, pageSize: Int, totalElements: Int, hasMore: Boolean): PageInfo = PageInfo.newBuilder()
        .setPage(page)
        .setPageSize(pageSize)
        .setTotalElements(totalElements.toLong())
        .setHasMore(hasMore)
        .build()

    /**
     * floorDiv and floorMod keep the nanos in the range 0 to 999,999,999 for times before the
     * epoch. For example, -1500 ms gives seconds -2 and nanos 500,000,000.
     */
    fun timestamp(epochMillis: Long): Timestamp = Timestamp.newBuilder()
        .setSeconds(Math.floorDiv(epochMillis, 1000L))
        .setNanos((Math.floorMod(epochMillis, 1000L) * 1_000_000L).toInt())
        .build()

    /**
     * Plain / and % truncate toward zero, so seconds and nanos share a sign. For example, -1500 ms
     * gives -1 s and -500,000,000 ns.
     */
    fun duration(millis: Long): Duration = Duration.newBuilder()
        .setSeconds(millis / 1000L)
        .setNanos(((millis % 1000L) * 1_000_000L).toInt())
        .build()
}
