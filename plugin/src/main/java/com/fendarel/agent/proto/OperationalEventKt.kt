/*
 * Lets Kotlin code fill an OperationalEvent builder through properties, each forwarding to the
 * wrapped builder's getter, setter and clear method. A Dsl is obtained only through _create and
 * finishes with _build, which turns the accumulated builder state into an immutable message.
 * Assignments in between can run in any order, and a later one to the same field replaces an
 * earlier one. Fields that come with a has method track presence; the others do not.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shadow.protobuf.kotlin.ProtoDslMarker

object OperationalEventKt {
  @kotlin.OptIn(com.fendarel.agent.shadow.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @ProtoDslMarker
  class Dsl private constructor(
    private val _builder: OperationalEvent.Builder
  ) {
    /**
     * Internal yet PublishedApi, so the public inline operationalEvent and copy functions can
     * reach it; JvmSynthetic keeps it out of Java's view.
     */
    companion object {
      @kotlin.jvm.JvmSynthetic
      @PublishedApi
      internal fun _create(builder: OperationalEvent.Builder): Dsl = Dsl(builder)
    }

    /**
     * Builds from whatever fields were set so far; fields never assigned come out at their
     * defaults.
     */
    @kotlin.jvm.JvmSynthetic
    @PublishedApi
    internal fun _build(): OperationalEvent = _builder.build()

    /**
     * id, domain, eventType, status and oauthClientId offer no has method here, so reading one
     * cannot show whether it was set to its default or never set.
     */
    public var id: kotlin.String
      @JvmName("getId")
      get() = _builder.getId()
      @JvmName("setId")
      set(value) {
        _builder.setId(value)
      }
    public fun clearId() {
      _builder.clearId()
    }

    /**
     * domain and domainValue write the same field: the enum view for known constants, the Int view
     * for the raw wire number, which may be one the enum type does not list.
     */
    public var domain: com.fendarel.agent.proto.OperationalEventDomain
      @JvmName("getDomain")
      get() = _builder.getDomain()
      @JvmName("setDomain")
      set(value) {
        _builder.setDomain(value)
      }
    public var domainValue: kotlin.Int
      @JvmName("getDomainValue")
      get() = _builder.getDomainValue()
      @JvmName("setDomainValue")
      set(value) {
        _builder.setDomainValue(value)
      }
    /**
     * Clearing resets both domain and domainValue, since they share one field.
     */
    public fun clearDomain() {
      _builder.clearDomain()
    }

    public var eventType: kotlin.String
      @JvmName("getEventType")
      get() = _builder.getEventType()
      @JvmName("setEventType")
      set(value) {
        _builder.setEventType(value)
      }
    public fun clearEventType() {
      _builder.clearEventType()
    }

    public var status: kotlin.String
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
     * From pluginId on, each field pairs with a has method, so code can tell an explicitly stored
     * default, such as 0 for latencyMs, from an absent value.
     */
    public var pluginId: kotlin.String
      @JvmName("getPluginId")
      get() = _builder.getPluginId()
      @JvmName("setPluginId")
      set(value) {
        _builder.setPluginId(value)
      }
    public fun clearPluginId() {
      _builder.clearPluginId()
    }
    public fun hasPluginId(): Boolean {
      return _builder.hasPluginId()
    }

    public var correlationId: kotlin.String
      @JvmName("getCorrelationId")
      get() = _builder.getCorrelationId()
      @JvmName("setCorrelationId")
      set(value) {
        _builder.setCorrelationId(value)
      }
    public fun clearCorrelationId() {
      _builder.clearCorrelationId()
    }
    public fun hasCorrelationId(): Boolean {
      return _builder.hasCorrelationId()
    }

    public var challengeId: kotlin.String
      @JvmName("getChallengeId")
      get() = _builder.getChallengeId()
      @JvmName("setChallengeId")
      set(value) {
        _builder.setChallengeId(value)
      }
    public fun clearChallengeId() {
      _builder.clearChallengeId()
    }
    public fun hasChallengeId(): Boolean {
      return _builder.hasChallengeId()
    }

    public var decisionCode: kotlin.String
      @JvmName("getDecisionCode")
      get() = _builder.getDecisionCode()
      @JvmName("setDecisionCode")
      set(value) {
        _builder.setDecisionCode(value)
      }
    public fun clearDecisionCode() {
      _builder.clearDecisionCode()
    }
    public fun hasDecisionCode(): Boolean {
      return _builder.hasDecisionCode()
    }

    public var decisionMessage: kotlin.String
      @JvmName("getDecisionMessage")
      get() = _builder.getDecisionMessage()
      @JvmName("setDecisionMessage")
      set(value) {
        _builder.setDecisionMessage(value)
      }
    public fun clearDecisionMessage() {
      _builder.clearDecisionMessage()
    }
    public fun hasDecisionMessage(): Boolean {
      return _builder.hasDecisionMessage()
    }

    /**
     * hcaptchaPassed, mobile, proxy and hosting are Booleans with presence, so a false set on
     * purpose stays distinguishable from one never set.
     */
    public var hcaptchaPassed: kotlin.Boolean
      @JvmName("getHcaptchaPassed")
      get() = _builder.getHcaptchaPassed()
      @JvmName("setHcaptchaPassed")
      set(value) {
        _builder.setHcaptchaPassed(value)
      }
    public fun clearHcaptchaPassed() {
      _builder.clearHcaptchaPassed()
    }
    public fun hasHcaptchaPassed(): Boolean {
      return _builder.hasHcaptchaPassed()
    }

    public var mobile: kotlin.Boolean
      @JvmName("getMobile")
      get() = _builder.getMobile()
      @JvmName("setMobile")
      set(value) {
        _builder.setMobile(value)
      }
    public fun clearMobile() {
      _builder.clearMobile()
    }
    public fun hasMobile(): Boolean {
      return _builder.hasMobile()
    }

    public var proxy: kotlin.Boolean
      @JvmName("getProxy")
      get() = _builder.getProxy()
      @JvmName("setProxy")
      set(value) {
        _builder.setProxy(value)
      }
    public fun clearProxy() {
      _builder.clearProxy()
    }
    public fun hasProxy(): Boolean {
      return _builder.hasProxy()
    }

    public var hosting: kotlin.Boolean
      @JvmName("getHosting")
      get() = _builder.getHosting()
      @JvmName("setHosting")
      set(value) {
        _builder.setHosting(value)
      }
    public fun clearHosting() {
      _builder.clearHosting()
    }
    public fun hasHosting(): Boolean {
      return _builder.hasHosting()
    }

    /**
     * latencyMs is a Long stored exactly as given; no unit conversion happens here.
     */
    public var latencyMs: kotlin.Long
      @JvmName("getLatencyMs")
      get() = _builder.getLatencyMs()
      @JvmName("setLatencyMs")
      set(value) {
        _builder.setLatencyMs(value)
      }
    public fun clearLatencyMs() {
      _builder.clearLatencyMs()
    }
    public fun hasLatencyMs(): Boolean {
      return _builder.hasLatencyMs()
    }

    /**
     * createdAt is a message field: the getter hands back a default Timestamp when unset, so check
     * hasCreatedAt or use createdAtOrNull to detect absence.
     */
    public var createdAt: com.fendarel.agent.shadow.protobuf.Timestamp
      @JvmName("getCreatedAt")
      get() = _builder.getCreatedAt()
      @JvmName("setCreatedAt")
      set(value) {
        _builder.setCreatedAt(value)
      }
    /**
     * After clearing, hasCreatedAt returns false and createdAtOrNull yields null.
     */
    public fun clearCreatedAt() {
      _builder.clearCreatedAt()
    }
    public fun hasCreatedAt(): Boolean {
      return _builder.hasCreatedAt()
    }

    /** The creation time, or null when it is not set. */
    public val OperationalEventKt.Dsl.createdAtOrNull: com.fendarel.agent.shadow.protobuf.Timestamp?
      @JvmName("getCreatedAtOrNull")
      get() = _builder.createdAtOrNull

    /**
     * oauthClientId has no has method; clearOauthClientId returns it to the field default.
     */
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
