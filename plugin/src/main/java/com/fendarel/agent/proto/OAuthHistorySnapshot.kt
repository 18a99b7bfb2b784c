/*
 * Creates an OAuthHistorySnapshot by running a DSL block on a new builder; copy runs the block on
 * toBuilder, so the original snapshot stays unchanged.
 */
@file:JvmName("OAuthHistorySnapshotKtKt")

package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializeoAuthHistorySnapshot")
inline fun oAuthHistorySnapshot(
  block: OAuthHistorySnapshotKt.Dsl.() -> Unit,
): OAuthHistorySnapshot = OAuthHistorySnapshotKt.Dsl._create(OAuthHistorySnapshot.newBuilder()).apply { block() }._build()
public inline fun OAuthHistorySnapshot.copy(
  block: OAuthHistorySnapshotKt.Dsl.() -> Unit
): OAuthHistorySnapshot =
  OAuthHistorySnapshotKt.Dsl._create(this.toBuilder()).apply { block() }._build()
