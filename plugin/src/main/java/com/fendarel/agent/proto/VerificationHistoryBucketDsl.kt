/*
 * Exposes a VerificationHistoryBucket builder as mutable Kotlin properties: a bucket start in
 * milliseconds and five int32 counters. Each property and clear call writes straight through to
 * the single wrapped builder, and _build runs only after the caller's block has finished.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

public object VerificationHistoryBucketKt {
  /**
   * ProtoDslMarker limits implicit receivers, so a block nested inside another message's DSL
   * cannot silently set this bucket's fields.
   */
  @ProtoDslMarker
  public class Dsl private constructor(
      private val _builder: VerificationHistoryBucket.Builder
  ) {
      public companion object {
          /**
           * JvmSynthetic hides _create from Java, and PublishedApi lets the public inline builder
           * functions call this internal factory.
           */
          @kotlin.jvm.JvmSynthetic
          @kotlin.PublishedApi
          internal fun _create(builder: VerificationHistoryBucket.Builder): Dsl = Dsl(builder)
      }

      /**
       * Called once, after the block has run; the returned message does not change if the builder
       * is changed later.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): VerificationHistoryBucket = _builder.build()

      /**
       * <code>int64 bucket_start_ms;</code>
       */
      public var bucketStartMs: kotlin.Long
          @JvmName("getBucketStartMs")
          get() = _builder.getBucketStartMs()
          @JvmName("setBucketStartMs")
          set(value) {
              _builder.setBucketStartMs(value)
          }
      /**
       * <code>int64 bucket_start_ms;</code>
       */
      public fun clearBucketStartMs() {
          // Resets the value to 0; a plain int64 field has no presence, so a cleared value and a
          // never-set value read the same.
          _builder.clearBucketStartMs()
      }

      /**
       * <code>int32 created;</code>
       */
      public var created: kotlin.Int
          /**
           * The getter reads the builder's current value, so in a block an update such as created
           * += 1 reads and writes the same builder.
           */
          @JvmName("getCreated")
          get() = _builder.getCreated()
          @JvmName("setCreated")
          set(value) {
              _builder.setCreated(value)
          }
      /**
       * <code>int32 created;</code>
       */
      public fun clearCreated() {
          _builder.clearCreated()
      }

      /**
       * <code>int32 accepted;</code>
       */
      public var accepted: kotlin.Int
          @JvmName("getAccepted")
          get() = _builder.getAccepted()
          @JvmName("setAccepted")
          set(value) {
              // No range check is made here: any Int, negatives included, is stored as given.
              _builder.setAccepted(value)
          }
      /**
       * <code>int32 accepted;</code>
       */
      public fun clearAccepted() {
          _builder.clearAccepted()
      }

      /**
       * <code>int32 rejected;</code>
       */
      public var rejected: kotlin.Int
          @JvmName("getRejected")
          get() = _builder.getRejected()
          @JvmName("setRejected")
          set(value) {
              _builder.setRejected(value)
          }
      /**
       * <code>int32 rejected;</code>
       */
      public fun clearRejected() {
          _builder.clearRejected()
      }

      /**
       * <code>int32 cancelled;</code>
       */
      public var cancelled: kotlin.Int
          @JvmName("getCancelled")
          get() = _builder.getCancelled()
          @JvmName("setCancelled")
          set(value) {
              _builder.setCancelled(value)
          }
      /**
       * <code>int32 cancelled;</code>
       */
      public fun clearCancelled() {
          _builder.clearCancelled()
      }

      /**
       * <code>int32 risky;</code>
       */
      public var risky: kotlin.Int
          @JvmName("getRisky")
          get() = _builder.getRisky()
          @JvmName("setRisky")
          set(value) {
              _builder.setRisky(value)
          }
      /**
       * <code>int32 risky;</code>
       */
      public fun clearRisky() {
          _builder.clearRisky()
      }
  }
}
