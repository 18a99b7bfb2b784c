/*
 * Offers two top-level entry points to the DSL. verificationHistorySnapshot starts from an empty
 * builder. copy starts from toBuilder of an existing message, so its buckets and events stay
 * unless the block sets or clears them.
 */
@file:JvmName("VerificationHistorySnapshotKtKt")

package com.fendarel.agent.proto

import kotlin.jvm.JvmName

@kotlin.jvm.JvmName("-initializeverificationHistorySnapshot")
inline fun verificationHistorySnapshot(
    block: VerificationHistorySnapshotKt.Dsl.() -> Unit
): com.fendarel.agent.proto.VerificationHistorySnapshot =
    VerificationHistorySnapshotKt.Dsl._create(com.fendarel.agent.proto.VerificationHistorySnapshot.newBuilder()).apply { block() }._build()

inline fun com.fendarel.agent.proto.VerificationHistorySnapshot.copy(block: com.fendarel.agent.proto.VerificationHistorySnapshotKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.VerificationHistorySnapshot =
    com.fendarel.agent.proto.VerificationHistorySnapshotKt.Dsl._create(this.toBuilder()).apply { block() }._build()
