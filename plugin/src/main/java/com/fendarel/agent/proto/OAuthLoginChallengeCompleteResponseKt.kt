/*
 * Wraps a mutable OAuthLoginChallengeCompleteResponse builder so Kotlin code can set its result
 * and OAuth client id as properties. Every accessor reads or writes that one builder, so edits
 * accumulate until _build produces the message.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

object OAuthLoginChallengeCompleteResponseKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @ProtoDslMarker
  class Dsl private constructor(
    private val _builder: OAuthLoginChallengeCompleteResponse.Builder
  ) {
    companion object {
      /**
       * With the constructor private, this is the only way to get a Dsl; PublishedApi lets public
       * inline builder functions call it, and JvmSynthetic hides it from Java.
       */
      @kotlin.jvm.JvmSynthetic
      @PublishedApi
      internal fun _create(builder: OAuthLoginChallengeCompleteResponse.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @PublishedApi
    internal fun _build(): OAuthLoginChallengeCompleteResponse = _builder.build()

    /**
     * result is a message-typed field, so hasResult, not the getter, tells whether it was ever
     * set.
     */
    public var result: OperationOutcome
      @JvmName("getResult")
      get() = _builder.result
      @JvmName("setResult")
      set(value) {
        _builder.result = value
      }
    public fun clearResult() {
      _builder.clearResult()
    }
    public fun hasResult(): Boolean {
      return _builder.hasResult()
    }

    /** The result, or null when it is not set. */
    public val OAuthLoginChallengeCompleteResponseKt.Dsl.resultOrNull: OperationOutcome?
      @JvmName("getResultOrNull")
      get() = _builder.resultOrNull

    public var oauthClientId: kotlin.String
      @JvmName("getOauthClientId")
      get() = _builder.getOauthClientId()
      @JvmName("setOauthClientId")
      set(value) {
        _builder.setOauthClientId(value)
      }
    public fun clearOauthClientId() {
      _builder.clearOauthClientId()
    }
  }
}
