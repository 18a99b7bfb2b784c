/*
 * Wraps an OperationalHistoryListParams builder so Kotlin code can set its single limit field as a
 * property before _build turns it into a message.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

object OperationalHistoryListParamsKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @ProtoDslMarker
  class Dsl private constructor(
    private val _builder: OperationalHistoryListParams.Builder
  ) {
    companion object {
      @kotlin.jvm.JvmSynthetic
      @PublishedApi
      internal fun _create(builder: OperationalHistoryListParams.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @PublishedApi
    internal fun _build(): OperationalHistoryListParams = _builder.build()

    /**
     * limit has a has method, so a limit set to 0 stays distinguishable from no limit given.
     */
    public var limit: kotlin.Int
      @JvmName("getLimit")
      get() = _builder.getLimit()
      @JvmName("setLimit")
      set(value) {
        _builder.setLimit(value)
      }
    public fun clearLimit() {
      _builder.clearLimit()
    }
    public fun hasLimit(): Boolean {
      return _builder.hasLimit()
    }
  }
}
