/*
 * Entry points for building a FramedRpcReset. framedRpcReset starts from a blank builder, and copy
 * starts from the receiver's toBuilder, so any field the block does not set keeps the receiver's
 * value.
 */
@file:kotlin.jvm.JvmName("FramedRpcResetKtKt")

package com.fendarel.agent.proto

/**
 * Builds a [FramedRpcReset] through the Kotlin DSL.
 */
@kotlin.jvm.JvmName("-initializeframedRpcReset")
public inline fun framedRpcReset(block: com.fendarel.agent.proto.FramedRpcResetKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FramedRpcReset =
  com.fendarel.agent.proto.FramedRpcResetKt.Dsl._create(com.fendarel.agent.proto.FramedRpcReset.newBuilder()).apply { block() }._build()
public inline fun com.fendarel.agent.proto.FramedRpcReset.copy(block: com.fendarel.agent.proto.FramedRpcResetKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.FramedRpcReset =
  com.fendarel.agent.proto.FramedRpcResetKt.Dsl._create(this.toBuilder()).apply { block() }._build()
