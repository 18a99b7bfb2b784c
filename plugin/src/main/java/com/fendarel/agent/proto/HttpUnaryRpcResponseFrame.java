/*
 * Represents one response frame of a unary RPC as an immutable protobuf message: a request id
 * string plus a "frame" oneof that holds either an RpcPayload or an RpcStatus, never both. Values
 * are assembled in the nested Builder and frozen by buildPartial, which copies the builder's
 * fields into a new message. Parsing runs the other way: PARSER feeds the bytes into a fresh
 * Builder's tag loop and then freezes it. Both classes keep the oneof as a pair, an int case
 * number and a single Object slot, and both hold the request id as either a String or a UTF-8
 * ByteString, converting lazily and caching whichever form was last asked for.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.AbstractMessage;
import com.fendarel.agent.shadow.protobuf.AbstractMessageLite;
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
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.HttpUnaryRpcResponseFrame}
 */
public final class HttpUnaryRpcResponseFrame extends
        GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:fendarel.protocol.HttpUnaryRpcResponseFrame)
        HttpUnaryRpcResponseFrameOrBuilder {
    private static final long serialVersionUID = 0L;

    static {
        // Runs once at class load and checks the protobuf runtime on the classpath against the
        // version this class was built for; an incompatible runtime makes class initialization
        // fail instead of misbehaving later.
        RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 35,
                /* patch= */ 1,
                /* suffix= */ "",
                "HttpUnaryRpcResponseFrame");
    }

    // Use HttpUnaryRpcResponseFrame.newBuilder() to construct.
    private HttpUnaryRpcResponseFrame(GeneratedMessage.Builder<?> builder) {
        // Only wires up the builder's parent and unknown fields; the field values are filled in
        // afterwards by the Builder's buildPartial0 and buildPartialOneofs.
        super(builder);
    }

    /**
     * Used only for DEFAULT_INSTANCE: empty request id and frameCase_ left at 0, so every getter
     * on it reports the proto3 defaults.
     */
    private HttpUnaryRpcResponseFrame() {
        requestId_ = "";
    }

    public static final Descriptors.Descriptor
            getDescriptor() {
        // The descriptor lives in the Rpc holder class, which describes the whole proto file;
        // instance and builder lookups return the same object.
        return Rpc.internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor;
    }

    @Override
    public Descriptors.Descriptor
            getDescriptorForType() {
        return Rpc.internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor;
    }

    @Override
    protected FieldAccessorTable
            internalGetFieldAccessorTable() {
        // Reflection accessors are bound on first use; the call returns the same table on later
        // calls, so the cost is paid once.
        return Rpc.internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        HttpUnaryRpcResponseFrame.class, Builder.class);
    }

    /**
     * 定义 frame 内部 oneof 字段的枚举，便于按类型访问对应消息。
     * Protobuf enum {@code fendarel.protocol.HttpUnaryRpcResponseFrame.FrameCase}
     */
    public enum FrameCase
            implements Internal.EnumLite,
            AbstractMessageLite.InternalOneOfEnum {
        /**
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        PAYLOAD(2),
        /**
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        STATUS(3),
        /**
         * Zero means neither oneof member is present; it is the state of a new builder and of the
         * default instance.
         */
        FRAME_NOT_SET(0);
        private final int value;

        /**
         * Each constant keeps the proto field number of its member, so the case enum and the wire
         * field numbers line up one to one.
         */
        private FrameCase(int value) {
            this.value = value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static FrameCase valueOf(int value) {
            return forNumber(value);
        }

        /**
         * Maps a stored case number back to its constant; 2 gives PAYLOAD, 3 gives STATUS, 0 gives
         * FRAME_NOT_SET, and any other number, such as 5, gives null.
         */
        public static FrameCase forNumber(int value) {
            switch (value) {
                case 2:
                    return PAYLOAD;
                case 3:
                    return STATUS;
                case 0:
                    return FRAME_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

    ;

    public FrameCase
            getFrameCase() {
        // frameCase_ is only ever set to 0, 2 or 3 in this class, so the lookup never yields null
        // here.
        return FrameCase.forNumber(
                frameCase_);
    }

    /**
     * Field numbers are public so that callers and hashCode can refer to them; they match the
     * numbers in the tag switch of the Builder's mergeFrom.
     */
    public static final int REQUEST_ID_FIELD_NUMBER = 1;
    @SuppressWarnings("serial")
    private volatile Object requestId_ = "";

    /**
     * <pre>
     * 这一轮调用的唯一标识。
     * </pre>
     *
     * <code>string request_id = 1;</code>
     *
     * @return The requestId.
     */
    @Override
    public String getRequestId() {
        // A parsed message starts with the raw ByteString; the first call decodes it and caches
        // the String, so later calls skip the decode.
        Object ref = requestId_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs =
                    (ByteString) ref;
            // Decoding cannot fail at this point, since the parser already rejected invalid UTF-8
            // through readStringRequireUtf8.
            String s = bs.toStringUtf8();
            requestId_ = s;
            return s;
        }
    }

    /**
     * <pre>
     * 这一轮调用的唯一标识。
     * </pre>
     *
     * <code>string request_id = 1;</code>
     *
     * @return The bytes for requestId.
     */
    @Override
    public ByteString
            getRequestIdBytes() {
        // The reverse swap: encodes the String once and caches the bytes, which serialization can
        // then reuse.
        Object ref = requestId_;
        if (ref instanceof String) {
            ByteString b =
                    ByteString.copyFromUtf8(
                            (String) ref);
            requestId_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int PAYLOAD_FIELD_NUMBER = 2;

    /**
     * <pre>
     * RpcPayload 响应体。
     * </pre>
     *
     * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
     *
     * @return Whether the payload field is set.
     */
    @Override
    public boolean hasPayload() {
        // Presence is judged by the case number alone, so setting status in a builder makes this
        // false without touching the payload.
        return frameCase_ == 2;
    }

    /**
     * <pre>
     * RpcPayload 响应体。
     * </pre>
     *
     * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
     *
     * @return The payload.
     */
    @Override
    public RpcPayload getPayload() {
        if (frameCase_ == 2) {
            return (RpcPayload) frame_;
        }
        // A missing payload reads as the shared empty RpcPayload rather than null, so callers can
        // chain getters without null checks.
        return RpcPayload.getDefaultInstance();
    }

    /**
     * <pre>
     * RpcPayload 响应体。
     * </pre>
     *
     * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
     */
    @Override
    public RpcPayloadOrBuilder
            getPayloadOrBuilder() {
        if (frameCase_ == 2) {
            return (RpcPayload) frame_;
        }
        return RpcPayload.getDefaultInstance();
    }

    public static final int STATUS_FIELD_NUMBER = 3;

    /**
     * <pre>
     * RpcStatus 调用状态。
     * </pre>
     *
     * <code>.fendarel.protocol.RpcStatus status = 3;</code>
     *
     * @return Whether the status field is set.
     */
    @Override
    public boolean hasStatus() {
        // True only while the oneof holds the status; a payload frame reports false here.
        return frameCase_ == 3;
    }

    /**
     * <pre>
     * RpcStatus 调用状态。
     * </pre>
     *
     * <code>.fendarel.protocol.RpcStatus status = 3;</code>
     *
     * @return The status.
     */
    @Override
    public RpcStatus getStatus() {
        if (frameCase_ == 3) {
            return (RpcStatus) frame_;
        }
        // As with the payload, an absent status reads as the empty default instance.
        return RpcStatus.getDefaultInstance();
    }

    /**
     * <pre>
     * RpcStatus 调用状态。
     * </pre>
     *
     * <code>.fendarel.protocol.RpcStatus status = 3;</code>
     */
    @Override
    public RpcStatusOrBuilder
            getStatusOrBuilder() {
        if (frameCase_ == 3) {
            return (RpcStatus) frame_;
        }
        return RpcStatus.getDefaultInstance();
    }

    /**
     * frameCase_ and frame_ form one slot: frame_ is an RpcPayload when the case is 2, an
     * RpcStatus when it is 3, and null when it is 0.
     */
    private int frameCase_ = 0;
    @SuppressWarnings("serial")
    private Object frame_;

    /**
     * Tri-state cache: -1 not yet checked, 1 initialized, 0 not initialized.
     */
    private byte memoizedIsInitialized = -1;

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // The message declares no required fields, so each path that computes the result caches
        // and returns true.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Proto3 strings are written only when non-empty, so an empty request id adds no bytes to
        // the output.
        if (!GeneratedMessage.isStringEmpty(requestId_)) {
            GeneratedMessage.writeString(output, 1, requestId_);
        }
        // At most one of the two branches can run, since frameCase_ holds a single value; fields
        // go out in ascending number order.
        if (frameCase_ == 2) {
            output.writeMessage(2, (RpcPayload) frame_);
        }
        if (frameCase_ == 3) {
            output.writeMessage(3, (RpcStatus) frame_);
        }
        // Unknown fields kept from parsing are written last, so fields this class does not know
        // about survive a parse and re-serialize round trip.
        getUnknownFields().writeTo(output);
    }

    /**
     * Must count exactly the fields writeTo writes, under the same conditions, or length-delimited
     * output would carry a wrong size prefix.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (!GeneratedMessage.isStringEmpty(requestId_)) {
            size += GeneratedMessage.computeStringSize(1, requestId_);
        }
        if (frameCase_ == 2) {
            size += CodedOutputStream
                    .computeMessageSize(2, (RpcPayload) frame_);
        }
        if (frameCase_ == 3) {
            size += CodedOutputStream
                    .computeMessageSize(3, (RpcStatus) frame_);
        }
        return size;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is -1 until the first call; the message is immutable, so the cached sum
        // stays valid for its lifetime.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        size += computeSerializedSize_0();
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HttpUnaryRpcResponseFrame)) {
            // A non-frame argument is handed to the superclass comparison instead of returning
            // false straight away.
            return super.equals(obj);
        }
        HttpUnaryRpcResponseFrame other = (HttpUnaryRpcResponseFrame) obj;

        if (!getRequestId()
                .equals(other.getRequestId())) {
            return false;
        }
        // Comparing the cases first means the switch below only has to compare the one member both
        // messages hold.
        if (!getFrameCase().equals(other.getFrameCase())) {
            return false;
        }
        switch (frameCase_) {
            case 2:
                if (!getPayload()
                        .equals(other.getPayload())) {
                    return false;
                }
                break;
            case 3:
                if (!getStatus()
                        .equals(other.getStatus())) {
                    return false;
                }
                break;
            case 0:
            default:
        }
        if (!getUnknownFields().equals(other.getUnknownFields())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Zero marks "not computed yet", so a hash that happens to come out as zero is recomputed
        // on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixes in the descriptor, then each present field's number and value with different prime
        // multipliers, so equal messages, which equals compares field by field, always produce
        // equal hashes.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + REQUEST_ID_FIELD_NUMBER;
        hash = (53 * hash) + getRequestId().hashCode();
        // Only the member that is set contributes, so a payload frame and a status frame with the
        // same request id still hash differently through the field number term.
        switch (frameCase_) {
            case 2:
                hash = (37 * hash) + PAYLOAD_FIELD_NUMBER;
                hash = (53 * hash) + getPayload().hashCode();
                break;
            case 3:
                hash = (37 * hash) + STATUS_FIELD_NUMBER;
                hash = (53 * hash) + getStatus().hashCode();
                break;
            case 0:
            default:
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static HttpUnaryRpcResponseFrame
            parseFrom(
                    ByteBuffer data)
            throws InvalidProtocolBufferException {
        // Every parseFrom overload delegates to PARSER, which fails with
        // InvalidProtocolBufferException on malformed input instead of returning a partial
        // message.
        return PARSER.parseFrom(data);
    }

    public static HttpUnaryRpcResponseFrame
            parseFrom(
                    ByteBuffer data,
                    ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(InputStream input)
            throws IOException {
        // The stream overloads go through parseWithIOException, so an I/O failure surfaces as a
        // plain IOException rather than being wrapped in InvalidProtocolBufferException.
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    public static HttpUnaryRpcResponseFrame
            parseFrom(
                    InputStream input,
                    ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static HttpUnaryRpcResponseFrame parseDelimitedFrom(InputStream input)
            throws IOException {
        // Reads a varint length prefix first and then exactly that many bytes, which allows
        // several frames to be read one after another from one stream.
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    public static HttpUnaryRpcResponseFrame parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }

    public static HttpUnaryRpcResponseFrame parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static Builder newBuilder() {
        // Because toBuilder special-cases the default instance, this returns an empty Builder
        // without running a merge.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(HttpUnaryRpcResponseFrame prototype) {
        // Copies the prototype's fields into the new builder through mergeFrom, so an empty
        // request id in the prototype leaves the builder's default in place.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging the default instance would change nothing, so that case skips the merge and just
        // creates an empty builder.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
        // The parent is notified through onChanged when this nested builder is edited, which lets
        // an enclosing builder drop its cached built message.
        Builder builder = new Builder(parent);
        return builder;
    }

    /**
     * Protobuf type {@code fendarel.protocol.HttpUnaryRpcResponseFrame}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:fendarel.protocol.HttpUnaryRpcResponseFrame)
            HttpUnaryRpcResponseFrameOrBuilder {
        public static final Descriptors.Descriptor
                getDescriptor() {
            return Rpc.internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor;
        }

        @Override
        protected FieldAccessorTable
                internalGetFieldAccessorTable() {
            return Rpc.internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            HttpUnaryRpcResponseFrame.class, Builder.class);
        }

        // Construct using HttpUnaryRpcResponseFrame.newBuilder()
        private Builder() {

        }

        private Builder(
                AbstractMessage.BuilderParent parent) {
            super(parent);

        }

        @Override
        public Builder clear() {
            // The nested field builders are cleared but kept, so a builder handed out earlier by
            // getPayloadBuilder or getStatusBuilder stays attached.
            super.clear();
            // Bit 0x1 records that the request id was set, so buildPartial0 knows to copy it.
            bitField0_ = 0;
            requestId_ = "";
            if (payloadBuilder_ != null) {
                payloadBuilder_.clear();
            }
            if (statusBuilder_ != null) {
                statusBuilder_.clear();
            }
            frameCase_ = 0;
            frame_ = null;
            return this;
        }

        @Override
        public Descriptors.Descriptor
                getDescriptorForType() {
            return Rpc.internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor;
        }

        @Override
        public HttpUnaryRpcResponseFrame
                getDefaultInstanceForType() {
            return HttpUnaryRpcResponseFrame.getDefaultInstance();
        }

        @Override
        public HttpUnaryRpcResponseFrame build() {
            // isInitialized is constant true for this type, so build never throws here and behaves
            // like buildPartial.
            HttpUnaryRpcResponseFrame result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public HttpUnaryRpcResponseFrame buildPartial() {
            HttpUnaryRpcResponseFrame result = new HttpUnaryRpcResponseFrame(this);
            // When no bit is set, the copy step is skipped and the result keeps its field
            // initializer value, the empty request id.
            if (bitField0_ != 0) {
                buildPartial0(result);
            }
            // The oneof is always copied, since its presence is held in frameCase_ rather than in
            // bitField0_.
            buildPartialOneofs(result);
            onBuilt();
            return result;
        }

        private void buildPartial0(HttpUnaryRpcResponseFrame result) {
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.requestId_ = requestId_;
            }
        }

        /**
         * Copies the case and the plain slot first; when a field builder exists, it owns the live
         * value (frame_ is null then), so its build output replaces the slot.
         */
        private void buildPartialOneofs(HttpUnaryRpcResponseFrame result) {
            result.frameCase_ = frameCase_;
            result.frame_ = this.frame_;
            if (frameCase_ == 2 &&
                    payloadBuilder_ != null) {
                result.frame_ = payloadBuilder_.build();
            }
            if (frameCase_ == 3 &&
                    statusBuilder_ != null) {
                result.frame_ = statusBuilder_.build();
            }
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Any other Message type goes to the superclass, which merges field by field through
            // reflection.
            if (other instanceof HttpUnaryRpcResponseFrame) {
                return mergeFrom((HttpUnaryRpcResponseFrame) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(HttpUnaryRpcResponseFrame other) {
            // Merging the shared default instance is a no-op, so it returns before touching any
            // state or notifying the parent.
            if (other == HttpUnaryRpcResponseFrame.getDefaultInstance()) {
                return this;
            }
            // An empty request id in the other message never overwrites this one; for example,
            // merging "" into "abc" keeps "abc".
            if (!other.getRequestId().isEmpty()) {
                // Takes the other message's raw slot, String or ByteString, so no decode or encode
                // happens during the merge.
                requestId_ = other.requestId_;
                bitField0_ |= 0x00000001;
                onChanged();
            }
            // A payload in the other message merges into an existing payload here, or replaces a
            // status; the same holds the other way round for status.
            switch (other.getFrameCase()) {
                case PAYLOAD: {
                    mergePayload(other.getPayload());
                    break;
                }
                case STATUS: {
                    mergeStatus(other.getStatus());
                    break;
                }
                case FRAME_NOT_SET: {
                    break;
                }
            }
            // Unknown fields accumulate across merges rather than being replaced.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // A null registry is rejected up front, before any input is consumed.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of the input, which ends the loop through case
                    // 0.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // A tag is the field number shifted left three bits OR the wire type; 1 <<
                        // 3 | 2 gives 10, and likewise payload gives 18 and status gives 26, all
                        // length-delimited.
                        case 10: {
                            // Requiring valid UTF-8 here is what lets the getters decode without
                            // checks later on.
                            requestId_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 18: {
                            // Reads straight into the payload field builder, so a second payload
                            // on the wire is merged into the first rather than replacing it, as
                            // protobuf requires for repeated message fields.
                            input.readMessage(
                                    internalGetPayloadFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            frameCase_ = 2;
                            break;
                        } // case 18
                        case 26: {
                            // Choosing status here sets the case to 3, so a later getPayload
                            // returns the default payload.
                            input.readMessage(
                                    internalGetStatusFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            frameCase_ = 3;
                            break;
                        } // case 26
                        default: {
                            // parseUnknownField stores unrecognized fields and returns false only
                            // for an end-group tag, which ends this message's input.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // Parse errors that were wrapped around an underlying IOException are unwrapped,
                // so callers see the original I/O failure.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so a parent builder still learns that this builder
                // changed partway through.
                onChanged();
            } // finally
            return this;
        }

        /**
         * Same slot scheme as in the message, except that once a field builder exists, frame_ is
         * null and the value lives in that builder.
         */
        private int frameCase_ = 0;
        private Object frame_;

        public FrameCase
                getFrameCase() {
            return FrameCase.forNumber(
                    frameCase_);
        }

        /**
         * Drops the current member but keeps any field builder; with the case at 0, getPayload and
         * getStatus both return their defaults.
         */
        public Builder clearFrame() {
            frameCase_ = 0;
            frame_ = null;
            onChanged();
            return this;
        }

        /**
         * Only bit 0x1, the request id, is used.
         */
        private int bitField0_;

        private Object requestId_ = "";

        /**
         * <pre>
         * 这一轮调用的唯一标识。
         * </pre>
         *
         * <code>string request_id = 1;</code>
         *
         * @return The requestId.
         */
        public String getRequestId() {
            Object ref = requestId_;
            // Same lazy swap as in the message, but with the branches in the other order; the
            // field here is not volatile.
            if (!(ref instanceof String)) {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                requestId_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <pre>
         * 这一轮调用的唯一标识。
         * </pre>
         *
         * <code>string request_id = 1;</code>
         *
         * @return The bytes for requestId.
         */
        public ByteString
                getRequestIdBytes() {
            Object ref = requestId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                requestId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * <pre>
         * 这一轮调用的唯一标识。
         * </pre>
         *
         * <code>string request_id = 1;</code>
         *
         * @param value The requestId to set.
         * @return This builder for chaining.
         */
        public Builder setRequestId(
                String value) {
            // Null is rejected, since proto3 strings have no null state; use clearRequestId to
            // reset the field.
            if (value == null) {
                throw new NullPointerException();
            }
            requestId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 这一轮调用的唯一标识。
         * </pre>
         *
         * <code>string request_id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearRequestId() {
            // Restores the empty string and clears the bit, so buildPartial skips the copy and the
            // message keeps its own empty default.
            requestId_ = getDefaultInstance().getRequestId();
            bitField0_ = (bitField0_ & ~0x00000001);
            onChanged();
            return this;
        }

        /**
         * <pre>
         * 这一轮调用的唯一标识。
         * </pre>
         *
         * <code>string request_id = 1;</code>
         *
         * @param value The bytes for requestId to set.
         * @return This builder for chaining.
         */
        public Builder setRequestIdBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 at set time, since the string getters later
            // decode without checking.
            checkByteStringIsUtf8(value);
            requestId_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }

        /**
         * Null until getPayloadBuilder or parsing asks for it; from then on the payload value is
         * held here instead of in frame_.
         */
        private SingleFieldBuilder<
                RpcPayload, RpcPayload.Builder, RpcPayloadOrBuilder> payloadBuilder_;

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         *
         * @return Whether the payload field is set.
         */
        @Override
        public boolean hasPayload() {
            return frameCase_ == 2;
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         *
         * @return The payload.
         */
        @Override
        public RpcPayload getPayload() {
            // Reads from whichever store is active; in both modes a status frame makes this return
            // the default payload.
            if (payloadBuilder_ == null) {
                if (frameCase_ == 2) {
                    return (RpcPayload) frame_;
                }
                return RpcPayload.getDefaultInstance();
            } else {
                if (frameCase_ == 2) {
                    return payloadBuilder_.getMessage();
                }
                return RpcPayload.getDefaultInstance();
            }
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        public Builder setPayload(RpcPayload value) {
            // The null check applies in plain-slot mode; in builder mode the value goes straight
            // to setMessage.
            if (payloadBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                frame_ = value;
                onChanged();
            } else {
                payloadBuilder_.setMessage(value);
            }
            // Setting the case last displaces any status, since both members share the one slot.
            frameCase_ = 2;
            return this;
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        public Builder setPayload(
                RpcPayload.Builder builderForValue) {
            if (payloadBuilder_ == null) {
                // build takes a snapshot, so changes made to builderForValue afterwards do not
                // reach this frame.
                frame_ = builderForValue.build();
                onChanged();
            } else {
                payloadBuilder_.setMessage(builderForValue.build());
            }
            frameCase_ = 2;
            return this;
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        public Builder mergePayload(RpcPayload value) {
            if (payloadBuilder_ == null) {
                // An existing non-default payload is copied, merged with value and rebuilt;
                // otherwise value simply replaces the slot, for example when the frame held a
                // status.
                if (frameCase_ == 2 &&
                        frame_ != RpcPayload.getDefaultInstance()) {
                    frame_ = RpcPayload.newBuilder((RpcPayload) frame_)
                            .mergeFrom(value).buildPartial();
                } else {
                    frame_ = value;
                }
                onChanged();
            } else {
                // In builder mode a status frame likewise turns into a replacement, through
                // setMessage, rather than a merge.
                if (frameCase_ == 2) {
                    payloadBuilder_.mergeFrom(value);
                } else {
                    payloadBuilder_.setMessage(value);
                }
            }
            frameCase_ = 2;
            return this;
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        public Builder clearPayload() {
            // Does nothing when the frame holds a status, so clearing the absent member never
            // wipes the present one.
            if (payloadBuilder_ == null) {
                if (frameCase_ == 2) {
                    frameCase_ = 0;
                    frame_ = null;
                    onChanged();
                }
            } else {
                if (frameCase_ == 2) {
                    frameCase_ = 0;
                    frame_ = null;
                }
                // The field builder is emptied even when the case was not 2, so stale contents
                // cannot come back through it.
                payloadBuilder_.clear();
            }
            return this;
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        public RpcPayload.Builder getPayloadBuilder() {
            // Calling this switches the frame to payload, so a status that was set is displaced
            // even if the returned builder is never edited.
            return internalGetPayloadFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        @Override
        public RpcPayloadOrBuilder
                getPayloadOrBuilder() {
            // Prefers the live field builder, whose view reflects edits made through
            // getPayloadBuilder without building a message.
            if ((frameCase_ == 2) && (payloadBuilder_ != null)) {
                return payloadBuilder_.getMessageOrBuilder();
            } else {
                if (frameCase_ == 2) {
                    return (RpcPayload) frame_;
                }
                return RpcPayload.getDefaultInstance();
            }
        }

        /**
         * <pre>
         * RpcPayload 响应体。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcPayload payload = 2;</code>
         */
        private SingleFieldBuilder<
                RpcPayload, RpcPayload.Builder, RpcPayloadOrBuilder>
                internalGetPayloadFieldBuilder() {
            // On first use the builder is seeded with the current payload, or with the empty
            // default when the frame held something else; ownership then moves to the builder and
            // frame_ is set to null.
            if (payloadBuilder_ == null) {
                if (!(frameCase_ == 2)) {
                    frame_ = RpcPayload.getDefaultInstance();
                }
                payloadBuilder_ = new SingleFieldBuilder<>(
                        (RpcPayload) frame_,
                        getParentForChildren(),
                        isClean());
                frame_ = null;
            }
            frameCase_ = 2;
            // Marks the builder changed even when the builder already existed, since the case may
            // just have switched to payload.
            onChanged();
            return payloadBuilder_;
        }

        /**
         * Mirrors payloadBuilder_ for the status member: null until requested, then it holds the
         * live status value.
         */
        private SingleFieldBuilder<
                RpcStatus, RpcStatus.Builder, RpcStatusOrBuilder> statusBuilder_;

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         *
         * @return Whether the status field is set.
         */
        @Override
        public boolean hasStatus() {
            return frameCase_ == 3;
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         *
         * @return The status.
         */
        @Override
        public RpcStatus getStatus() {
            // Two stores as for the payload; any case other than 3 gives the default status.
            if (statusBuilder_ == null) {
                if (frameCase_ == 3) {
                    return (RpcStatus) frame_;
                }
                return RpcStatus.getDefaultInstance();
            } else {
                if (frameCase_ == 3) {
                    return statusBuilder_.getMessage();
                }
                return RpcStatus.getDefaultInstance();
            }
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        public Builder setStatus(RpcStatus value) {
            // As with setPayload, null is rejected in plain-slot mode and the case switch
            // displaces any payload.
            if (statusBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                frame_ = value;
                onChanged();
            } else {
                statusBuilder_.setMessage(value);
            }
            frameCase_ = 3;
            return this;
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        public Builder setStatus(
                RpcStatus.Builder builderForValue) {
            if (statusBuilder_ == null) {
                // Snapshot of the given builder; later edits to it are not seen here.
                frame_ = builderForValue.build();
                onChanged();
            } else {
                statusBuilder_.setMessage(builderForValue.build());
            }
            frameCase_ = 3;
            return this;
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        public Builder mergeStatus(RpcStatus value) {
            if (statusBuilder_ == null) {
                // Merges only into an existing non-default status; a payload frame or an empty
                // slot is simply replaced by value.
                if (frameCase_ == 3 &&
                        frame_ != RpcStatus.getDefaultInstance()) {
                    frame_ = RpcStatus.newBuilder((RpcStatus) frame_)
                            .mergeFrom(value).buildPartial();
                } else {
                    frame_ = value;
                }
                onChanged();
            } else {
                if (frameCase_ == 3) {
                    statusBuilder_.mergeFrom(value);
                } else {
                    statusBuilder_.setMessage(value);
                }
            }
            frameCase_ = 3;
            return this;
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        public Builder clearStatus() {
            // A payload frame is left untouched; only a status frame is removed.
            if (statusBuilder_ == null) {
                if (frameCase_ == 3) {
                    frameCase_ = 0;
                    frame_ = null;
                    onChanged();
                }
            } else {
                if (frameCase_ == 3) {
                    frameCase_ = 0;
                    frame_ = null;
                }
                statusBuilder_.clear();
            }
            return this;
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        public RpcStatus.Builder getStatusBuilder() {
            // Selects the status case, displacing any payload, and returns a builder whose edits
            // show up in the next build.
            return internalGetStatusFieldBuilder().getBuilder();
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        @Override
        public RpcStatusOrBuilder
                getStatusOrBuilder() {
            // The live field builder wins when present, so pending edits are visible without
            // building.
            if ((frameCase_ == 3) && (statusBuilder_ != null)) {
                return statusBuilder_.getMessageOrBuilder();
            } else {
                if (frameCase_ == 3) {
                    return (RpcStatus) frame_;
                }
                return RpcStatus.getDefaultInstance();
            }
        }

        /**
         * <pre>
         * RpcStatus 调用状态。
         * </pre>
         *
         * <code>.fendarel.protocol.RpcStatus status = 3;</code>
         */
        private SingleFieldBuilder<
                RpcStatus, RpcStatus.Builder, RpcStatusOrBuilder>
                internalGetStatusFieldBuilder() {
            // Seeds the new builder from the current status or the default, hands ownership to it
            // and sets frame_ to null.
            if (statusBuilder_ == null) {
                if (!(frameCase_ == 3)) {
                    frame_ = RpcStatus.getDefaultInstance();
                }
                statusBuilder_ = new SingleFieldBuilder<>(
                        (RpcStatus) frame_,
                        getParentForChildren(),
                        isClean());
                frame_ = null;
            }
            frameCase_ = 3;
            onChanged();
            return statusBuilder_;
        }

        // @@protoc_insertion_point(builder_scope:fendarel.protocol.HttpUnaryRpcResponseFrame)
    }

    // @@protoc_insertion_point(class_scope:fendarel.protocol.HttpUnaryRpcResponseFrame)
    private static final HttpUnaryRpcResponseFrame DEFAULT_INSTANCE;

    static {
        // Created once at class load; newBuilder, toBuilder and the mergeFrom short-cut compare
        // against this exact instance.
        DEFAULT_INSTANCE = new HttpUnaryRpcResponseFrame();
    }

    public static HttpUnaryRpcResponseFrame getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final Parser<HttpUnaryRpcResponseFrame>
            PARSER = new AbstractParser<HttpUnaryRpcResponseFrame>() {
        @Override
        public HttpUnaryRpcResponseFrame parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Every parse starts from a fresh empty builder, so no state carries over between
            // parses.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches whatever was read before the failure, so callers can inspect the
                // partial frame from the exception.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Kept for uniformity; build is never called on this path and this type has no
                // required fields.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check, which is enough since every frame
            // counts as initialized.
            return builder.buildPartial();
        }
    };

    public static Parser<HttpUnaryRpcResponseFrame>
            parser() {
        // One stateless parser is shared by all callers and by the static parseFrom overloads.
        return PARSER;
    }

    @Override
    public Parser<HttpUnaryRpcResponseFrame> getParserForType() {
        return PARSER;
    }

    @Override
    public HttpUnaryRpcResponseFrame
            getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
