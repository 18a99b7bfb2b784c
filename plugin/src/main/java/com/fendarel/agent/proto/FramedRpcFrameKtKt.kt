/*
 * Entry points for the FramedRpcFrame DSL. framedRpcFrame starts from a blank builder, while copy
 * starts from the receiver's toBuilder so untouched fields keep their values. Both run the block
 * on a Dsl wrapper and then build.
 */
@file:kotlin.jvm.JvmName("FramedRpcFrameKtKt")

package com.fendarel.agent.proto

/**
 * Builds a [FramedRpcFrame] through the Kotlin DSL.
 */
@kotlin.jvm.JvmName("-initializeframedRpcFrame")
public inline fun framedRpcFrame(block: com.fendarel.agent.proto.FramedRpcFrameKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FramedRpcFrame =
  com.fendarel.agent.proto.FramedRpcFrameKt.Dsl._create(com.fendarel.agent.proto.FramedRpcFrame.newBuilder()).apply { block() }._build()
public inline fun com.fendarel.agent.proto.FramedRpcFrame.copy(block: com.fendarel.agent.proto.FramedRpcFrameKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FramedRpcFrame =
  com.fendarel.agent.proto.FramedRpcFrameKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Works on both the message and its builder, and gives null rather than the default instance when
 * the field is unset.
 */
public val com.fendarel.agent.proto.FramedRpcFrameOrBuilder.closeOrNull: com.fendarel.agent.shadow.protobuf.Empty?
  get() = if (hasClose()) getClose() else null

public val com.fendarel.agent.proto.FramedRpcFrameOrBuilder.resetOrNull: com.fendarel.agent.proto.FramedRpcReset?
  get() = if (hasReset()) getReset() else null
