package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * Pass-through builder DSL for ServerTelemetryPlayer, built the same way as the metrics DSL.
 */
public object ServerTelemetryPlayerKt {
  @ProtoDslMarker
  public class Dsl private constructor(
      private val _builder: ServerTelemetryPlayer.Builder
  ) {
      public companion object {
          @kotlin.jvm.JvmSynthetic
          @kotlin.PublishedApi
          internal fun _create(builder: ServerTelemetryPlayer.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): ServerTelemetryPlayer = _builder.build()

      /**
       * <code>Uuid uuid;</code>
       */
      public var uuid: com.fendarel.agent.proto.Uuid
          /**
           * For an unset message field the getter returns the default Uuid instance, never null.
           * Use hasUuid or uuidOrNull to tell absence apart.
           */
          @JvmName("getUuid")
          get() = _builder.getUuid()
          @JvmName("setUuid")
          set(value) {
              _builder.setUuid(value)
          }
      /**
       * <code>Uuid uuid;</code>
       */
      public fun clearUuid() {
          _builder.clearUuid()
      }
      /**
       * <code>Uuid uuid;</code>
       * @return Whether the uuid field is set.
       */
      public fun hasUuid(): kotlin.Boolean {
          return _builder.hasUuid()
      }
      /**
       * `Uuid uuid;`
       */
      public val ServerTelemetryPlayerKt.Dsl.uuidOrNull: com.fendarel.agent.proto.Uuid? get() =
          _builder.uuidOrNull

      /**
       * <code>string name;</code>
       */
      public var name: kotlin.String
          @JvmName("getName")
          get() = _builder.getName()
          @JvmName("setName")
          set(value) {
              _builder.setName(value)
          }
      /**
       * <code>string name;</code>
       */
      public fun clearName() {
          // name has no presence tracking. Clearing restores the default, and there is no hasName.
          _builder.clearName()
      }

      /**
       * <code>optional string skin_texture_hash;</code>
       */
      public var skinTextureHash: kotlin.String
          @JvmName("getSkinTextureHash")
          get() = _builder.getSkinTextureHash()
          @JvmName("setSkinTextureHash")
          set(value) {
              _builder.setSkinTextureHash(value)
          }
      /**
       * <code>optional string skin_texture_hash;</code>
       */
      public fun clearSkinTextureHash() {
          _builder.clearSkinTextureHash()
      }
      /**
       * <code>optional string skin_texture_hash;</code>
       * @return Whether the skinTextureHash field is set.
       */
      public fun hasSkinTextureHash(): kotlin.Boolean {
          // For optional fields, has* is the only way to tell an unset field from one explicitly
          // set to its default value.
          return _builder.hasSkinTextureHash()
      }

      /**
       * <code>optional int32 ping;</code>
       */
      public var ping: kotlin.Int
          @JvmName("getPing")
          get() = _builder.getPing()
          @JvmName("setPing")
          set(value) {
              _builder.setPing(value)
          }
      /**
       * <code>optional int32 ping;</code>
       */
      public fun clearPing() {
          _builder.clearPing()
      }
      /**
       * <code>optional int32 ping;</code>
       * @return Whether the ping field is set.
       */
      public fun hasPing(): kotlin.Boolean {
          return _builder.hasPing()
      }

      /**
       * <code>optional string world;</code>
       */
      public var world: kotlin.String
          @JvmName("getWorld")
          get() = _builder.getWorld()
          @JvmName("setWorld")
          set(value) {
              _builder.setWorld(value)
          }
      /**
       * <code>optional string world;</code>
       */
      public fun clearWorld() {
          _builder.clearWorld()
      }
      /**
       * <code>optional string world;</code>
       * @return Whether the world field is set.
       */
      public fun hasWorld(): kotlin.Boolean {
          return _builder.hasWorld()
      }
  }
}
