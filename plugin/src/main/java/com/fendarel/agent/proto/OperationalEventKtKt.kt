/*
 * Builds or copies an OperationalEvent by running a block on an OperationalEventKt.Dsl, and reads
 * createdAt as nullable.
 */
package com.fendarel.agent.proto

/**
 * A dash-prefixed JVM name is not a valid Java identifier, which hides this function from Java
 * callers.
 */
@kotlin.jvm.JvmName("-initializeoperationalEvent")
public inline fun operationalEvent(block: com.fendarel.agent.proto.OperationalEventKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.OperationalEvent =
  com.fendarel.agent.proto.OperationalEventKt.Dsl._create(com.fendarel.agent.proto.OperationalEvent.newBuilder()).apply { block() }._build()
public inline fun com.fendarel.agent.proto.OperationalEvent.copy(block: com.fendarel.agent.proto.OperationalEventKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.OperationalEvent =
  com.fendarel.agent.proto.OperationalEventKt.Dsl._create(this.toBuilder()).apply { block() }._build()
/**
 * Backs the Dsl's createdAtOrNull and works on messages and builders alike.
 */
public val com.fendarel.agent.proto.OperationalEventOrBuilder.createdAtOrNull: com.fendarel.agent.shadow.protobuf.Timestamp?
  get() = if (hasCreatedAt()) getCreatedAt() else null
