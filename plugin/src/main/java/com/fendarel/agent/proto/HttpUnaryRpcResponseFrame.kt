/*
 * Builds or copies an HttpUnaryRpcResponseFrame by running a DSL block on a builder, and exposes
 * its payload and status as nullable values.
 */
@file:JvmName("HttpUnaryRpcResponseFrameKtKt")

package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializehttpUnaryRpcResponseFrame")
inline fun httpUnaryRpcResponseFrame(
  block: HttpUnaryRpcResponseFrameKt.Dsl.() -> Unit,
): HttpUnaryRpcResponseFrame = HttpUnaryRpcResponseFrameKt.Dsl._create(HttpUnaryRpcResponseFrame.newBuilder()).apply { block() }._build()
public inline fun HttpUnaryRpcResponseFrame.copy(
  block: HttpUnaryRpcResponseFrameKt.Dsl.() -> Unit
): HttpUnaryRpcResponseFrame =
  HttpUnaryRpcResponseFrameKt.Dsl._create(this.toBuilder()).apply { block() }._build()

/**
 * Returns null when the payload is unset, so callers can tell an absent payload from the default
 * instance that getPayload returns.
 */
val HttpUnaryRpcResponseFrameOrBuilder.payloadOrNull: RpcPayload?
  get() = if (hasPayload()) getPayload() else null

val HttpUnaryRpcResponseFrameOrBuilder.statusOrNull: RpcStatus?
  get() = if (hasStatus()) getStatus() else null
