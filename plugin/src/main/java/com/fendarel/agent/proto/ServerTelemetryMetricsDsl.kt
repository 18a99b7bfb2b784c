package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.DslList
import com.fendarel.agent.shadow.protobuf.kotlin.DslProxy
import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

/**
 * Kotlin builder DSL for ServerTelemetryMetrics. Every property reads and writes straight through
 * the wrapped protobuf builder, so the Dsl keeps no state of its own.
 */
public object ServerTelemetryMetricsKt {
  @ProtoDslMarker
  public class Dsl private constructor(
      private val _builder: ServerTelemetryMetrics.Builder
  ) {
      /**
       * _create is internal but PublishedApi so that public inline builder functions can call it.
       * The private constructor means a Dsl can only be made this way.
       */
      public companion object {
          @kotlin.jvm.JvmSynthetic
          @kotlin.PublishedApi
          internal fun _create(builder: ServerTelemetryMetrics.Builder): Dsl = Dsl(builder)
      }

      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _build(): ServerTelemetryMetrics = _builder.build()

      /**
       * <code>int32 online_players;</code>
       */
      public var onlinePlayers: kotlin.Int
          @JvmName("getOnlinePlayers")
          get() = _builder.getOnlinePlayers()
          @JvmName("setOnlinePlayers")
          set(value) {
              _builder.setOnlinePlayers(value)
          }
      /**
       * <code>int32 online_players;</code>
       */
      public fun clearOnlinePlayers() {
          // online_players has no presence tracking. Clearing sets it back to 0, which reads the
          // same as an explicit 0, and there is no hasOnlinePlayers.
          _builder.clearOnlinePlayers()
      }

      /**
       * <code>int32 max_players;</code>
       */
      public var maxPlayers: kotlin.Int
          @JvmName("getMaxPlayers")
          get() = _builder.getMaxPlayers()
          @JvmName("setMaxPlayers")
          set(value) {
              _builder.setMaxPlayers(value)
          }
      /**
       * <code>int32 max_players;</code>
       */
      public fun clearMaxPlayers() {
          _builder.clearMaxPlayers()
      }

      /**
       * PlayersProxy is never instantiated. It only tags DslList so the extension functions below
       * apply to this field and not to another repeated field of the same element type.
       */
      public class PlayersProxy private constructor() : DslProxy()

      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       */
       public val players: DslList<ServerTelemetryPlayer, PlayersProxy>
          /**
           * This wraps the builder's current list. Changes go through the add, addAll, set and
           * clear extensions below, which write to the builder.
           */
          @kotlin.jvm.JvmSynthetic
          get() = DslList(
            _builder.getPlayersList()
          )
      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       * @param value The players to add.
       */
      @kotlin.jvm.JvmSynthetic
      @JvmName("addPlayers")
      public fun DslList<ServerTelemetryPlayer, PlayersProxy>.add(value: ServerTelemetryPlayer) {
        _builder.addPlayers(value)
      }

      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       * @param value The players to add.
       */
      @kotlin.jvm.JvmSynthetic
      @JvmName("plusAssignPlayers")
      @Suppress("NOTHING_TO_INLINE")
      public inline operator fun DslList<ServerTelemetryPlayer, PlayersProxy>.plusAssign(value: ServerTelemetryPlayer) {
        add(value)
      }

      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       * @param values The players to add.
       */
      @kotlin.jvm.JvmSynthetic
      @JvmName("addAllPlayers")
      public fun DslList<ServerTelemetryPlayer, PlayersProxy>.addAll(values: Iterable<ServerTelemetryPlayer>) {
        _builder.addAllPlayers(values)
      }

      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       * @param values The players to add.
       */
      @kotlin.jvm.JvmSynthetic
      @JvmName("plusAssignAllPlayers")
      @Suppress("NOTHING_TO_INLINE")
      public inline operator fun DslList<ServerTelemetryPlayer, PlayersProxy>.plusAssign(values: Iterable<ServerTelemetryPlayer>) {
        addAll(values)
      }

      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       * @param index The index to set the value at.
       * @param value The players to set.
       */
      @kotlin.jvm.JvmSynthetic
      @JvmName("setPlayers")
      public operator fun DslList<ServerTelemetryPlayer, PlayersProxy>.set(index: kotlin.Int, value: ServerTelemetryPlayer) {
        // The index must already exist (0 until size). set replaces an element and never appends.
        _builder.setPlayers(index, value)
      }

      /**
       * <code>repeated ServerTelemetryPlayer players;</code>
       */
      @kotlin.jvm.JvmSynthetic
      @JvmName("clearPlayers")
      public fun DslList<ServerTelemetryPlayer, PlayersProxy>.clear() {
        _builder.clearPlayers()
      }

      /**
       * <code>optional double tps;</code>
       */
      public var tps: kotlin.Double
          @JvmName("getTps")
          get() = _builder.getTps()
          @JvmName("setTps")
          set(value) {
              _builder.setTps(value)
          }
      /**
       * <code>optional double tps;</code>
       */
      public fun clearTps() {
          _builder.clearTps()
      }
      /**
       * <code>optional double tps;</code>
       * @return Whether the tps field is set.
       */
      public fun hasTps(): kotlin.Boolean {
          // tps is optional, so presence is tracked. After clearTps, hasTps is false and the
          // getter returns 0.0 instead of failing.
          return _builder.hasTps()
      }

      /**
       * <code>optional double mspt;</code>
       */
      public var mspt: kotlin.Double
          @JvmName("getMspt")
          get() = _builder.getMspt()
          @JvmName("setMspt")
          set(value) {
              _builder.setMspt(value)
          }
      /**
       * <code>optional double mspt;</code>
       */
      public fun clearMspt() {
          _builder.clearMspt()
      }
      /**
       * <code>optional double mspt;</code>
       * @return Whether the mspt field is set.
       */
      public fun hasMspt(): kotlin.Boolean {
          return _builder.hasMspt()
      }
  }
}
