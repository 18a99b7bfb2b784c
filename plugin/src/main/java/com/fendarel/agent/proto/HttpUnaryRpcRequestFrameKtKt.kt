/*
 * Entry points for building an HttpUnaryRpcRequestFrame. Both functions run the block on a Dsl and
 * build the result: the first starts from a blank builder, the second from the receiver's
 * toBuilder.
 */
@file:kotlin.jvm.JvmName("HttpUnaryRpcRequestFrameKtKt")

package com.fendarel.agent.proto

/**
 * Builds an [HttpUnaryRpcRequestFrame] through the Kotlin DSL.
 */
@kotlin.jvm.JvmName("-initializehttpUnaryRpcRequestFrame")
public inline fun httpUnaryRpcRequestFrame(block: com.fendarel.agent.proto.HttpUnaryRpcRequestFrameKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.HttpUnaryRpcRequestFrame =
  com.fendarel.agent.proto.HttpUnaryRpcRequestFrameKt.Dsl._create(com.fendarel.agent.proto.HttpUnaryRpcRequestFrame.newBuilder()).apply { block() }._build()
public inline fun com.fendarel.agent.proto.HttpUnaryRpcRequestFrame.copy(block: com.fendarel.agent.proto.HttpUnaryRpcRequestFrameKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.HttpUnaryRpcRequestFrame =
  com.fendarel.agent.proto.HttpUnaryRpcRequestFrameKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * The message and its builder both implement the OrBuilder interface, so this works on either. It
 * is also what the Dsl member payloadOrNull delegates to.
 */
public val com.fendarel.agent.proto.HttpUnaryRpcRequestFrameOrBuilder.payloadOrNull: com.fendarel.agent.proto.RpcPayload?
  get() = if (hasPayload()) getPayload() else null
