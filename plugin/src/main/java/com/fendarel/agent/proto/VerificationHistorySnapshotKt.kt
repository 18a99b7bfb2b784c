/*
 * Provides a builder-backed DSL for VerificationHistorySnapshot, whose two repeated fields are
 * buckets and events. Dsl wraps one VerificationHistorySnapshot.Builder: _create makes the
 * wrapper, the list extensions write straight into that builder, and _build turns it into an
 * immutable message. Each field's DslList carries its own proxy type, so an extension for buckets
 * never resolves against the events list. Each extension has a distinct JvmName because the Kotlin
 * names (add, addAll, set, clear, plusAssign) repeat across fields.
 */
package com.fendarel.agent.proto

object VerificationHistorySnapshotKt {
    @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
    class Dsl private constructor(private val _builder: com.fendarel.agent.proto.VerificationHistorySnapshot.Builder) {
        companion object {
            @kotlin.jvm.JvmSynthetic
            @kotlin.PublishedApi
            internal fun _create(builder: com.fendarel.agent.proto.VerificationHistorySnapshot.Builder): Dsl = Dsl(builder)
        }

        /**
         * Each call builds from the current builder state. Later mutations through the same Dsl do
         * not change a message that was already returned.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.PublishedApi
        internal fun _build(): com.fendarel.agent.proto.VerificationHistorySnapshot = _builder.build()

        /**
         * An uninstantiable, behaviorless type to represent the field in
         * generics.
         */
        @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
        class BucketsProxy private constructor() : com.fendarel.agent.shadow.protobuf.kotlin.DslProxy()
         /**
          * The getter wraps the builder's list afresh on each access. Change the field only
          * through the extensions below, which write to the builder.
          */
         val buckets: com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>
            @kotlin.jvm.JvmSynthetic
            get() = com.fendarel.agent.shadow.protobuf.kotlin.DslList(
                _builder.getBucketsList()
            )
        /**
         * @param value The buckets to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addBuckets")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>.add(value: com.fendarel.agent.proto.VerificationHistoryBucket) {
            // Appends one bucket after any existing ones.
            _builder.addBuckets(value)
        }
        /**
         * @param value The buckets to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignBuckets")
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>.plusAssign(value: com.fendarel.agent.proto.VerificationHistoryBucket) {
            // Lets you write `buckets += bucket`, which behaves exactly like add.
            add(value)
        }
        /**
         * @param values The buckets to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addAllBuckets")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>.addAll(values: kotlin.collections.Iterable<com.fendarel.agent.proto.VerificationHistoryBucket>) {
            // Appends every element in iteration order after the current entries. An empty
            // iterable changes nothing.
            _builder.addAllBuckets(values)
        }
        /**
         * @param values The buckets to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignAllBuckets")
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>.plusAssign(values: kotlin.collections.Iterable<com.fendarel.agent.proto.VerificationHistoryBucket>) {
            // Chosen over the single-value plusAssign when the right side is an Iterable, as in
            // `buckets += listOf(a, b)`.
            addAll(values)
        }
        /**
         * @param index The index to set the value at.
         * @param value The buckets to set.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("setBuckets")
        operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>.set(index: kotlin.Int, value: com.fendarel.agent.proto.VerificationHistoryBucket) {
            // Replaces the entry at an existing position. It does not grow the list, so use add to
            // append.
            _builder.setBuckets(index, value)
        }
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("clearBuckets")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.VerificationHistoryBucket, BucketsProxy>.clear() {
            // Removes every bucket and leaves events as they are.
            _builder.clearBuckets()
        }

        /**
         * An uninstantiable, behaviorless type to represent the field in
         * generics.
         */
        @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
        class EventsProxy private constructor() : com.fendarel.agent.shadow.protobuf.kotlin.DslProxy()
         /**
          * Works the same way as buckets, but for OperationalEvent entries tagged with
          * EventsProxy.
          */
         val events: com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>
            @kotlin.jvm.JvmSynthetic
            get() = com.fendarel.agent.shadow.protobuf.kotlin.DslList(
                _builder.getEventsList()
            )
        /**
         * @param value The events to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addEvents")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.add(value: com.fendarel.agent.proto.OperationalEvent) {
            _builder.addEvents(value)
        }
        /**
         * @param value The events to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignEvents")
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.plusAssign(value: com.fendarel.agent.proto.OperationalEvent) {
            add(value)
        }
        /**
         * @param values The events to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("addAllEvents")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.addAll(values: kotlin.collections.Iterable<com.fendarel.agent.proto.OperationalEvent>) {
            // Appends after existing events, keeping iteration order; for example, two existing
            // events plus addAll(listOf(x, y)) gives four, with x third.
            _builder.addAllEvents(values)
        }
        /**
         * @param values The events to add.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("plusAssignAllEvents")
        @Suppress("NOTHING_TO_INLINE")
        inline operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.plusAssign(values: kotlin.collections.Iterable<com.fendarel.agent.proto.OperationalEvent>) {
            addAll(values)
        }
        /**
         * @param index The index to set the value at.
         * @param value The events to set.
         */
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("setEvents")
        operator fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.set(index: kotlin.Int, value: com.fendarel.agent.proto.OperationalEvent) {
            // Overwrites only the event at index; the list size is unchanged.
            _builder.setEvents(index, value)
        }
        @kotlin.jvm.JvmSynthetic
        @kotlin.jvm.JvmName("clearEvents")
        fun com.fendarel.agent.shadow.protobuf.kotlin.DslList<com.fendarel.agent.proto.OperationalEvent, EventsProxy>.clear() {
            // Empties events only; buckets keep their contents.
            _builder.clearEvents()
        }
    }
}
