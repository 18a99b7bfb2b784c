/*
 * Builds or copies ServerTelemetryPlayer messages by running the caller's block on a
 * ServerTelemetryPlayerKt.Dsl that wraps either a fresh builder or toBuilder() of the message,
 * then building once.
 */
@file:JvmName("ServerTelemetryPlayerKtKt")

package com.fendarel.agent.proto

@kotlin.jvm.JvmName("-initializeserverTelemetryPlayer")
public inline fun serverTelemetryPlayer(block: com.fendarel.agent.proto.ServerTelemetryPlayerKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.ServerTelemetryPlayer =
  com.fendarel.agent.proto.ServerTelemetryPlayerKt.Dsl._create(com.fendarel.agent.proto.ServerTelemetryPlayer.newBuilder()).apply { block() }._build()
/**
 * ```
 * Copy this message.
 * ```
 */
public inline fun ServerTelemetryPlayer.copy(block: com.fendarel.agent.proto.ServerTelemetryPlayerKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.ServerTelemetryPlayer =
  com.fendarel.agent.proto.ServerTelemetryPlayerKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Yields null when uuid is unset, instead of the default Uuid instance that getUuid returns.
 */
public val com.fendarel.agent.proto.ServerTelemetryPlayerOrBuilder.uuidOrNull: com.fendarel.agent.proto.Uuid?
  get() = if (hasUuid()) getUuid() else null
