package com.fendarel.agent.proto

/**
 * DSL over OAuthHistorySnapshot.Builder with two repeated fields, buckets and events. Each has its
 * own add, addAll, set and clear extensions.
 */
public object OAuthHistorySnapshotKt {
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.OAuthHistorySnapshot.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.OAuthHistorySnapshot.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.OAuthHistorySnapshot = _builder.build()

    /**
     * This class has a private constructor and is never instantiated. It only tags the DslList
     * type, so the extensions below apply to buckets and the compiler rejects them on events.
     */
    public class BucketsProxy private constructor() : com.fendarel.agent.shadow.protobuf.kotlin.DslProxy()
    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     */
     public val buckets: com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>
      /**
       * Each read wraps the builder's current bucket list. Appends and replacements go through the
       * extensions below, which write to the builder.
       */
      @kotlin.jvm.JvmSynthetic
      get() = com.fendarel.agent.shadow.protobuf.kotlin.DslList(
        _builder.getBucketsList()
      )
    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     *
     * @param value The buckets to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addBuckets")
    public fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>.add(value: com.fendarel.agent.proto.OAuthHistoryBucket) {
      _builder.addBuckets(value)
    }
    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     *
     * @param value The buckets to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignBuckets")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>.plusAssign(value: com.fendarel.agent.proto.OAuthHistoryBucket) {
      // Delegates to add, so buckets += x and buckets.add(x) have the same effect.
      add(value)
    }
    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     *
     * @param values The buckets to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllBuckets")
    public fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>.addAll(values: kotlin.collections.Iterable<com.fendarel.agent.proto.OAuthHistoryBucket>) {
      _builder.addAllBuckets(values)
    }
    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     *
     * @param values The buckets to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllBuckets")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>.plusAssign(values: kotlin.collections.Iterable<com.fendarel.agent.proto.OAuthHistoryBucket>) {
      // Appends every element in iteration order after the existing ones. An empty iterable leaves
      // the list unchanged. Given two existing buckets and three values, the list ends with five.
      addAll(values)
    }
    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     *
     * @param index The index to set the value at.
     * @param value The buckets to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setBuckets")
    public operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>.set(index: kotlin.Int, value: com.fendarel.agent.proto.OAuthHistoryBucket) {
      // The index must already exist. This replaces one element and never grows the list.
      _builder.setBuckets(index, value)
    }    /**
     * <pre>
     * OAuth 历史桶。
     * </pre>
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearBuckets")
    public fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OAuthHistoryBucket, BucketsProxy>.clear() {
      // Empties buckets only and leaves events as they were.
      _builder.clearBuckets()
    }

    /**
     * Type tag for events, matching BucketsProxy, so calls for each list cannot be mixed.
     */
    public class EventsProxy private constructor() : com.fendarel.agent.shadow.protobuf.kotlin.DslProxy()
     public val events: com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>
      @kotlin.jvm.JvmSynthetic
      get() = com.fendarel.agent.shadow.protobuf.kotlin.DslList(
        _builder.getEventsList()
      )
    /**
     * <pre>
     * 业务事件。
     * </pre>
     *
     * @param value The events to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addEvents")
    public fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.add(value: com.fendarel.agent.proto.OperationalEvent) {
      _builder.addEvents(value)
    }
    /**
     * <pre>
     * 业务事件。
     * </pre>
     *
     * @param value The events to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignEvents")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.plusAssign(value: com.fendarel.agent.proto.OperationalEvent) {
      // Same as add, for the += form.
      add(value)
    }
    /**
     * <pre>
     * 业务事件。
     * </pre>
     *
     * @param values The events to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("addAllEvents")
    public fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.addAll(values: kotlin.collections.Iterable<com.fendarel.agent.proto.OperationalEvent>) {
      _builder.addAllEvents(values)
    }
    /**
     * <pre>
     * 业务事件。
     * </pre>
     *
     * @param values The events to add.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("plusAssignAllEvents")
    @Suppress("NOTHING_TO_INLINE")
    public inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.plusAssign(values: kotlin.collections.Iterable<com.fendarel.agent.proto.OperationalEvent>) {
      addAll(values)
    }
    /**
     * <pre>
     * 业务事件。
     * </pre>
     *
     * @param index The index to set the value at.
     * @param value The events to set.
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("setEvents")
    public operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.set(index: kotlin.Int, value: com.fendarel.agent.proto.OperationalEvent) {
      // Replaces an existing event and never appends, so the index must be below the current size.
      _builder.setEvents(index, value)
    }    /**
     * <pre>
     * 业务事件。
     * </pre>
     */
    @kotlin.jvm.JvmSynthetic
    @kotlin.jvm.JvmName("clearEvents")
    public fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.clear() {
      // Empties events only and leaves buckets untouched.
      _builder.clearEvents()
    }
  }
}
