/*
 * Gives VerificationHistoryBucket a Kotlin builder entry point and a copy helper; both hand a
 * builder to VerificationHistoryBucketKt.Dsl, apply the block and build, so copy returns a changed
 * message and leaves the source unchanged.
 */
@file:JvmName("VerificationHistoryBucketKtKt")

package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializeverificationHistoryBucket")
public inline fun verificationHistoryBucket(block: com.fendarel.agent.proto.VerificationHistoryBucketKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.VerificationHistoryBucket =
  com.fendarel.agent.proto.VerificationHistoryBucketKt.Dsl._create(com.fendarel.agent.proto.VerificationHistoryBucket.newBuilder()).apply { block() }._build()
/**
 * ```
 * Copy this message.
 * ```
 */
public inline fun VerificationHistoryBucket.copy(block: com.fendarel.agent.proto.VerificationHistoryBucketKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.VerificationHistoryBucket =
  com.fendarel.agent.proto.VerificationHistoryBucketKt.Dsl._create(this.toBuilder()).apply { block() }._build()
