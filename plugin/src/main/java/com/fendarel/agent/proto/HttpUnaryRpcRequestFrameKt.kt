/*
 * Wraps HttpUnaryRpcRequestFrame.Builder in a Kotlin DSL scope. requestId and payload are read and
 * written directly on the builder, and _build produces the finished message once the caller's
 * block has run. The payload can be tested with hasPayload, or read as null when unset through
 * payloadOrNull.
 */
package com.fendarel.agent.proto

public object HttpUnaryRpcRequestFrameKt {
  @com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.fendarel.agent.proto.HttpUnaryRpcRequestFrame.Builder
  ) {
    public companion object {
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.fendarel.agent.proto.HttpUnaryRpcRequestFrame.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.fendarel.agent.proto.HttpUnaryRpcRequestFrame = _builder.build()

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
     * A member extension, so it resolves only inside a Dsl scope such as the block passed to
     * httpUnaryRpcRequestFrame or copy. It reads the top-level payloadOrNull on the builder,
     * giving null instead of a default RpcPayload when no payload is set.
     */
    public val com.fendarel.agent.proto.HttpUnaryRpcRequestFrameKt.Dsl.payloadOrNull: com.fendarel.agent.proto.RpcPayload?
      get() = _builder.payloadOrNull
  }
}
