/*
 * Kotlin DSL wrapper around HttpUnaryRpcResponseFrame.Builder, where each property accessor and
 * clear or has call forwards to the builder and _build yields the message. frameCase and
 * clearFrame expose the builder's frame oneof, through which a response's contents can be
 * inspected or reset as one group.
 */
package com.fendarel.agent.proto

public object HttpUnaryRpcResponseFrameKt {
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.HttpUnaryRpcResponseFrame.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.HttpUnaryRpcResponseFrame.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.HttpUnaryRpcResponseFrame = _builder.build()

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

    /**
     * The getter returns a default RpcPayload when the payload is unset, so call hasPayload to
     * tell an absent payload from an empty one.
     */
    public var payload: com.fendarel.agent.proto.RpcPayload
      @JvmName("getPayload")
      get() = _builder.getPayload()
      @JvmName("setPayload")
      set(value) {
        _builder.setPayload(value)
      }
    public fun clearPayload() {
      _builder.clearPayload()
    }
    /**
     * @return Whether the payload field is set.
     */
    public fun hasPayload(): kotlin.Boolean {
      return _builder.hasPayload()
    }

    /**
     * Like payload, the getter gives a default RpcStatus when the status is unset, so check
     * hasStatus before relying on its contents.
     */
    public var status: com.fendarel.agent.proto.RpcStatus
      @JvmName("getStatus")
      get() = _builder.getStatus()
      @JvmName("setStatus")
      set(value) {
        _builder.setStatus(value)
      }
    public fun clearStatus() {
      _builder.clearStatus()
    }
    /**
     * @return Whether the status field is set.
     */
    public fun hasStatus(): kotlin.Boolean {
      return _builder.hasStatus()
    }
    /**
     * Reports which member of the frame oneof is set. Protobuf keeps at most one member at a time,
     * so assigning a member through its setter changes this value.
     */
    public val frameCase: com.fendarel.agent.proto.HttpUnaryRpcResponseFrame.FrameCase
      @JvmName("getFrameCase")
      get() = _builder.getFrameCase()

    public fun clearFrame() {
      _builder.clearFrame()
    }
  }
}
