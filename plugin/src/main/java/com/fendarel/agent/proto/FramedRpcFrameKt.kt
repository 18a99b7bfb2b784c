/*
 * Wraps a FramedRpcFrame.Builder in a Kotlin DSL scope, so a frame is built by assigning
 * properties inside a lambda. Each property, clear and has call passes straight to the builder.
 * The builder holds all state until _build turns it into the immutable message. A Dsl can only be
 * obtained through _create, which the top-level framedRpcFrame and copy functions call before
 * running the caller's block and then _build.
 */
package com.fendarel.agent.proto

public object FramedRpcFrameKt {
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.FramedRpcFrame.Builder
  ) {
    public companion object {
      /**
       * Internal but marked PublishedApi so the public inline builder functions can call it from
       * their inlined bodies, while JvmSynthetic keeps it out of Java callers' view.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.FramedRpcFrame.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.FramedRpcFrame = _builder.build()

    public var requestId: kotlin.String
      @JvmName("getRequestId")
      get() = _builder.getRequestId()
      @JvmName("setRequestId")
      set(value) {
        _builder.setRequestId(value)
      }
    public fun clearRequestId() {
      _builder.clearRequestId()
    }

    public var packet: com.fendarel.agent.shadow.protobuf.ByteString
      @JvmName("getPacket")
      get() = _builder.getPacket()
      @JvmName("setPacket")
      set(value) {
        _builder.setPacket(value)
      }
    public fun clearPacket() {
      _builder.clearPacket()
    }
    /**
     * @return Whether the packet field is set.
     */
    public fun hasPacket(): kotlin.Boolean {
      return _builder.hasPacket()
    }

    /**
     * Empty has no fields, so the presence of close is the only information it carries. The getter
     * returns a default Empty even when close is unset, so check hasClose to tell the two apart.
     */
    public var close: com.fendarel.agent.shadow.protobuf.Empty
      @JvmName("getClose")
      get() = _builder.getClose()
      @JvmName("setClose")
      set(value) {
        _builder.setClose(value)
      }
    public fun clearClose() {
      _builder.clearClose()
    }
    /**
     * @return Whether the close field is set.
     */
    public fun hasClose(): kotlin.Boolean {
      return _builder.hasClose()
    }

    public var reset: com.fendarel.agent.proto.FramedRpcReset
      @JvmName("getReset")
      get() = _builder.getReset()
      @JvmName("setReset")
      set(value) {
        _builder.setReset(value)
      }
    public fun clearReset() {
      _builder.clearReset()
    }
    /**
     * @return Whether the reset field is set.
     */
    public fun hasReset(): kotlin.Boolean {
      return _builder.hasReset()
    }
    /**
     * Reports which member of the frame oneof the builder holds. Protobuf keeps at most one oneof
     * member set, so assigning a member through its setter replaces any earlier one, and
     * clearFrame unsets whichever member is present.
     */
    public val frameCase: com.fendarel.agent.proto.FramedRpcFrame.FrameCase
      @JvmName("getFrameCase")
      get() = _builder.getFrameCase()

    public fun clearFrame() {
      _builder.clearFrame()
    }
  }
}
