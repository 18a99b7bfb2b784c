/*
 * Creates an OAuthHistoryBucket by running a DSL block on a new builder; copy runs the block on
 * toBuilder, so the original message stays unchanged.
 */
@file:JvmName("OAuthHistoryBucketKtKt")

package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializeoAuthHistoryBucket")
inline fun oAuthHistoryBucket(
  block: OAuthHistoryBucketKt.Dsl.() -> Unit,
): OAuthHistoryBucket = OAuthHistoryBucketKt.Dsl._create(OAuthHistoryBucket.newBuilder()).apply { block() }._build()
public inline fun OAuthHistoryBucket.copy(
  block: OAuthHistoryBucketKt.Dsl.() -> Unit
): OAuthHistoryBucket =
  OAuthHistoryBucketKt.Dsl._create(this.toBuilder()).apply { block() }._build()
