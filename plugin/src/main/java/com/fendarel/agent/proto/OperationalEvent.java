/*
 * Holds one operational event record and moves it to and from the protobuf wire format: plain
 * strings (id, event type, status, OAuth client id), a numeric domain enum, optional strings
 * describing a decision, four optional booleans, an optional latency and an optional Timestamp.
 * Values go in through the nested Builder, either through setters or through mergeFrom on a
 * CodedInputStream, which PARSER drives. buildPartial then copies them into a new immutable
 * instance and translates the builder's 16-bit presence mask into the message's 11-bit mask for
 * the optional fields. writeTo, the size calculation, equals and hashCode all decide per field on
 * the same basis: optional fields by presence bit, plain fields by a non-default value. Those four
 * methods must therefore change together. Each string field holds either a String or a UTF-8
 * ByteString and is converted lazily, on first access in the other form.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.AbstractParser;
import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.CodedInputStream;
import com.fendarel.agent.shadow.protobuf.CodedOutputStream;
import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite;
import com.fendarel.agent.shadow.protobuf.GeneratedMessage;
import com.fendarel.agent.shadow.protobuf.Internal;
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException;
import com.fendarel.agent.shadow.protobuf.Message;
import com.fendarel.agent.shadow.protobuf.Parser;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.SingleFieldBuilder;
import com.fendarel.agent.shadow.protobuf.Timestamp;
import com.fendarel.agent.shadow.protobuf.TimestampOrBuilder;
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.OperationalEvent}
 */
public final class OperationalEvent extends GeneratedMessage
        implements OperationalEventOrBuilder {
    private static final long serialVersionUID = 0L;

    static {
        // Runs when the class loads and asks the shaded protobuf runtime to accept the version
        // this class declares. If the runtime rejects it, an exception is thrown and class
        // initialization fails, so no instance can ever be created.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 35,
                /* patch= */ 1,
                /* suffix= */ "",
                "OperationalEvent");
    }

    // Use OperationalEvent.newBuilder() to construct.
    private OperationalEvent(GeneratedMessage.Builder<?> builder) {
        // Only base-class state, such as unknown fields, is taken from the builder here. Field
        // values are copied afterwards by Builder.buildPartial0, so until then every field keeps
        // the default from its initializer.
        super(builder);
    }

    /**
     * Called only once, to create DEFAULT_INSTANCE. Every string starts empty and the domain
     * starts at 0, and these are the values that getDefaultInstance reports and that the clear
     * methods restore.
     */
    private OperationalEvent() {
        id_ = "";
        domain_ = 0;
        eventType_ = "";
        status_ = "";
        pluginId_ = "";
        correlationId_ = "";
        challengeId_ = "";
        decisionCode_ = "";
        decisionMessage_ = "";
        oauthClientId_ = "";
    }

    public static final Descriptors.Descriptor getDescriptor() {
        // Both the static and the instance descriptor accessors read the same field of
        // OperationalHistory, so reflection and the builder always see one descriptor.
        return OperationalHistory.internal_static_fendarel_protocol_OperationalEvent_descriptor;
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return OperationalHistory.internal_static_fendarel_protocol_OperationalEvent_descriptor;
    }

    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        // Binds the reflective field accessors for both this class and Builder the first time it
        // is called. Later calls return the table that is already prepared.
        return OperationalHistory.internal_static_fendarel_protocol_OperationalEvent_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        OperationalEvent.class, Builder.class);
    }

    /**
     * Presence mask for the optional fields only: 0x01 plugin_id, 0x02 correlation_id, 0x04
     * challenge_id, 0x08 decision_code, 0x10 decision_message, 0x20 hcaptcha_passed, 0x40 mobile,
     * 0x80 proxy, 0x100 hosting, 0x200 latency_ms, 0x400 created_at. The plain fields id, domain,
     * event_type, status and oauth_client_id have no bit here.
     */
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    @SuppressWarnings("serial")
    private volatile Object id_ = "";

    @Override
    public String getId() {
        // The field is read once into a local so that the type check and the cast look at the same
        // object even if another thread swaps the cached form in between.
        final Object ref = id_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            // The decoded String replaces the bytes, so later calls take the fast branch above.
            id_ = s;
            return s;
        }
    }

    @Override
    public ByteString
    getIdBytes() {
        final Object ref = id_;
        if (ref instanceof String) {
            // The reverse cache: after this call id_ holds bytes. Alternating calls to getId and
            // getIdBytes therefore convert the value each time.
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            id_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DOMAIN_FIELD_NUMBER = 2;
    /**
     * Keeps the raw enum number exactly as it was set or parsed, including numbers
     * OperationalEventDomain does not define, so they survive a round trip through writeTo.
     */
    private int domain_ = 0;

    /**
     * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
     *
     * @return The enum numeric value on the wire for domain.
     */
    @Override
    public int getDomainValue() {
        return domain_;
    }

    /**
     * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
     *
     * @return The domain.
     */
    @Override
    public OperationalEventDomain getDomain() {
        // A number unknown to the enum, for example one added by a newer sender, maps to
        // UNRECOGNIZED here, while getDomainValue still returns the raw number.
        final OperationalEventDomain result = OperationalEventDomain.forNumber(domain_);
        return result == null ? OperationalEventDomain.UNRECOGNIZED : result;
    }

    public static final int EVENT_TYPE_FIELD_NUMBER = 3;
    @SuppressWarnings("serial")
    private volatile Object eventType_ = "";

    /**
     * <code>string event_type = 3;</code>
     *
     * @return The eventType.
     */
    @Override
    public String getEventType() {
        // Same lazy String/ByteString caching as getId, applied to event_type.
        final Object ref = eventType_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            eventType_ = s;
            return s;
        }
    }

    /**
     * <code>string event_type = 3;</code>
     *
     * @return The bytes for eventType.
     */
    @Override
    public ByteString
    getEventTypeBytes() {
        // Encodes the string to UTF-8 once and caches the ByteString for later serialization.
        final Object ref = eventType_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            eventType_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int STATUS_FIELD_NUMBER = 4;
    @SuppressWarnings("serial")
    private volatile Object status_ = "";

    /**
     * <code>string status = 4;</code>
     *
     * @return The status.
     */
    @Override
    public String getStatus() {
        // Decodes the cached bytes once and stores the String back.
        final Object ref = status_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            status_ = s;
            return s;
        }
    }

    /**
     * <code>string status = 4;</code>
     *
     * @return The bytes for status.
     */
    @Override
    public ByteString
    getStatusBytes() {
        // Caches the UTF-8 bytes of status.
        final Object ref = status_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            status_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int PLUGIN_ID_FIELD_NUMBER = 5;
    @SuppressWarnings("serial")
    private volatile Object pluginId_ = "";

    /**
     * <code>optional string plugin_id = 5;</code>
     *
     * @return Whether the pluginId field is set.
     */
    @Override
    public boolean hasPluginId() {
        // Message bit 0x01; the builder keeps the same field at bit 0x10.
        return ((bitField0_ & 0x00000001) != 0);
    }

    /**
     * <code>optional string plugin_id = 5;</code>
     *
     * @return The pluginId.
     */
    @Override
    public String getPluginId() {
        // Returns "" when the field is absent, so callers that need to tell "absent" from "empty"
        // must check hasPluginId first.
        final Object ref = pluginId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            pluginId_ = s;
            return s;
        }
    }

    /**
     * <code>optional string plugin_id = 5;</code>
     *
     * @return The bytes for pluginId.
     */
    @Override
    public ByteString
    getPluginIdBytes() {
        // Caches the UTF-8 form of plugin_id.
        final Object ref = pluginId_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            pluginId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int CORRELATION_ID_FIELD_NUMBER = 6;
    @SuppressWarnings("serial")
    private volatile Object correlationId_ = "";

    /**
     * <code>optional string correlation_id = 6;</code>
     *
     * @return Whether the correlationId field is set.
     */
    @Override
    public boolean hasCorrelationId() {
        // Presence for correlation_id; the builder uses bit 0x20 for the same field.
        return ((bitField0_ & 0x00000002) != 0);
    }

    /**
     * <code>optional string correlation_id = 6;</code>
     *
     * @return The correlationId.
     */
    @Override
    public String getCorrelationId() {
        // Returns "" when the field is unset; hasCorrelationId tells the two cases apart.
        final Object ref = correlationId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            correlationId_ = s;
            return s;
        }
    }

    /**
     * <code>optional string correlation_id = 6;</code>
     *
     * @return The bytes for correlationId.
     */
    @Override
    public ByteString
    getCorrelationIdBytes() {
        // Caches the UTF-8 form of correlation_id.
        final Object ref = correlationId_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            correlationId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int CHALLENGE_ID_FIELD_NUMBER = 7;
    @SuppressWarnings("serial")
    private volatile Object challengeId_ = "";

    /**
     * <code>optional string challenge_id = 7;</code>
     *
     * @return Whether the challengeId field is set.
     */
    @Override
    public boolean hasChallengeId() {
        // Presence for challenge_id; the builder uses bit 0x40.
        return ((bitField0_ & 0x00000004) != 0);
    }

    /**
     * <code>optional string challenge_id = 7;</code>
     *
     * @return The challengeId.
     */
    @Override
    public String getChallengeId() {
        // Lazily decodes challenge_id and caches the String.
        final Object ref = challengeId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            challengeId_ = s;
            return s;
        }
    }

    /**
     * <code>optional string challenge_id = 7;</code>
     *
     * @return The bytes for challengeId.
     */
    @Override
    public ByteString
    getChallengeIdBytes() {
        // Caches the UTF-8 form of challenge_id.
        final Object ref = challengeId_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            challengeId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DECISION_CODE_FIELD_NUMBER = 8;
    @SuppressWarnings("serial")
    private volatile Object decisionCode_ = "";

    /**
     * <code>optional string decision_code = 8;</code>
     *
     * @return Whether the decisionCode field is set.
     */
    @Override
    public boolean hasDecisionCode() {
        // Presence for decision_code; the builder uses bit 0x80.
        return ((bitField0_ & 0x00000008) != 0);
    }

    /**
     * <code>optional string decision_code = 8;</code>
     *
     * @return The decisionCode.
     */
    @Override
    public String getDecisionCode() {
        // Lazily decodes decision_code and caches the String.
        final Object ref = decisionCode_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            decisionCode_ = s;
            return s;
        }
    }

    /**
     * <code>optional string decision_code = 8;</code>
     *
     * @return The bytes for decisionCode.
     */
    @Override
    public ByteString
    getDecisionCodeBytes() {
        // Caches the UTF-8 form of decision_code.
        final Object ref = decisionCode_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            decisionCode_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int DECISION_MESSAGE_FIELD_NUMBER = 9;
    @SuppressWarnings("serial")
    private volatile Object decisionMessage_ = "";

    /**
     * <code>optional string decision_message = 9;</code>
     *
     * @return Whether the decisionMessage field is set.
     */
    @Override
    public boolean hasDecisionMessage() {
        // Presence for decision_message; the builder uses bit 0x100.
        return ((bitField0_ & 0x00000010) != 0);
    }

    /**
     * <code>optional string decision_message = 9;</code>
     *
     * @return The decisionMessage.
     */
    @Override
    public String getDecisionMessage() {
        // Lazily decodes decision_message and caches the String.
        final Object ref = decisionMessage_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            decisionMessage_ = s;
            return s;
        }
    }

    /**
     * <code>optional string decision_message = 9;</code>
     *
     * @return The bytes for decisionMessage.
     */
    @Override
    public ByteString
    getDecisionMessageBytes() {
        // Caches the UTF-8 form of decision_message.
        final Object ref = decisionMessage_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            decisionMessage_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int HCAPTCHA_PASSED_FIELD_NUMBER = 10;
    /**
     * Optional boolean: false with bit 0x20 set is distinct from unset. It is written, and it
     * compares unequal to an instance where the field was never set.
     */
    private boolean hcaptchaPassed_ = false;

    /**
     * <code>optional bool hcaptcha_passed = 10;</code>
     *
     * @return Whether the hcaptchaPassed field is set.
     */
    @Override
    public boolean hasHcaptchaPassed() {
        // Message bit 0x20; the builder uses 0x200.
        return ((bitField0_ & 0x00000020) != 0);
    }

    /**
     * <code>optional bool hcaptcha_passed = 10;</code>
     *
     * @return The hcaptchaPassed.
     */
    @Override
    public boolean getHcaptchaPassed() {
        return hcaptchaPassed_;
    }

    /**
     * Wire field 11, tag 88: (11 << 3) | 0 for a varint.
     */
    public static final int MOBILE_FIELD_NUMBER = 11;
    private boolean mobile_ = false;

    /**
     * <code>optional bool mobile = 11;</code>
     *
     * @return Whether the mobile field is set.
     */
    @Override
    public boolean hasMobile() {
        // Message bit 0x40; the builder uses 0x400.
        return ((bitField0_ & 0x00000040) != 0);
    }

    /**
     * <code>optional bool mobile = 11;</code>
     *
     * @return The mobile.
     */
    @Override
    public boolean getMobile() {
        return mobile_;
    }

    public static final int PROXY_FIELD_NUMBER = 12;
    /**
     * Optional boolean with message bit 0x80.
     */
    private boolean proxy_ = false;

    /**
     * <code>optional bool proxy = 12;</code>
     *
     * @return Whether the proxy field is set.
     */
    @Override
    public boolean hasProxy() {
        // Presence for proxy; the builder uses bit 0x800.
        return ((bitField0_ & 0x00000080) != 0);
    }

    /**
     * <code>optional bool proxy = 12;</code>
     *
     * @return The proxy.
     */
    @Override
    public boolean getProxy() {
        return proxy_;
    }

    public static final int HOSTING_FIELD_NUMBER = 13;
    /**
     * Optional boolean with message bit 0x100.
     */
    private boolean hosting_ = false;

    /**
     * <code>optional bool hosting = 13;</code>
     *
     * @return Whether the hosting field is set.
     */
    @Override
    public boolean hasHosting() {
        // Presence for hosting; the builder uses bit 0x1000.
        return ((bitField0_ & 0x00000100) != 0);
    }

    /**
     * <code>optional bool hosting = 13;</code>
     *
     * @return The hosting.
     */
    @Override
    public boolean getHosting() {
        return hosting_;
    }

    public static final int LATENCY_MS_FIELD_NUMBER = 14;
    /**
     * Optional int64 with message bit 0x200. A negative value such as -1 takes ten varint bytes on
     * the wire plus the tag.
     */
    private long latencyMs_ = 0L;

    /**
     * <code>optional int64 latency_ms = 14;</code>
     *
     * @return Whether the latencyMs field is set.
     */
    @Override
    public boolean hasLatencyMs() {
        // Presence for latency_ms; the builder uses bit 0x2000.
        return ((bitField0_ & 0x00000200) != 0);
    }

    /**
     * <code>optional int64 latency_ms = 14;</code>
     *
     * @return The latencyMs.
     */
    @Override
    public long getLatencyMs() {
        return latencyMs_;
    }

    public static final int CREATED_AT_FIELD_NUMBER = 15;
    /**
     * Null when created_at was never set. Only buildPartial0 assigns it, and only when the
     * builder's bit 0x4000 is on.
     */
    private Timestamp createdAt_;

    /**
     * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
     *
     * @return Whether the createdAt field is set.
     */
    @Override
    public boolean hasCreatedAt() {
        // Message bit 0x400; the builder uses 0x4000.
        return ((bitField0_ & 0x00000400) != 0);
    }

    /**
     * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
     *
     * @return The createdAt.
     */
    @Override
    public Timestamp getCreatedAt() {
        // Never returns null: an absent timestamp reads as Timestamp.getDefaultInstance(), so
        // presence must be checked with hasCreatedAt.
        return createdAt_ == null ? Timestamp.getDefaultInstance() : createdAt_;
    }

    /**
     * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
     */
    @Override
    public TimestampOrBuilder getCreatedAtOrBuilder() {
        // Same null substitution as getCreatedAt; on the message the object returned is the
        // immutable Timestamp itself.
        return createdAt_ == null ? Timestamp.getDefaultInstance() : createdAt_;
    }

    public static final int OAUTH_CLIENT_ID_FIELD_NUMBER = 16;
    @SuppressWarnings("serial")
    private volatile Object oauthClientId_ = "";

    /**
     * <code>string oauth_client_id = 16;</code>
     *
     * @return The oauthClientId.
     */
    @Override
    public String getOauthClientId() {
        // Lazily decodes oauth_client_id and caches the String.
        final Object ref = oauthClientId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            final ByteString bs = (ByteString) ref;
            final String s = bs.toStringUtf8();
            oauthClientId_ = s;
            return s;
        }
    }

    /**
     * <code>string oauth_client_id = 16;</code>
     *
     * @return The bytes for oauthClientId.
     */
    @Override
    public ByteString
    getOauthClientIdBytes() {
        // Caches the UTF-8 form of oauth_client_id.
        final Object ref = oauthClientId_;
        if (ref instanceof String) {
            final ByteString b = ByteString.copyFromUtf8((String) ref);
            oauthClientId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    /**
     * Memo for isInitialized: -1 means not yet computed, 1 means true, 0 means false.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        // The message declares no required fields, so the first call stores 1 and every later call
        // returns true from the memo.
        final byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(final CodedOutputStream output) throws IOException {
        // Fields go out in ascending field-number order, 1 through 16. Plain fields are skipped at
        // their default, and optional fields are skipped only when their presence bit is clear.
        if (!GeneratedMessage.isStringEmpty(id_)) {
            GeneratedMessage.writeString(output, 1, id_);
        }
        // Compared against the enum's UNSPECIFIED number rather than a literal. Any other raw
        // number, including one the enum does not know, is written unchanged.
        if (domain_ != OperationalEventDomain.OPERATIONAL_EVENT_DOMAIN_UNSPECIFIED.getNumber()) {
            output.writeEnum(2, domain_);
        }
        if (!GeneratedMessage.isStringEmpty(eventType_)) {
            GeneratedMessage.writeString(output, 3, eventType_);
        }
        if (!GeneratedMessage.isStringEmpty(status_)) {
            GeneratedMessage.writeString(output, 4, status_);
        }
        // Written whenever the bit is set, even for "": an explicitly empty plugin_id costs two
        // bytes, tag 42 and length 0.
        if (((bitField0_ & 0x00000001) != 0)) {
            GeneratedMessage.writeString(output, 5, pluginId_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            GeneratedMessage.writeString(output, 6, correlationId_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            GeneratedMessage.writeString(output, 7, challengeId_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            GeneratedMessage.writeString(output, 8, decisionCode_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
            GeneratedMessage.writeString(output, 9, decisionMessage_);
        }
        if (((bitField0_ & 0x00000020) != 0)) {
            // Written even when false: setHcaptchaPassed(false) produces tag 80 followed by a 0
            // byte.
            output.writeBool(10, hcaptchaPassed_);
        }
        if (((bitField0_ & 0x00000040) != 0)) {
            output.writeBool(11, mobile_);
        }
        if (((bitField0_ & 0x00000080) != 0)) {
            output.writeBool(12, proxy_);
        }
        if (((bitField0_ & 0x00000100) != 0)) {
            output.writeBool(13, hosting_);
        }
        if (((bitField0_ & 0x00000200) != 0)) {
            output.writeInt64(14, latencyMs_);
        }
        if (((bitField0_ & 0x00000400) != 0)) {
            // Reached only when bit 0x400 is set; the message is length-prefixed, so its size is
            // computed first.
            output.writeMessage(15, getCreatedAt());
        }
        // Field 16 needs a two-byte tag, 130, because the field number times 8 exceeds 127.
        if (!GeneratedMessage.isStringEmpty(oauthClientId_)) {
            GeneratedMessage.writeString(output, 16, oauthClientId_);
        }
        // Unknown fields kept from parsing are appended after all known fields, so data from a
        // newer schema survives a round trip.
        getUnknownFields().writeTo(output);
    }

    /**
     * Must apply exactly the same conditions as writeTo; otherwise the memoized size disagrees
     * with the bytes written and length-delimited output breaks. Example: id "abc" adds 1 tag byte
     * + 1 length byte + 3 = 5, and mobile set to false adds 2.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (!GeneratedMessage.isStringEmpty(id_)) {
            size += GeneratedMessage.computeStringSize(1, id_);
        }
        if (domain_ != OperationalEventDomain.OPERATIONAL_EVENT_DOMAIN_UNSPECIFIED.getNumber()) {
            size += CodedOutputStream
                    .computeEnumSize(2, domain_);
        }
        if (!GeneratedMessage.isStringEmpty(eventType_)) {
            size += GeneratedMessage.computeStringSize(3, eventType_);
        }
        if (!GeneratedMessage.isStringEmpty(status_)) {
            size += GeneratedMessage.computeStringSize(4, status_);
        }
        if (((bitField0_ & 0x00000001) != 0)) {
            size += GeneratedMessage.computeStringSize(5, pluginId_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += GeneratedMessage.computeStringSize(6, correlationId_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            size += GeneratedMessage.computeStringSize(7, challengeId_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            size += GeneratedMessage.computeStringSize(8, decisionCode_);
        }
        if (((bitField0_ & 0x00000010) != 0)) {
            size += GeneratedMessage.computeStringSize(9, decisionMessage_);
        }
        if (((bitField0_ & 0x00000020) != 0)) {
            size += CodedOutputStream
                    .computeBoolSize(10, hcaptchaPassed_);
        }
        if (((bitField0_ & 0x00000040) != 0)) {
            size += CodedOutputStream
                    .computeBoolSize(11, mobile_);
        }
        if (((bitField0_ & 0x00000080) != 0)) {
            size += CodedOutputStream
                    .computeBoolSize(12, proxy_);
        }
        if (((bitField0_ & 0x00000100) != 0)) {
            size += CodedOutputStream
                    .computeBoolSize(13, hosting_);
        }
        if (((bitField0_ & 0x00000200) != 0)) {
            size += CodedOutputStream
                    .computeInt64Size(14, latencyMs_);
        }
        if (((bitField0_ & 0x00000400) != 0)) {
            size += CodedOutputStream
                    .computeMessageSize(15, getCreatedAt());
        }
        if (!GeneratedMessage.isStringEmpty(oauthClientId_)) {
            size += GeneratedMessage.computeStringSize(16, oauthClientId_);
        }
        return size;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until first computed. The message cannot change after it is built, so
        // the cached value stays valid.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        size += computeSerializedSize_0();
        // Unknown fields are counted too, because writeTo writes them.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity short-circuits the field-by-field comparison.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OperationalEvent)) {
            // Objects of another type are handed to the base-class comparison instead of returning
            // false directly.
            return super.equals(obj);
        }
        OperationalEvent other = (OperationalEvent) obj;

        // Plain fields compare by value only, so an unset id and an id set to "" are equal.
        if (!getId()
                .equals(other.getId())) return false;
        if (domain_ != other.domain_) return false;
        if (!getEventType()
                .equals(other.getEventType())) return false;
        if (!getStatus()
                .equals(other.getStatus())) return false;
        // Optional fields compare presence first. One event with plugin_id set to "" and one
        // without plugin_id are unequal, even though both getters return "".
        if (hasPluginId() != other.hasPluginId()) return false;
        if (hasPluginId()) {
            if (!getPluginId()
                    .equals(other.getPluginId())) return false;
        }
        if (hasCorrelationId() != other.hasCorrelationId()) return false;
        if (hasCorrelationId()) {
            if (!getCorrelationId()
                    .equals(other.getCorrelationId())) return false;
        }
        if (hasChallengeId() != other.hasChallengeId()) return false;
        if (hasChallengeId()) {
            if (!getChallengeId()
                    .equals(other.getChallengeId())) return false;
        }
        if (hasDecisionCode() != other.hasDecisionCode()) return false;
        if (hasDecisionCode()) {
            if (!getDecisionCode()
                    .equals(other.getDecisionCode())) return false;
        }
        if (hasDecisionMessage() != other.hasDecisionMessage()) return false;
        if (hasDecisionMessage()) {
            if (!getDecisionMessage()
                    .equals(other.getDecisionMessage())) return false;
        }
        if (hasHcaptchaPassed() != other.hasHcaptchaPassed()) return false;
        if (hasHcaptchaPassed()) {
            // Booleans and the long compare with != because they are primitives; the strings and
            // the Timestamp use equals.
            if (getHcaptchaPassed()
                    != other.getHcaptchaPassed()) return false;
        }
        if (hasMobile() != other.hasMobile()) return false;
        if (hasMobile()) {
            if (getMobile()
                    != other.getMobile()) return false;
        }
        if (hasProxy() != other.hasProxy()) return false;
        if (hasProxy()) {
            if (getProxy()
                    != other.getProxy()) return false;
        }
        if (hasHosting() != other.hasHosting()) return false;
        if (hasHosting()) {
            if (getHosting()
                    != other.getHosting()) return false;
        }
        if (hasLatencyMs() != other.hasLatencyMs()) return false;
        if (hasLatencyMs()) {
            if (getLatencyMs()
                    != other.getLatencyMs()) return false;
        }
        if (hasCreatedAt() != other.hasCreatedAt()) return false;
        if (hasCreatedAt()) {
            if (!getCreatedAt()
                    .equals(other.getCreatedAt())) return false;
        }
        // Compared by value like the other plain fields, after all optional fields.
        if (!getOauthClientId()
                .equals(other.getOauthClientId())) return false;
        // Unknown fields take part in equality, so two events that differ only in unrecognized
        // wire data are unequal.
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not computed", so a message whose hash happens to be 0 recomputes it on
        // every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Starts from a fixed seed and the descriptor hash. Each included field mixes its field
        // number and then its value, so equal values in different fields contribute differently.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + ID_FIELD_NUMBER;
        hash = (53 * hash) + getId().hashCode();
        hash = (37 * hash) + DOMAIN_FIELD_NUMBER;
        hash = (53 * hash) + domain_;
        hash = (37 * hash) + EVENT_TYPE_FIELD_NUMBER;
        hash = (53 * hash) + getEventType().hashCode();
        hash = (37 * hash) + STATUS_FIELD_NUMBER;
        hash = (53 * hash) + getStatus().hashCode();
        // Optional fields are mixed in only when present, matching equals, so equal objects always
        // hash alike.
        if (hasPluginId()) {
            hash = (37 * hash) + PLUGIN_ID_FIELD_NUMBER;
            hash = (53 * hash) + getPluginId().hashCode();
        }
        if (hasCorrelationId()) {
            hash = (37 * hash) + CORRELATION_ID_FIELD_NUMBER;
            hash = (53 * hash) + getCorrelationId().hashCode();
        }
        if (hasChallengeId()) {
            hash = (37 * hash) + CHALLENGE_ID_FIELD_NUMBER;
            hash = (53 * hash) + getChallengeId().hashCode();
        }
        if (hasDecisionCode()) {
            hash = (37 * hash) + DECISION_CODE_FIELD_NUMBER;
            hash = (53 * hash) + getDecisionCode().hashCode();
        }
        if (hasDecisionMessage()) {
            hash = (37 * hash) + DECISION_MESSAGE_FIELD_NUMBER;
            hash = (53 * hash) + getDecisionMessage().hashCode();
        }
        if (hasHcaptchaPassed()) {
            hash = (37 * hash) + HCAPTCHA_PASSED_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(getHcaptchaPassed());
        }
        if (hasMobile()) {
            hash = (37 * hash) + MOBILE_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(getMobile());
        }
        if (hasProxy()) {
            hash = (37 * hash) + PROXY_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(getProxy());
        }
        if (hasHosting()) {
            hash = (37 * hash) + HOSTING_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashBoolean(getHosting());
        }
        if (hasLatencyMs()) {
            hash = (37 * hash) + LATENCY_MS_FIELD_NUMBER;
            hash = (53 * hash) + Internal.hashLong(
                    getLatencyMs());
        }
        if (hasCreatedAt()) {
            hash = (37 * hash) + CREATED_AT_FIELD_NUMBER;
            hash = (53 * hash) + getCreatedAt().hashCode();
        }
        hash = (37 * hash) + OAUTH_CLIENT_ID_FIELD_NUMBER;
        hash = (53 * hash) + getOauthClientId().hashCode();
        // Unknown fields are mixed in last, consistent with equals comparing them.
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static OperationalEvent parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Parses the buffer through PARSER. Malformed input, including invalid UTF-8 in any string
        // field, raises InvalidProtocolBufferException.
        return PARSER.parseFrom(data);
    }

    public static OperationalEvent parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // The extension registry is passed down to nested message parsing, such as the created_at
        // Timestamp.
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OperationalEvent parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        // Same as the byte-buffer form, but reading from a ByteString.
        return PARSER.parseFrom(data);
    }

    public static OperationalEvent parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OperationalEvent parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        // Parses a whole byte array as one event; trailing data is read as further fields of the
        // same event.
        return PARSER.parseFrom(data);
    }

    public static OperationalEvent parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static OperationalEvent parseFrom(InputStream input)
            throws IOException {
        // Stream variants go through parseWithIOException so that a failure of the underlying
        // stream surfaces as an IOException rather than a protocol error.
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static OperationalEvent parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static OperationalEvent parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and parses only that many bytes, so several events
        // can follow one another on one stream.
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static OperationalEvent parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static OperationalEvent parseFrom(
            CodedInputStream input)
            throws IOException {
        // For callers that already hold a CodedInputStream; parsing stops at end of input or at an
        // end-group tag.
        return GeneratedMessage
                .parseWithIOException(PARSER, input);
    }

    public static OperationalEvent parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        // Every new builder starts from the defaults; the instance this is called on is not
        // copied.
        return newBuilder();
    }

    public static Builder newBuilder() {
        // DEFAULT_INSTANCE.toBuilder takes the empty branch, so this returns a fresh builder
        // without merging anything.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(OperationalEvent prototype) {
        // Merging the prototype copies only fields that are non-empty or present, together with
        // its unknown fields.
        return DEFAULT_INSTANCE.toBuilder()
                                      .mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // The default instance is skipped because merging it would change nothing. Any other
        // instance is merged into an empty builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // Used when this message sits inside another builder: the parent is notified when this
        // builder changes.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code fendarel.protocol.OperationalEvent}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            OperationalEventOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            // Same descriptor as the message class, exposed on the builder for reflection.
            return OperationalHistory.internal_static_fendarel_protocol_OperationalEvent_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            // The same table is bound with both classes, so the message and the builder share
            // reflective accessors.
            return OperationalHistory.internal_static_fendarel_protocol_OperationalEvent_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            OperationalEvent.class, Builder.class);
        }

        // Construct using com.fendarel.agent.proto.OperationalEvent.newBuilder()
        private Builder() {
            // Both constructors leave all fields at their initializer defaults with an empty
            // presence mask.
            maybeForceBuilderInitialization();
        }

        private Builder(
                BuilderParent parent) {
            // The parent passed in receives the change notifications from onChanged.
            super(parent);
            maybeForceBuilderInitialization();
        }

        // Creates the nested field builders up front when the runtime asks for it.
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessage.alwaysUseFieldBuilders) {
                internalGetCreatedAtFieldBuilder();
            }
        }

        @Override
        public Builder clear() {
            // The base class clears unknown fields. This method then resets every field and the
            // whole presence mask to match a new builder.
            super.clear();
            bitField0_ = 0;
            id_ = "";
            domain_ = 0;
            eventType_ = "";
            status_ = "";
            pluginId_ = "";
            correlationId_ = "";
            challengeId_ = "";
            decisionCode_ = "";
            decisionMessage_ = "";
            hcaptchaPassed_ = false;
            mobile_ = false;
            proxy_ = false;
            hosting_ = false;
            latencyMs_ = 0L;
            createdAt_ = null;
            // A nested Timestamp builder is detached from this builder and dropped, so later edits
            // to it no longer reach this builder.
            if (createdAtBuilder_ != null) {
                createdAtBuilder_.dispose();
                createdAtBuilder_ = null;
            }
            oauthClientId_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return OperationalHistory.internal_static_fendarel_protocol_OperationalEvent_descriptor;
        }

        @Override
        public OperationalEvent getDefaultInstanceForType() {
            // Returns the shared empty instance, not a snapshot of this builder.
            return OperationalEvent.getDefaultInstance();
        }

        @Override
        public OperationalEvent build() {
            OperationalEvent result = buildPartial();
            // isInitialized on the message always ends up true, so this check never throws here
            // and build behaves like buildPartial.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public OperationalEvent buildPartial() {
            // The new instance starts with initializer defaults; only fields with a builder bit
            // set are overwritten.
            OperationalEvent result = new OperationalEvent(this);
            // With no bits set nothing needs copying, so the result is simply an empty event
            // carrying the unknown fields.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // Lets the base class note that a message was built, so later edits are reported again
            // to a parent builder.
            onBuilt();
            return result;
        }

        private void buildPartial0(OperationalEvent result) {
            // Copies only the fields whose builder bit is set. Plain fields (id, domain, event
            // type, status, OAuth client id) carry no message bit; clearing them leaves the result
            // at its defaults.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.id_ = id_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.domain_ = domain_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.eventType_ = eventType_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.status_ = status_;
            }
            // Collects the message's own presence bits, which sit four positions lower than the
            // builder's. For example, builder bit 0x2000 for latency becomes message bit 0x200.
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.pluginId_ = pluginId_;
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.correlationId_ = correlationId_;
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000040) != 0)) {
                result.challengeId_ = challengeId_;
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00000080) != 0)) {
                result.decisionCode_ = decisionCode_;
                to_bitField0_ |= 0x00000008;
            }
            if (((from_bitField0_ & 0x00000100) != 0)) {
                result.decisionMessage_ = decisionMessage_;
                to_bitField0_ |= 0x00000010;
            }
            if (((from_bitField0_ & 0x00000200) != 0)) {
                result.hcaptchaPassed_ = hcaptchaPassed_;
                to_bitField0_ |= 0x00000020;
            }
            if (((from_bitField0_ & 0x00000400) != 0)) {
                result.mobile_ = mobile_;
                to_bitField0_ |= 0x00000040;
            }
            if (((from_bitField0_ & 0x00000800) != 0)) {
                result.proxy_ = proxy_;
                to_bitField0_ |= 0x00000080;
            }
            if (((from_bitField0_ & 0x00001000) != 0)) {
                result.hosting_ = hosting_;
                to_bitField0_ |= 0x00000100;
            }
            if (((from_bitField0_ & 0x00002000) != 0)) {
                result.latencyMs_ = latencyMs_;
                to_bitField0_ |= 0x00000200;
            }
            if (((from_bitField0_ & 0x00004000) != 0)) {
                // If a nested Timestamp builder exists it is built now, so edits made to it after
                // this call do not reach this result.
                result.createdAt_ = createdAtBuilder_ == null
                        ? createdAt_ : createdAtBuilder_.build();
                to_bitField0_ |= 0x00000400;
            }
            // Builder bit 0x8000 has no counterpart in the message mask, so nothing is added to
            // to_bitField0_.
            if (((from_bitField0_ & 0x00008000) != 0)) {
                result.oauthClientId_ = oauthClientId_;
            }
            // ORed in rather than assigned, so bits already on the result are kept.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Events of this same type take the field-by-field merge below; any other Message goes
            // through the base class's generic merge.
            if (other instanceof OperationalEvent) {
                return mergeFrom((OperationalEvent) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(OperationalEvent other) {
            // Merging the default instance changes nothing, so it returns at once without calling
            // onChanged.
            if (other == OperationalEvent.getDefaultInstance()) return this;
            // Plain strings are merged only when non-empty, so an empty id in other never
            // overwrites a value already set here.
            if (!other.getId().isEmpty()) {
                // The raw field is copied, String or ByteString, which avoids converting the value
                // back and forth.
                id_ = other.id_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            // Checks the literal 0 and goes through setDomainValue, so unknown raw numbers are
            // kept.
            if (other.domain_ != 0) {
                setDomainValue(other.getDomainValue());
            }
            if (!other.getEventType().isEmpty()) {
                eventType_ = other.eventType_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            if (!other.getStatus().isEmpty()) {
                status_ = other.status_;
                bitField0_ |= 0x00000008;
                onChanged();
            }
            // Optional fields are merged whenever present, even if empty or false: a present
            // plugin_id of "" overwrites a non-empty one here.
            if (other.hasPluginId()) {
                pluginId_ = other.pluginId_;
                bitField0_ |= 0x00000010;
                onChanged();
            }
            if (other.hasCorrelationId()) {
                correlationId_ = other.correlationId_;
                bitField0_ |= 0x00000020;
                onChanged();
            }
            if (other.hasChallengeId()) {
                challengeId_ = other.challengeId_;
                bitField0_ |= 0x00000040;
                onChanged();
            }
            if (other.hasDecisionCode()) {
                decisionCode_ = other.decisionCode_;
                bitField0_ |= 0x00000080;
                onChanged();
            }
            if (other.hasDecisionMessage()) {
                decisionMessage_ = other.decisionMessage_;
                bitField0_ |= 0x00000100;
                onChanged();
            }
            if (other.hasHcaptchaPassed()) {
                // Primitive optionals go through their setters, which set the bit and call
                // onChanged.
                setHcaptchaPassed(other.getHcaptchaPassed());
            }
            if (other.hasMobile()) {
                setMobile(other.getMobile());
            }
            if (other.hasProxy()) {
                setProxy(other.getProxy());
            }
            if (other.hasHosting()) {
                setHosting(other.getHosting());
            }
            if (other.hasLatencyMs()) {
                setLatencyMs(other.getLatencyMs());
            }
            if (other.hasCreatedAt()) {
                // created_at is merged field by field, not replaced, when this builder already
                // holds a non-default timestamp.
                mergeCreatedAt(other.getCreatedAt());
            }
            if (!other.getOauthClientId().isEmpty()) {
                oauthClientId_ = other.oauthClientId_;
                bitField0_ |= 0x00008000;
                onChanged();
            }
            // Unknown fields from both sides are combined.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // Always true because the message has no required fields, so nothing is needed before
            // build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected up front, even if the input would never need it.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input, which ends the loop normally. Each
                    // tag is the field number times 8 plus the wire type.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Tag 10 is field 1 with wire type 2 (length-delimited). Invalid UTF-8
                        // makes readStringRequireUtf8 throw and stops the parse.
                        case 10: {
                            id_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        // Tag 16 is field 2 as a varint. The raw number is stored without checking
                        // it against the enum.
                        case 16: {
                            domain_ = input.readEnum();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 26: {
                            eventType_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 34: {
                            status_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 34
                        case 42: {
                            pluginId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 42
                        case 50: {
                            correlationId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 50
                        case 58: {
                            challengeId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000040;
                            break;
                        } // case 58
                        case 66: {
                            decisionCode_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000080;
                            break;
                        } // case 66
                        case 74: {
                            decisionMessage_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000100;
                            break;
                        } // case 74
                        // Tag 80 is field 10 as a varint. A repeated occurrence overwrites the
                        // earlier value, so the last one wins.
                        case 80: {
                            hcaptchaPassed_ = input.readBool();
                            bitField0_ |= 0x00000200;
                            break;
                        } // case 80
                        case 88: {
                            mobile_ = input.readBool();
                            bitField0_ |= 0x00000400;
                            break;
                        } // case 88
                        case 96: {
                            proxy_ = input.readBool();
                            bitField0_ |= 0x00000800;
                            break;
                        } // case 96
                        case 104: {
                            hosting_ = input.readBool();
                            bitField0_ |= 0x00001000;
                            break;
                        } // case 104
                        // Tag 112, field 14; read as a signed 64-bit varint.
                        case 112: {
                            latencyMs_ = input.readInt64();
                            bitField0_ |= 0x00002000;
                            break;
                        } // case 112
                        // Tag 122 is field 15, length-delimited. It is parsed into the nested
                        // Timestamp builder, so a second occurrence merges into the first instead
                        // of replacing it.
                        case 122: {
                            input.readMessage(
                                    internalGetCreatedAtFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00004000;
                            break;
                        } // case 122
                        // Tag 130, field 16: the first field whose tag takes two varint bytes.
                        case 130: {
                            oauthClientId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00008000;
                            break;
                        } // case 130
                        default: {
                            // Unrecognized tags are kept as unknown fields. A false result means
                            // an end-group tag was read, which also ends this message.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // If the protocol error only wraps a stream failure, the original IOException is
                // rethrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs on success and on failure, so a parent builder learns about any fields
                // already read before an error.
                onChanged();
            } // finally
            return this;
        }

        /**
         * The builder's own mask, one bit per field in field-number order: 0x01 id through 0x8000
         * oauth_client_id. It differs from the message mask, which has bits only for the optional
         * fields.
         */
        private int bitField0_;

        /**
         * Like the message field, it holds a String or a ByteString, but it is not volatile
         * because a builder is meant for one thread at a time.
         */
        private Object id_ = "";

        /**
         * <code>string id = 1;</code>
         *
         * @return The id.
         */
        public String getId() {
            // Converts cached bytes to a String on first read and keeps the String.
            Object ref = id_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                id_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string id = 1;</code>
         *
         * @return The bytes for id.
         */
        public ByteString
        getIdBytes() {
            // Converts the String to UTF-8 bytes and keeps the bytes for later reads.
            Object ref = id_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                id_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string id = 1;</code>
         *
         * @param value The id to set.
         * @return This builder for chaining.
         */
        public Builder setId(
                String value) {
            // Null is rejected; to unset the field use clearId.
            if (value == null) {throw new NullPointerException();}
            id_ = value;
            // Bit 0x01 makes buildPartial0 copy the value, even an empty one.
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <code>string id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearId() {
            // Restores "" from the default instance and drops bit 0x01, so the built event keeps
            // its default id.
            id_ = getDefaultInstance().getId();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * <code>string id = 1;</code>
         *
         * @param value The bytes for id to set.
         * @return This builder for chaining.
         */
        public Builder setIdBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // Bytes that are not valid UTF-8 are rejected here, so the message never holds an
            // undecodable string.
            checkByteStringIsUtf8(value);
            id_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * Raw enum number. Zero with bit 0x02 clear is the builder's unset state.
         */
        private int domain_ = 0;

        /**
         * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
         *
         * @return The enum numeric value on the wire for domain.
         */
        @Override
        public int getDomainValue() {
            return domain_;
        }

        /**
         * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
         *
         * @param value The enum numeric value on the wire for domain to set.
         * @return This builder for chaining.
         */
        public Builder setDomainValue(int value) {
            // Any int is accepted, including numbers the enum does not define; getDomain then
            // reports UNRECOGNIZED.
            domain_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        /**
         * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
         *
         * @return The domain.
         */
        @Override
        public OperationalEventDomain getDomain() {
            // Unknown numbers map to UNRECOGNIZED instead of null.
            OperationalEventDomain result = OperationalEventDomain.forNumber(domain_);
            return result == null ? OperationalEventDomain.UNRECOGNIZED : result;
        }

        /**
         * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
         *
         * @param value The domain to set.
         * @return This builder for chaining.
         */
        public Builder setDomain(OperationalEventDomain value) {
            // Stores the enum's number and sets bit 0x02, as setDomainValue does.
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000002;
            domain_ = value.getNumber();
            onChanged();
            return this;
        }

        /**
         * <code>.fendarel.protocol.OperationalEventDomain domain = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDomain() {
            // Drops bit 0x02 and returns to 0, so the built event does not write field 2.
            bitField0_ = (bitField0_ & ~0x00000002);
            domain_ = 0;
            onChanged();
            return this;
        }

        /**
         * Builder storage for event_type, guarded by bit 0x04.
         */
        private Object eventType_ = "";

        /**
         * <code>string event_type = 3;</code>
         *
         * @return The eventType.
         */
        public String getEventType() {
            // Decodes bytes lazily on first read.
            Object ref = eventType_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                eventType_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string event_type = 3;</code>
         *
         * @return The bytes for eventType.
         */
        public ByteString
        getEventTypeBytes() {
            // Encodes the String lazily on first byte access.
            Object ref = eventType_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                eventType_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string event_type = 3;</code>
         *
         * @param value The eventType to set.
         * @return This builder for chaining.
         */
        public Builder setEventType(
                String value) {
            // Null rejected; sets bit 0x04 so buildPartial0 copies the value.
            if (value == null) {throw new NullPointerException();}
            eventType_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * <code>string event_type = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearEventType() {
            // Restores the default "" and drops bit 0x04.
            eventType_ = getDefaultInstance().getEventType();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }

        /**
         * <code>string event_type = 3;</code>
         *
         * @param value The bytes for eventType to set.
         * @return This builder for chaining.
         */
        public Builder setEventTypeBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // Rejects bytes that are not valid UTF-8 before storing them.
            checkByteStringIsUtf8(value);
            eventType_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Builder storage for status, guarded by bit 0x08.
         */
        private Object status_ = "";

        /**
         * <code>string status = 4;</code>
         *
         * @return The status.
         */
        public String getStatus() {
            // Lazily decodes status and caches the String.
            Object ref = status_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                status_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string status = 4;</code>
         *
         * @return The bytes for status.
         */
        public ByteString
        getStatusBytes() {
            // Lazily encodes status and caches the bytes.
            Object ref = status_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                status_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string status = 4;</code>
         *
         * @param value The status to set.
         * @return This builder for chaining.
         */
        public Builder setStatus(
                String value) {
            // Null rejected; sets bit 0x08.
            if (value == null) {throw new NullPointerException();}
            status_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * <code>string status = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearStatus() {
            // Restores "" and drops bit 0x08.
            status_ = getDefaultInstance().getStatus();
            bitField0_ = (bitField0_ & ~0x00000008);
            onChanged();
            return this;
        }

        /**
         * <code>string status = 4;</code>
         *
         * @param value The bytes for status to set.
         * @return This builder for chaining.
         */
        public Builder setStatusBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as status.
            checkByteStringIsUtf8(value);
            status_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }

        /**
         * Builder storage for plugin_id; builder bit 0x10 becomes message bit 0x01 in
         * buildPartial0.
         */
        private Object pluginId_ = "";

        /**
         * <code>optional string plugin_id = 5;</code>
         *
         * @return Whether the pluginId field is set.
         */
        public boolean hasPluginId() {
            // True after any set call, including setPluginId(""), until clearPluginId.
            return ((bitField0_ & 0x00000010) != 0);
        }

        /**
         * <code>optional string plugin_id = 5;</code>
         *
         * @return The pluginId.
         */
        public String getPluginId() {
            // Lazily decodes plugin_id.
            Object ref = pluginId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                pluginId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string plugin_id = 5;</code>
         *
         * @return The bytes for pluginId.
         */
        public ByteString
        getPluginIdBytes() {
            // Lazily encodes plugin_id.
            Object ref = pluginId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                pluginId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string plugin_id = 5;</code>
         *
         * @param value The pluginId to set.
         * @return This builder for chaining.
         */
        public Builder setPluginId(
                String value) {
            // Setting "" still marks the field present, so the built event writes an empty
            // plugin_id.
            if (value == null) {throw new NullPointerException();}
            pluginId_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * <code>optional string plugin_id = 5;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearPluginId() {
            // Drops bit 0x10, so hasPluginId becomes false on the builder and on the event built
            // from it.
            pluginId_ = getDefaultInstance().getPluginId();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }

        /**
         * <code>optional string plugin_id = 5;</code>
         *
         * @param value The bytes for pluginId to set.
         * @return This builder for chaining.
         */
        public Builder setPluginIdBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as plugin_id.
            checkByteStringIsUtf8(value);
            pluginId_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        /**
         * Builder storage for correlation_id; bit 0x20 maps to message bit 0x02.
         */
        private Object correlationId_ = "";

        /**
         * <code>optional string correlation_id = 6;</code>
         *
         * @return Whether the correlationId field is set.
         */
        public boolean hasCorrelationId() {
            // Presence of correlation_id on the builder.
            return ((bitField0_ & 0x00000020) != 0);
        }

        /**
         * <code>optional string correlation_id = 6;</code>
         *
         * @return The correlationId.
         */
        public String getCorrelationId() {
            // Lazily decodes correlation_id.
            Object ref = correlationId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                correlationId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string correlation_id = 6;</code>
         *
         * @return The bytes for correlationId.
         */
        public ByteString
        getCorrelationIdBytes() {
            // Lazily encodes correlation_id.
            Object ref = correlationId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                correlationId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string correlation_id = 6;</code>
         *
         * @param value The correlationId to set.
         * @return This builder for chaining.
         */
        public Builder setCorrelationId(
                String value) {
            // Null rejected; sets presence bit 0x20.
            if (value == null) {throw new NullPointerException();}
            correlationId_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * <code>optional string correlation_id = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearCorrelationId() {
            // Restores "" and clears presence.
            correlationId_ = getDefaultInstance().getCorrelationId();
            bitField0_ = (bitField0_ & ~0x00000020);
            onChanged();
            return this;
        }

        /**
         * <code>optional string correlation_id = 6;</code>
         *
         * @param value The bytes for correlationId to set.
         * @return This builder for chaining.
         */
        public Builder setCorrelationIdBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as correlation_id.
            checkByteStringIsUtf8(value);
            correlationId_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }

        /**
         * Builder storage for challenge_id; bit 0x40 maps to message bit 0x04.
         */
        private Object challengeId_ = "";

        /**
         * <code>optional string challenge_id = 7;</code>
         *
         * @return Whether the challengeId field is set.
         */
        public boolean hasChallengeId() {
            // Presence of challenge_id on the builder.
            return ((bitField0_ & 0x00000040) != 0);
        }

        /**
         * <code>optional string challenge_id = 7;</code>
         *
         * @return The challengeId.
         */
        public String getChallengeId() {
            // Lazily decodes challenge_id.
            Object ref = challengeId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                challengeId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string challenge_id = 7;</code>
         *
         * @return The bytes for challengeId.
         */
        public ByteString
        getChallengeIdBytes() {
            // Lazily encodes challenge_id.
            Object ref = challengeId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                challengeId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string challenge_id = 7;</code>
         *
         * @param value The challengeId to set.
         * @return This builder for chaining.
         */
        public Builder setChallengeId(
                String value) {
            // Null rejected; sets presence bit 0x40.
            if (value == null) {throw new NullPointerException();}
            challengeId_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /**
         * <code>optional string challenge_id = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearChallengeId() {
            // Restores "" and clears presence.
            challengeId_ = getDefaultInstance().getChallengeId();
            bitField0_ = (bitField0_ & ~0x00000040);
            onChanged();
            return this;
        }

        /**
         * <code>optional string challenge_id = 7;</code>
         *
         * @param value The bytes for challengeId to set.
         * @return This builder for chaining.
         */
        public Builder setChallengeIdBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as challenge_id.
            checkByteStringIsUtf8(value);
            challengeId_ = value;
            bitField0_ |= 0x00000040;
            onChanged();
            return this;
        }

        /**
         * Builder storage for decision_code; bit 0x80 maps to message bit 0x08.
         */
        private Object decisionCode_ = "";

        /**
         * <code>optional string decision_code = 8;</code>
         *
         * @return Whether the decisionCode field is set.
         */
        public boolean hasDecisionCode() {
            // Presence of decision_code on the builder.
            return ((bitField0_ & 0x00000080) != 0);
        }

        /**
         * <code>optional string decision_code = 8;</code>
         *
         * @return The decisionCode.
         */
        public String getDecisionCode() {
            // Lazily decodes decision_code.
            Object ref = decisionCode_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                decisionCode_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string decision_code = 8;</code>
         *
         * @return The bytes for decisionCode.
         */
        public ByteString
        getDecisionCodeBytes() {
            // Lazily encodes decision_code.
            Object ref = decisionCode_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                decisionCode_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string decision_code = 8;</code>
         *
         * @param value The decisionCode to set.
         * @return This builder for chaining.
         */
        public Builder setDecisionCode(
                String value) {
            // Null rejected; sets presence bit 0x80.
            if (value == null) {throw new NullPointerException();}
            decisionCode_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * <code>optional string decision_code = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDecisionCode() {
            // Restores "" and clears presence.
            decisionCode_ = getDefaultInstance().getDecisionCode();
            bitField0_ = (bitField0_ & ~0x00000080);
            onChanged();
            return this;
        }

        /**
         * <code>optional string decision_code = 8;</code>
         *
         * @param value The bytes for decisionCode to set.
         * @return This builder for chaining.
         */
        public Builder setDecisionCodeBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as decision_code.
            checkByteStringIsUtf8(value);
            decisionCode_ = value;
            bitField0_ |= 0x00000080;
            onChanged();
            return this;
        }

        /**
         * Builder storage for decision_message; bit 0x100 maps to message bit 0x10.
         */
        private Object decisionMessage_ = "";

        /**
         * <code>optional string decision_message = 9;</code>
         *
         * @return Whether the decisionMessage field is set.
         */
        public boolean hasDecisionMessage() {
            // Presence of decision_message on the builder.
            return ((bitField0_ & 0x00000100) != 0);
        }

        /**
         * <code>optional string decision_message = 9;</code>
         *
         * @return The decisionMessage.
         */
        public String getDecisionMessage() {
            // Lazily decodes decision_message.
            Object ref = decisionMessage_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                decisionMessage_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>optional string decision_message = 9;</code>
         *
         * @return The bytes for decisionMessage.
         */
        public ByteString
        getDecisionMessageBytes() {
            // Lazily encodes decision_message.
            Object ref = decisionMessage_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                decisionMessage_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>optional string decision_message = 9;</code>
         *
         * @param value The decisionMessage to set.
         * @return This builder for chaining.
         */
        public Builder setDecisionMessage(
                String value) {
            // Null rejected; sets presence bit 0x100.
            if (value == null) {throw new NullPointerException();}
            decisionMessage_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * <code>optional string decision_message = 9;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearDecisionMessage() {
            // Restores "" and clears presence.
            decisionMessage_ = getDefaultInstance().getDecisionMessage();
            bitField0_ = (bitField0_ & ~0x00000100);
            onChanged();
            return this;
        }

        /**
         * <code>optional string decision_message = 9;</code>
         *
         * @param value The bytes for decisionMessage to set.
         * @return This builder for chaining.
         */
        public Builder setDecisionMessageBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as decision_message.
            checkByteStringIsUtf8(value);
            decisionMessage_ = value;
            bitField0_ |= 0x00000100;
            onChanged();
            return this;
        }

        /**
         * Builder copy of hcaptcha_passed; bit 0x200 maps to message bit 0x20.
         */
        private boolean hcaptchaPassed_;

        /**
         * <code>optional bool hcaptcha_passed = 10;</code>
         *
         * @return Whether the hcaptchaPassed field is set.
         */
        @Override
        public boolean hasHcaptchaPassed() {
            // Separates "set to false" from "never set", which getHcaptchaPassed alone cannot do.
            return ((bitField0_ & 0x00000200) != 0);
        }

        /**
         * <code>optional bool hcaptcha_passed = 10;</code>
         *
         * @return The hcaptchaPassed.
         */
        @Override
        public boolean getHcaptchaPassed() {
            return hcaptchaPassed_;
        }

        /**
         * <code>optional bool hcaptcha_passed = 10;</code>
         *
         * @param value The hcaptchaPassed to set.
         * @return This builder for chaining.
         */
        public Builder setHcaptchaPassed(boolean value) {

            // Any value, false included, marks the field present.
            hcaptchaPassed_ = value;
            bitField0_ |= 0x00000200;
            onChanged();
            return this;
        }

        /**
         * <code>optional bool hcaptcha_passed = 10;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearHcaptchaPassed() {
            // Drops presence before resetting the value, so the built event omits field 10.
            bitField0_ = (bitField0_ & ~0x00000200);
            hcaptchaPassed_ = false;
            onChanged();
            return this;
        }

        /**
         * Builder copy of mobile; bit 0x400 maps to message bit 0x40.
         */
        private boolean mobile_;

        /**
         * <code>optional bool mobile = 11;</code>
         *
         * @return Whether the mobile field is set.
         */
        @Override
        public boolean hasMobile() {
            // Presence of mobile on the builder.
            return ((bitField0_ & 0x00000400) != 0);
        }

        /**
         * <code>optional bool mobile = 11;</code>
         *
         * @return The mobile.
         */
        @Override
        public boolean getMobile() {
            return mobile_;
        }

        /**
         * <code>optional bool mobile = 11;</code>
         *
         * @param value The mobile to set.
         * @return This builder for chaining.
         */
        public Builder setMobile(boolean value) {

            // Marks mobile present whatever the value.
            mobile_ = value;
            bitField0_ |= 0x00000400;
            onChanged();
            return this;
        }

        /**
         * <code>optional bool mobile = 11;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMobile() {
            // Clears presence and resets the value to false.
            bitField0_ = (bitField0_ & ~0x00000400);
            mobile_ = false;
            onChanged();
            return this;
        }

        /**
         * Builder copy of proxy; bit 0x800 maps to message bit 0x80.
         */
        private boolean proxy_;

        /**
         * <code>optional bool proxy = 12;</code>
         *
         * @return Whether the proxy field is set.
         */
        @Override
        public boolean hasProxy() {
            // Presence of proxy on the builder.
            return ((bitField0_ & 0x00000800) != 0);
        }

        /**
         * <code>optional bool proxy = 12;</code>
         *
         * @return The proxy.
         */
        @Override
        public boolean getProxy() {
            return proxy_;
        }

        /**
         * <code>optional bool proxy = 12;</code>
         *
         * @param value The proxy to set.
         * @return This builder for chaining.
         */
        public Builder setProxy(boolean value) {

            // Marks proxy present whatever the value.
            proxy_ = value;
            bitField0_ |= 0x00000800;
            onChanged();
            return this;
        }

        /**
         * <code>optional bool proxy = 12;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearProxy() {
            // Clears presence and resets the value to false.
            bitField0_ = (bitField0_ & ~0x00000800);
            proxy_ = false;
            onChanged();
            return this;
        }

        /**
         * Builder copy of hosting; bit 0x1000 maps to message bit 0x100.
         */
        private boolean hosting_;

        /**
         * <code>optional bool hosting = 13;</code>
         *
         * @return Whether the hosting field is set.
         */
        @Override
        public boolean hasHosting() {
            // Presence of hosting on the builder.
            return ((bitField0_ & 0x00001000) != 0);
        }

        /**
         * <code>optional bool hosting = 13;</code>
         *
         * @return The hosting.
         */
        @Override
        public boolean getHosting() {
            return hosting_;
        }

        /**
         * <code>optional bool hosting = 13;</code>
         *
         * @param value The hosting to set.
         * @return This builder for chaining.
         */
        public Builder setHosting(boolean value) {

            // Marks hosting present whatever the value.
            hosting_ = value;
            bitField0_ |= 0x00001000;
            onChanged();
            return this;
        }

        /**
         * <code>optional bool hosting = 13;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearHosting() {
            // Clears presence and resets the value to false.
            bitField0_ = (bitField0_ & ~0x00001000);
            hosting_ = false;
            onChanged();
            return this;
        }

        /**
         * Builder copy of latency_ms; bit 0x2000 maps to message bit 0x200.
         */
        private long latencyMs_;

        /**
         * <code>optional int64 latency_ms = 14;</code>
         *
         * @return Whether the latencyMs field is set.
         */
        @Override
        public boolean hasLatencyMs() {
            // Presence of latency_ms on the builder.
            return ((bitField0_ & 0x00002000) != 0);
        }

        /**
         * <code>optional int64 latency_ms = 14;</code>
         *
         * @return The latencyMs.
         */
        @Override
        public long getLatencyMs() {
            return latencyMs_;
        }

        /**
         * <code>optional int64 latency_ms = 14;</code>
         *
         * @param value The latencyMs to set.
         * @return This builder for chaining.
         */
        public Builder setLatencyMs(long value) {

            // Accepts any long, negatives included; zero still counts as present.
            latencyMs_ = value;
            bitField0_ |= 0x00002000;
            onChanged();
            return this;
        }

        /**
         * <code>optional int64 latency_ms = 14;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearLatencyMs() {
            // Clears presence and resets the value to 0.
            bitField0_ = (bitField0_ & ~0x00002000);
            latencyMs_ = 0L;
            onChanged();
            return this;
        }

        /**
         * Holds the timestamp only until a nested builder is created. From then on
         * createdAtBuilder_ owns the value and this field stays null.
         */
        private Timestamp createdAt_;
        private SingleFieldBuilder<
                Timestamp, Timestamp.Builder, TimestampOrBuilder> createdAtBuilder_;

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         *
         * @return Whether the createdAt field is set.
         */
        public boolean hasCreatedAt() {
            return ((bitField0_ & 0x00004000) != 0);
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         *
         * @return The createdAt.
         */
        public Timestamp getCreatedAt() {
            // Reads from whichever of the two slots currently owns the value. An unset timestamp
            // reads as the default instance.
            if (createdAtBuilder_ == null) {
                return createdAt_ == null ? Timestamp.getDefaultInstance() : createdAt_;
            } else {
                return createdAtBuilder_.getMessage();
            }
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        public Builder setCreatedAt(Timestamp value) {
            // Null is rejected only on the plain-field path; with a nested builder present the
            // value goes to setMessage instead.
            if (createdAtBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                createdAt_ = value;
            } else {
                createdAtBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        public Builder setCreatedAt(
                Timestamp.Builder builderForValue) {
            // The passed builder is built immediately, so changes made to it afterwards are not
            // seen here.
            if (createdAtBuilder_ == null) {
                createdAt_ = builderForValue.build();
            } else {
                createdAtBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00004000;
            onChanged();
            return this;
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        public Builder mergeCreatedAt(Timestamp value) {
            // With no nested builder, the merge goes field by field only when a non-default
            // timestamp is already present. Otherwise the value simply replaces it. Example: an
            // existing seconds=5 merged with a value holding only nanos=7 gives seconds=5,
            // nanos=7.
            if (createdAtBuilder_ == null) {
                if (((bitField0_ & 0x00004000) != 0)
                        && createdAt_ != null
                        && createdAt_ != Timestamp.getDefaultInstance()) {
                    // getCreatedAtBuilder moves the current timestamp into a nested builder before
                    // merging into it.
                    getCreatedAtBuilder().mergeFrom(value);
                } else {
                    createdAt_ = value;
                }
            } else {
                createdAtBuilder_.mergeFrom(value);
            }
            if (createdAt_ != null) {
                bitField0_ |= 0x00004000;
                onChanged();
            }
            return this;
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        public Builder clearCreatedAt() {
            // Clears presence, drops the value and detaches any nested builder, so the next access
            // starts fresh.
            bitField0_ = (bitField0_ & ~0x00004000);
            createdAt_ = null;
            if (createdAtBuilder_ != null) {
                createdAtBuilder_.dispose();
                createdAtBuilder_ = null;
            }
            onChanged();
            return this;
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        public Timestamp.Builder getCreatedAtBuilder() {
            // Handing out a mutable builder marks the field present at once, even if the caller
            // never sets anything on it.
            bitField0_ |= 0x00004000;
            onChanged();
            return internalGetCreatedAtFieldBuilder().getBuilder();
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        public TimestampOrBuilder getCreatedAtOrBuilder() {
            // Gives a read view without creating a nested builder when none exists yet.
            if (createdAtBuilder_ != null) {
                return createdAtBuilder_.getMessageOrBuilder();
            } else {
                return createdAt_ == null ?
                        Timestamp.getDefaultInstance() : createdAt_;
            }
        }

        /**
         * <code>optional .google.protobuf.Timestamp created_at = 15;</code>
         */
        private SingleFieldBuilder<
                Timestamp, Timestamp.Builder, TimestampOrBuilder>
        internalGetCreatedAtFieldBuilder() {
            // Created on first need and seeded with the current timestamp. createdAt_ is nulled
            // afterwards so only one slot holds the value.
            if (createdAtBuilder_ == null) {
                createdAtBuilder_ = new SingleFieldBuilder<>(
                        getCreatedAt(),
                        getParentForChildren(),
                        isClean());
                createdAt_ = null;
            }
            return createdAtBuilder_;
        }

        /**
         * Builder storage for oauth_client_id, guarded by bit 0x8000, which has no message-side
         * bit.
         */
        private Object oauthClientId_ = "";

        /**
         * <code>string oauth_client_id = 16;</code>
         *
         * @return The oauthClientId.
         */
        public String getOauthClientId() {
            // Lazily decodes oauth_client_id.
            Object ref = oauthClientId_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                oauthClientId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string oauth_client_id = 16;</code>
         *
         * @return The bytes for oauthClientId.
         */
        public ByteString
        getOauthClientIdBytes() {
            // Lazily encodes oauth_client_id.
            Object ref = oauthClientId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                oauthClientId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <code>string oauth_client_id = 16;</code>
         *
         * @param value The oauthClientId to set.
         * @return This builder for chaining.
         */
        public Builder setOauthClientId(
                String value) {
            // Null rejected; sets bit 0x8000 so buildPartial0 copies the value.
            if (value == null) {throw new NullPointerException();}
            oauthClientId_ = value;
            bitField0_ |= 0x00008000;
            onChanged();
            return this;
        }

        /**
         * <code>string oauth_client_id = 16;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearOauthClientId() {
            // Restores "" and drops bit 0x8000.
            oauthClientId_ = getDefaultInstance().getOauthClientId();
            bitField0_ = (bitField0_ & ~0x00008000);
            onChanged();
            return this;
        }

        /**
         * <code>string oauth_client_id = 16;</code>
         *
         * @param value The bytes for oauthClientId to set.
         * @return This builder for chaining.
         */
        public Builder setOauthClientIdBytes(
                ByteString value) {
            if (value == null) {throw new NullPointerException();}
            // UTF-8 check before the bytes are stored as oauth_client_id.
            checkByteStringIsUtf8(value);
            oauthClientId_ = value;
            bitField0_ |= 0x00008000;
            onChanged();
            return this;
        }
    }

    /**
     * Shared empty event: the starting point for newBuilder, the short-circuit test in mergeFrom
     * and the value returned by getDefaultInstance.
     */
    private static final OperationalEvent DEFAULT_INSTANCE;

    static {
        // Assigned in a static block before PARSER is initialized; PARSER calls newBuilder only
        // when parsing, after this has run.
        DEFAULT_INSTANCE = new OperationalEvent();
    }

    public static OperationalEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Single shared parser instance. It keeps no state between calls, and each parse uses its own
     * new builder.
     */
    private static final Parser<OperationalEvent>
            PARSER = new AbstractParser<OperationalEvent>() {
        @Override
        public OperationalEvent parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Each call starts from an empty builder, so nothing carries over from earlier parses.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On a protocol error, the fields read so far are attached to the exception as an
                // unfinished message.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // A missing-required-fields error is turned into a protocol error, with the
                // partial message attached as well.
                throw e.asInvalidProtocolBufferException()
                       .setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Other stream failures are wrapped the same way, so this method throws only
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial is used, not build, because this method may return partial results;
            // initialization is checked by the calling parse method.
            return builder.buildPartial();
        }
    };

    public static Parser<OperationalEvent> parser() {
        // Static access to the same parser that getParserForType returns.
        return PARSER;
    }

    @Override
    public Parser<OperationalEvent> getParserForType() {
        // Lets generic code parse this type without knowing the class.
        return PARSER;
    }

    @Override
    public OperationalEvent getDefaultInstanceForType() {
        // Same shared empty event as getDefaultInstance, reached through the instance.
        return DEFAULT_INSTANCE;
    }

}
