/*
 * Wraps an OAuthHistoryBucket builder so a DSL block can set, read and clear the bucket's start
 * time in milliseconds and its OAuth success and failure counts. The oAuthHistoryBucket and copy
 * functions create a Dsl over one builder, run the block, and then call _build. Every property and
 * clear call writes straight through to that builder, so a value set later in the block replaces
 * an earlier one.
 */
package com.fendarel.agent.proto

public object OAuthHistoryBucketKt {
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.OAuthHistoryBucket.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.OAuthHistoryBucket.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds the immutable message from the shared builder, so later builder changes do not alter
     * the returned bucket.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.OAuthHistoryBucket = _builder.build()

    /**
     * <pre>
     * 桶的起始时间（毫秒）。
     * </pre>
     */
    public var bucketStartMs: kotlin.Long
      @JvmName("getBucketStartMs")
      get() = _builder.getBucketStartMs()
      @JvmName("setBucketStartMs")
      set(value) {
        _builder.setBucketStartMs(value)
      }
    /**
     * <pre>
     * 桶的起始时间（毫秒）。
     * </pre>
     */
    public fun clearBucketStartMs() {
      // Clearing returns the getter to the field's default instead of keeping the last value set.
      _builder.clearBucketStartMs()
    }

    /**
     * <pre>
     * 桶内 OAuth 成功次数。
     * </pre>
     */
    public var oauthSuccesses: kotlin.Int
      @JvmName("getOauthSuccesses")
      get() = _builder.getOauthSuccesses()
      @JvmName("setOauthSuccesses")
      set(value) {
        _builder.setOauthSuccesses(value)
      }
    /**
     * <pre>
     * 桶内 OAuth 成功次数。
     * </pre>
     */
    public fun clearOauthSuccesses() {
      _builder.clearOauthSuccesses()
    }

    /**
     * <pre>
     * 桶内 OAuth 失败次数。
     * </pre>
     */
    public var oauthFailures: kotlin.Int
      @JvmName("getOauthFailures")
      get() = _builder.getOauthFailures()
      @JvmName("setOauthFailures")
      set(value) {
        _builder.setOauthFailures(value)
      }
    /**
     * <pre>
     * 桶内 OAuth 失败次数。
     * </pre>
     */
    public fun clearOauthFailures() {
      _builder.clearOauthFailures()
    }
  }
}
