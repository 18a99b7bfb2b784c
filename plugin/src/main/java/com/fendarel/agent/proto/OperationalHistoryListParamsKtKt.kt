/*
 * Builds a fresh OperationalHistoryListParams, or a changed copy, through
 * OperationalHistoryListParamsKt.Dsl.
 */
package com.fendarel.agent.proto

/**
 * Starts from an empty builder, so any field the block leaves alone takes its default.
 */
@kotlin.jvm.JvmName("-initializeoperationalHistoryListParams")
public inline fun operationalHistoryListParams(block: com.fendarel.agent.proto.OperationalHistoryListParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.OperationalHistoryListParams =
  com.fendarel.agent.proto.OperationalHistoryListParamsKt.Dsl._create(com.fendarel.agent.proto.OperationalHistoryListParams.newBuilder()).apply { block() }._build()
/**
 * Starts from this message's fields via toBuilder, so only the fields the block assigns differ,
 * and the receiver stays unchanged.
 */
public inline fun com.fendarel.agent.proto.OperationalHistoryListParams.copy(block: com.fendarel.agent.proto.OperationalHistoryListParamsKt.Dsl.() -> kotlin.Unit): com.fendarel.agent.proto.OperationalHistoryListParams =
  com.fendarel.agent.proto.OperationalHistoryListParamsKt.Dsl._create(this.toBuilder()).apply { block() }._build()
