/*
 * Holds one player's telemetry record (an optional nested Uuid, a name, and an optional skin
 * texture hash, ping and world) as a protobuf message, with a mutable Builder to assemble it and a
 * static PARSER to read it from the wire. Parsing runs PARSER into a fresh Builder, through
 * Builder.mergeFrom(CodedInputStream), then buildPartial; writeTo and getSerializedSize turn a
 * message back into bytes in field-number order. The Builder tracks presence in a five-bit mask,
 * and buildPartial0 remaps it into the message's four-bit mask, where name has no bit. String
 * fields hold either a String or a UTF-8 ByteString and convert lazily, caching whichever form was
 * last asked for. DEFAULT_INSTANCE is the shared empty message that builders start from and that
 * getters fall back to.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.AbstractMessage;
import com.fendarel.agent.shadow.protobuf.AbstractParser;
import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.CodedInputStream;
import com.fendarel.agent.shadow.protobuf.CodedOutputStream;
import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite;
import com.fendarel.agent.shadow.protobuf.GeneratedMessage;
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
 * Protobuf type {@code fendarel.protocol.ServerTelemetryPlayer}
 */
public final class ServerTelemetryPlayer extends
        GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:fendarel.protocol.ServerTelemetryPlayer)
        ServerTelemetryPlayerOrBuilder {
    private static final long serialVersionUID = 0L;
    static {
        // Runs once when the class loads and checks that the protobuf runtime on the classpath is
        // compatible with the one this class was written against, failing class initialisation if
        // it is not.
        RuntimeVersion.validateProtobufGencodeVersion(
                RuntimeVersion.RuntimeDomain.PUBLIC,
                /* major= */ 4,
                /* minor= */ 35,
                /* patch= */ 1,
                /* suffix= */ "",
                "ServerTelemetryPlayer");
    }
    /**
     * Fields keep their initializer defaults here; Builder.buildPartial0 then copies in only the
     * values the builder marked present.
     */
    private ServerTelemetryPlayer(GeneratedMessage.Builder<?> builder) {
        super(builder);
    }
    /**
     * Used only to create DEFAULT_INSTANCE, so the empty message has all three strings as "" and
     * no presence bits set.
     */
    private ServerTelemetryPlayer() {
        name_ = "";
        skinTextureHash_ = "";
        world_ = "";
    }

    /**
     * The static and instance forms return the same descriptor held by Signaling, so reflection on
     * the class and on any instance sees one schema.
     */
    public static final Descriptors.Descriptor
    getDescriptor() {
        return Signaling.internal_static_fendarel_protocol_ServerTelemetryPlayer_descriptor;
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return Signaling.internal_static_fendarel_protocol_ServerTelemetryPlayer_descriptor;
    }

    /**
     * Binds the reflective field accessors to this class and its Builder the first time they are
     * needed; later calls reuse the initialised table.
     */
    @Override
    protected FieldAccessorTable
    internalGetFieldAccessorTable() {
        return Signaling.internal_static_fendarel_protocol_ServerTelemetryPlayer_fieldAccessorTable
                .ensureFieldAccessorsInitialized(
                        ServerTelemetryPlayer.class, ServerTelemetryPlayer.Builder.class);
    }

    /**
     * Message-side presence bits: 0x1 uuid, 0x2 skin_texture_hash, 0x4 ping, 0x8 world. name has
     * no bit, because its presence is judged by being non-empty.
     */
    private int bitField0_;
    public static final int UUID_FIELD_NUMBER = 1;
    /**
     * Null when the field was never set; the getters below substitute Uuid.getDefaultInstance() so
     * callers never see null.
     */
    private Uuid uuid_;
    /**
     * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
     */
    @Override
    public boolean hasUuid() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
     */
    @Override
    public Uuid getUuid() {
        // Returns the default Uuid both when unset and when set to a default value, so only
        // hasUuid can tell those cases apart.
        return uuid_ == null ? Uuid.getDefaultInstance() : uuid_;
    }
    /**
     * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
     */
    @Override
    public UuidOrBuilder getUuidOrBuilder() {
        return uuid_ == null ? Uuid.getDefaultInstance() : uuid_;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    /**
     * Holds either a String or a ByteString. The field is volatile because getters replace it with
     * the converted form even on a built message, and that cached reference must be visible to
     * other threads reading the same message.
     */
    @SuppressWarnings("serial")
    private volatile Object name_ = "";
    /**
     * <code>string name = 2;</code>
     * @return The name.
     */
    @Override
    public String getName() {
        // On the first call after parsing, the field holds raw bytes; decoding them once and
        // storing the String makes later calls return without converting again.
        Object ref = name_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            name_ = s;
            return s;
        }
    }
    /**
     * <code>string name = 2;</code>
     * @return The bytes for name.
     */
    @Override
    public ByteString
    getNameBytes() {
        Object ref = name_;
        // The reverse of getName: encodes the cached String to UTF-8 once and keeps the
        // ByteString, so serialising the same message repeatedly does not re-encode.
        if (ref instanceof String s) {
            ByteString b = ByteString.copyFromUtf8(s);
            name_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int SKIN_TEXTURE_HASH_FIELD_NUMBER = 3;
    @SuppressWarnings("serial")
    private volatile Object skinTextureHash_ = "";
    /**
     * <code>optional string skin_texture_hash = 3;</code>
     * @return Whether the skinTextureHash field is set.
     */
    @Override
    public boolean hasSkinTextureHash() {
        // Checks bit 0x2 here, while the Builder keeps this field at 0x4; buildPartial0 translates
        // between the two layouts.
        return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <code>optional string skin_texture_hash = 3;</code>
     * @return The skinTextureHash.
     */
    @Override
    public String getSkinTextureHash() {
        Object ref = skinTextureHash_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            skinTextureHash_ = s;
            return s;
        }
    }
    /**
     * <code>optional string skin_texture_hash = 3;</code>
     * @return The bytes for skinTextureHash.
     */
    @Override
    public ByteString
    getSkinTextureHashBytes() {
        Object ref = skinTextureHash_;
        if (ref instanceof String s) {
            ByteString b = ByteString.copyFromUtf8(s);
            skinTextureHash_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    public static final int PING_FIELD_NUMBER = 4;
    /**
     * Reads as 0 when unset, so a caller must use hasPing to tell an explicit ping of 0 from no
     * ping at all.
     */
    private int ping_ = 0;
    /**
     * <code>optional int32 ping = 4;</code>
     * @return Whether the ping field is set.
     */
    @Override
    public boolean hasPing() {
        return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>optional int32 ping = 4;</code>
     * @return The ping.
     */
    @Override
    public int getPing() {
        return ping_;
    }

    public static final int WORLD_FIELD_NUMBER = 5;
    @SuppressWarnings("serial")
    private volatile Object world_ = "";
    /**
     * <code>optional string world = 5;</code>
     * @return Whether the world field is set.
     */
    @Override
    public boolean hasWorld() {
        // World is bit 0x8 in the message but 0x10 in the Builder.
        return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <code>optional string world = 5;</code>
     * @return The world.
     */
    @Override
    public String getWorld() {
        Object ref = world_;
        if (ref instanceof String) {
            return (String) ref;
        } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            world_ = s;
            return s;
        }
    }
    /**
     * <code>optional string world = 5;</code>
     * @return The bytes for world.
     */
    @Override
    public ByteString
    getWorldBytes() {
        Object ref = world_;
        if (ref instanceof String s) {
            ByteString b = ByteString.copyFromUtf8(s);
            world_ = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }
    /**
     * Tri-state cache: -1 means not yet computed, 1 means initialised, 0 means not. This type has
     * no required fields, so the check can only ever end at 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // No field can make this message uninitialised, so the first call records true and every
        // later call returns from the cache above.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output)
                        throws IOException {
        // Fields go out in ascending field-number order, each guarded by its presence test, so an
        // unset optional field writes nothing at all.
        if (((bitField0_ & 0x00000001) != 0)) {
            output.writeMessage(1, getUuid());
        }
        // name has no presence bit, so it is written only when non-empty; an explicitly set "" and
        // an unset name produce the same bytes.
        if (!isStringEmpty(name_)) {
            GeneratedMessage.writeString(output, 2, name_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            GeneratedMessage.writeString(output, 3, skinTextureHash_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            // Any int is written as int32; a negative ping is sign-extended and takes ten bytes as
            // a varint.
            output.writeInt32(4, ping_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            GeneratedMessage.writeString(output, 5, world_);
        }
        // Fields from the wire that this schema does not know are kept and written back after the
        // known ones, so a parse-and-write round trip preserves them.
        getUnknownFields().writeTo(output);
    }

    /**
     * Must mirror writeTo test for test and field for field; if the two disagree, length prefixes
     * computed from getSerializedSize would not match the bytes actually written.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (((bitField0_ & 0x00000001) != 0)) {
            size += CodedOutputStream.computeMessageSize(1, getUuid());
        }
        if (!isStringEmpty(name_)) {
            size += GeneratedMessage.computeStringSize(2, name_);
        }
        if (((bitField0_ & 0x00000002) != 0)) {
            size += GeneratedMessage.computeStringSize(3, skinTextureHash_);
        }
        if (((bitField0_ & 0x00000004) != 0)) {
            size += CodedOutputStream.computeInt32Size(4, ping_);
        }
        if (((bitField0_ & 0x00000008) != 0)) {
            size += GeneratedMessage.computeStringSize(5, world_);
        }
        return size;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize starts at -1 and is set on the first call, which is sound only because a
        // built message's fields do not change afterwards.
        int size = memoizedSize;
        if (size != -1) return size;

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
        // Any object that is not this type is passed to the superclass comparison rather than
        // rejected outright.
        if (!(obj instanceof ServerTelemetryPlayer other)) {
            return super.equals(obj);
        }

        // Optional fields must agree on presence before their values are compared, so an unset
        // ping and an explicit ping of 0 are not equal.
        if (hasUuid() != other.hasUuid()) return false;
        if (hasUuid()) {
            if (!getUuid()
                    .equals(other.getUuid())) return false;
        }
        // name is always compared by value, matching writeTo, where an empty and an unset name are
        // the same.
        if (!getName()
                .equals(other.getName())) return false;
        if (hasSkinTextureHash() != other.hasSkinTextureHash()) return false;
        if (hasSkinTextureHash()) {
            if (!getSkinTextureHash()
                    .equals(other.getSkinTextureHash())) return false;
        }
        if (hasPing() != other.hasPing()) return false;
        if (hasPing()) {
            if (getPing()
                    != other.getPing()) return false;
        }
        if (hasWorld() != other.hasWorld()) return false;
        if (hasWorld()) {
            if (!getWorld()
                    .equals(other.getWorld())) return false;
        }
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed; a hash that actually comes out as 0 is simply recomputed on
        // each call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        // Starts from the descriptor, then mixes in each present field's number and value with
        // separate primes. Only fields that equals compares are included, so equal messages get
        // equal hashes.
        hash = (19 * hash) + getDescriptor().hashCode();
        if (hasUuid()) {
            hash = (37 * hash) + UUID_FIELD_NUMBER;
            hash = (53 * hash) + getUuid().hashCode();
        }
        // Unlike the optional fields, name is always mixed in, as in equals.
        hash = (37 * hash) + NAME_FIELD_NUMBER;
        hash = (53 * hash) + getName().hashCode();
        if (hasSkinTextureHash()) {
            hash = (37 * hash) + SKIN_TEXTURE_HASH_FIELD_NUMBER;
            hash = (53 * hash) + getSkinTextureHash().hashCode();
        }
        if (hasPing()) {
            hash = (37 * hash) + PING_FIELD_NUMBER;
            hash = (53 * hash) + getPing();
        }
        if (hasWorld()) {
            hash = (37 * hash) + WORLD_FIELD_NUMBER;
            hash = (53 * hash) + getWorld().hashCode();
        }
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    /**
     * Each parseFrom overload passes its input to PARSER; the overloads that take a registry hand
     * it through for extension lookup.
     */
    public static ServerTelemetryPlayer parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ServerTelemetryPlayer parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ServerTelemetryPlayer parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ServerTelemetryPlayer parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ServerTelemetryPlayer parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static ServerTelemetryPlayer parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The stream overloads go through parseWithIOException so that a plain I/O failure reaches the
     * caller as IOException rather than as a protobuf parse error.
     */
    public static ServerTelemetryPlayer parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }
    public static ServerTelemetryPlayer parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can be
     * read one after another from a single stream.
     */
    public static ServerTelemetryPlayer parseDelimitedFrom(InputStream input)
            throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
    }

    public static ServerTelemetryPlayer parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static ServerTelemetryPlayer parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input);
    }
    public static ServerTelemetryPlayer parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
        // newBuilder and toBuilder on the default instance give an empty Builder without running a
        // merge.
        return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(ServerTelemetryPlayer prototype) {
        // Starts empty and merges the prototype's present fields, so the new builder is an
        // independent copy the caller can change.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
        // A non-default message is copied into the new builder through mergeFrom, so later changes
        // to the builder never reach this message.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            AbstractMessage.BuilderParent parent) {
        // A builder created with a parent calls back through it on changes, which lets an
        // enclosing message's builder see edits to this nested one.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code fendarel.protocol.ServerTelemetryPlayer}
     */
    public static final class Builder extends
            GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:fendarel.protocol.ServerTelemetryPlayer)
            ServerTelemetryPlayerOrBuilder {
        public static final Descriptors.Descriptor
        getDescriptor() {
            return Signaling.internal_static_fendarel_protocol_ServerTelemetryPlayer_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Signaling.internal_static_fendarel_protocol_ServerTelemetryPlayer_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            ServerTelemetryPlayer.class, Builder.class);
        }

        // Construct using com.fendarel.agent.proto.ServerTelemetryPlayer.newBuilder()
        private Builder() {
            // Builds values in mutable fields under its own five-bit presence mask and hands them
            // to a new message in buildPartial.
            maybeForceBuilderInitialization();
        }

        private Builder(
                AbstractMessage.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }
        /**
         * When the runtime's alwaysUseFieldBuilders flag is on, the Uuid field builder is created
         * up front instead of on first nested access.
         */
        private void maybeForceBuilderInitialization() {
            if (alwaysUseFieldBuilders) {
                internalGetUuidFieldBuilder();
            }
        }
        @Override
        public Builder clear() {
            // Resets every field and presence bit to the empty state; the Uuid field builder is
            // disposed and dropped so it no longer reports to this builder.
            super.clear();
            bitField0_ = 0;
            uuid_ = null;
            if (uuidBuilder_ != null) {
                uuidBuilder_.dispose();
                uuidBuilder_ = null;
            }
            name_ = "";
            skinTextureHash_ = "";
            ping_ = 0;
            world_ = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor
        getDescriptorForType() {
            return Signaling.internal_static_fendarel_protocol_ServerTelemetryPlayer_descriptor;
        }

        @Override
        public ServerTelemetryPlayer getDefaultInstanceForType() {
            return ServerTelemetryPlayer.getDefaultInstance();
        }

        @Override
        public ServerTelemetryPlayer build() {
            // Because isInitialized on this message always returns true, the exception branch is
            // never taken here and build behaves like buildPartial.
            ServerTelemetryPlayer result = buildPartial();
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ServerTelemetryPlayer buildPartial() {
            // When no presence bit is set, the copy step is skipped and the new message keeps its
            // initializer defaults. onBuilt lets the runtime know the builder's contents were
            // handed off.
            ServerTelemetryPlayer result = new ServerTelemetryPlayer(this);
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Remaps builder bits to message bits: uuid stays 0x1, name (0x2) gets no bit, skin
         * 0x4→0x2, ping 0x8→0x4, world 0x10→0x8. For example, builder bits 0x15 (uuid, skin,
         * world) become message bits 0x1|0x2|0x8 = 0xB.
         */
        private void buildPartial0(ServerTelemetryPlayer result) {
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                // If a field builder exists, it holds the current Uuid and uuid_ is null, so the
                // value must be built from it.
                result.uuid_ = uuidBuilder_ == null
                        ? uuid_
                        : uuidBuilder_.build();
                to_bitField0_ |= 0x00000001;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                // The name value is copied, but no bit is carried over, because the message judges
                // name's presence by whether it is empty.
                result.name_ = name_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.skinTextureHash_ = skinTextureHash_;
                to_bitField0_ |= 0x00000002;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.ping_ = ping_;
                to_bitField0_ |= 0x00000004;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.world_ = world_;
                to_bitField0_ |= 0x00000008;
            }
            // ORed rather than assigned, so any bits already on the result are kept.
            result.bitField0_ |= to_bitField0_;
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Merges a message of this type field by field; any other message type goes through
            // the superclass's reflective merge.
            if (other instanceof ServerTelemetryPlayer) {
                return mergeFrom((ServerTelemetryPlayer)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(ServerTelemetryPlayer other) {
            // Merging the empty default message changes nothing, so it returns at once and skips
            // the onChanged call.
            if (other == ServerTelemetryPlayer.getDefaultInstance()) return this;
            if (other.hasUuid()) {
                mergeUuid(other.getUuid());
            }
            // A non-empty name replaces the current one; an empty name in other leaves this
            // builder's name as it is.
            if (!other.getName().isEmpty()) {
                // Copies the raw field, String or ByteString, without converting it; the set
                // methods' own checks are bypassed because other already holds a valid value.
                name_ = other.name_;
                bitField0_ |= 0x00000002;
                onChanged();
            }
            if (other.hasSkinTextureHash()) {
                skinTextureHash_ = other.skinTextureHash_;
                bitField0_ |= 0x00000004;
                onChanged();
            }
            if (other.hasPing()) {
                // Goes through setPing, which sets the value, the presence bit and the change
                // notice in one step.
                setPing(other.getPing());
            }
            if (other.hasWorld()) {
                world_ = other.world_;
                bitField0_ |= 0x00000010;
                onChanged();
            }
            // Unknown fields from other are combined with this builder's, so none are lost in the
            // merge.
            this.mergeUnknownFields(other.getUnknownFields());
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            // No field of this type is required, so a builder is always ready to build.
            return true;
        }

        @Override
        public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            // The registry is checked before any input is read, so a null registry fails even on
            // empty input.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // Each tag is the field number shifted left three bits, ORed with the wire
                    // type: 10 = 1<<3|2 and 18, 26, 42 are length-delimited fields 1, 2, 3 and 5,
                    // while 32 = 4<<3|0 is varint field 4. A tag of 0 marks the end of input.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Reads into the nested Uuid builder, so when field 1 appears more than
                        // once, each occurrence is merged into the previous one rather than
                        // replacing it.
                        case 10: {
                            input.readMessage(
                                    internalGetUuidFieldBuilder().getBuilder(),
                                    extensionRegistry);
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 10
                        case 18: {
                            // Each later occurrence of a string field replaces the earlier one.
                            // Bytes that are not valid UTF-8 are rejected with
                            // InvalidProtocolBufferException.
                            name_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 18
                        case 26: {
                            skinTextureHash_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 26
                        case 32: {
                            // Stored under builder bit 0x8, which buildPartial0 maps to message
                            // bit 0x4.
                            ping_ = input.readInt32();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        case 42: {
                            world_ = input.readStringRequireUtf8();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 42
                        default: {
                            // Unrecognised tags are kept as unknown fields. A false return means
                            // an end-group tag was reached, which ends this message's portion of
                            // the input.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (InvalidProtocolBufferException e) {
                // When the parse error only wraps an I/O failure, the underlying IOException is
                // thrown instead.
                throw e.unwrapIOException();
            } finally {
                // Runs even when parsing fails, so a parent builder learns of the fields that were
                // read before the error.
                onChanged();
            } // finally
            return this;
        }
        /**
         * Builder-side presence bits: 0x1 uuid, 0x2 name, 0x4 skin_texture_hash, 0x8 ping, 0x10
         * world. Unlike the message, name has a bit here.
         */
        private int bitField0_;

        private Uuid uuid_;
        /**
         * Created on demand. Once it exists it owns the Uuid value and uuid_ is kept null, so
         * every accessor checks this field first.
         */
        private SingleFieldBuilder<
                Uuid, Uuid.Builder, UuidOrBuilder> uuidBuilder_;
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        @Override
        public boolean hasUuid() {
            return ((bitField0_ & 0x00000001) != 0);
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        @Override
        public Uuid getUuid() {
            // Reads from whichever of uuid_ and uuidBuilder_ currently owns the value, falling
            // back to the default Uuid when neither holds one.
            if (uuidBuilder_ == null) {
                return uuid_ == null ? Uuid.getDefaultInstance() : uuid_;
            } else {
                return uuidBuilder_.getMessage();
            }
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        public Builder setUuid(Uuid value) {
            // Rejects null on the plain path; otherwise it replaces the field builder's message.
            // Both paths mark uuid present.
            if (uuidBuilder_ == null) {
                if (value == null) {
                    throw new NullPointerException();
                }
                uuid_ = value;
            } else {
                uuidBuilder_.setMessage(value);
            }
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        public Builder setUuid(
                Uuid.Builder builderForValue) {
            // The passed builder is built immediately, so changes made to it afterwards do not
            // reach this field.
            if (uuidBuilder_ == null) {
                uuid_ = builderForValue.build();
            } else {
                uuidBuilder_.setMessage(builderForValue.build());
            }
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        public Builder mergeUuid(Uuid value) {
            // With no field builder, an explicitly present non-default Uuid is merged field by
            // field through getUuidBuilder, which moves the value into a new field builder.
            // Otherwise the incoming value simply replaces uuid_. An existing field builder merges
            // the value into itself.
            if (uuidBuilder_ == null) {
                if (((bitField0_ & 0x00000001) != 0) &&
                        uuid_ != null &&
                        uuid_ != Uuid.getDefaultInstance()) {
                    getUuidBuilder().mergeFrom(value);
                } else {
                    uuid_ = value;
                }
            } else {
                uuidBuilder_.mergeFrom(value);
            }
            // On the replace path uuid_ is non-null, so presence is set here; getUuidBuilder has
            // already set it on the merge path.
            if (uuid_ != null) {
                bitField0_ |= 0x00000001;
                onChanged();
            }
            return this;
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        public Builder clearUuid() {
            // Drops both storage forms and the presence bit, so getUuid falls back to the default
            // Uuid.
            bitField0_ = (bitField0_ & ~0x00000001);
            uuid_ = null;
            if (uuidBuilder_ != null) {
                uuidBuilder_.dispose();
                uuidBuilder_ = null;
            }
            onChanged();
            return this;
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        public Uuid.Builder getUuidBuilder() {
            // Marks uuid present even if the caller only reads from the returned builder, so a
            // later build includes the field.
            bitField0_ |= 0x00000001;
            onChanged();
            return internalGetUuidFieldBuilder().getBuilder();
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        @Override
        public UuidOrBuilder getUuidOrBuilder() {
            // Returns the live field builder's view when one exists, so callers see edits made
            // through getUuidBuilder.
            if (uuidBuilder_ != null) {
                return uuidBuilder_.getMessageOrBuilder();
            } else {
                return uuid_ == null ?
                        Uuid.getDefaultInstance() : uuid_;
            }
        }
        /**
         * <code>optional .fendarel.protocol.Uuid uuid = 1;</code>
         */
        private SingleFieldBuilder<
                Uuid, Uuid.Builder, UuidOrBuilder>
        internalGetUuidFieldBuilder() {
            // Hands the current value to a new SingleFieldBuilder tied to this builder as parent,
            // then nulls uuid_ so that the field builder alone owns the value.
            if (uuidBuilder_ == null) {
                uuidBuilder_ = new SingleFieldBuilder<>(
                        getUuid(),
                        getParentForChildren(),
                        isClean());
                uuid_ = null;
            }
            return uuidBuilder_;
        }

        /**
         * Holds a String or a ByteString, like the message's field, and converts lazily in the
         * getters below.
         */
        private Object name_ = "";
        /**
         * <code>string name = 2;</code>
         * @return The name.
         */
        @Override
        public String getName() {
            Object ref = name_;
            // Same caching as the message getter: bytes decoded once are replaced by the resulting
            // String.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                name_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>string name = 2;</code>
         * @return The bytes for name.
         */
        @Override
        public ByteString
        getNameBytes() {
            Object ref = name_;
            if (ref instanceof String s) {
                ByteString b = ByteString.copyFromUtf8(s);
                name_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>string name = 2;</code>
         * @param value The name to set.
         * @return This builder for chaining.
         */
        public Builder setName(
                String value) {
            // Null is refused; clearName is the way to reset the value.
            if (value == null) { throw new NullPointerException(); }
            name_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>string name = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearName() {
            // Resets to the default instance's name, which is "", and clears bit 0x2.
            name_ = getDefaultInstance().getName();
            bitField0_ = (bitField0_ & ~0x00000002);
            onChanged();
            return this;
        }
        /**
         * <code>string name = 2;</code>
         * @param value The bytes for name to set.
         * @return This builder for chaining.
         */
        public Builder setNameBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Rejects bytes that are not valid UTF-8 before storing them, so later decoding to a
            // String cannot lose data.
            checkByteStringIsUtf8(value);
            name_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }

        private Object skinTextureHash_ = "";
        /**
         * <code>optional string skin_texture_hash = 3;</code>
         * @return Whether the skinTextureHash field is set.
         */
        @Override
        public boolean hasSkinTextureHash() {
            // Bit 0x4 here; buildPartial0 moves it to 0x2 in the message.
            return ((bitField0_ & 0x00000004) != 0);
        }
        /**
         * <code>optional string skin_texture_hash = 3;</code>
         * @return The skinTextureHash.
         */
        @Override
        public String getSkinTextureHash() {
            Object ref = skinTextureHash_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                skinTextureHash_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>optional string skin_texture_hash = 3;</code>
         * @return The bytes for skinTextureHash.
         */
        @Override
        public ByteString
        getSkinTextureHashBytes() {
            Object ref = skinTextureHash_;
            if (ref instanceof String s) {
                ByteString b = ByteString.copyFromUtf8(s);
                skinTextureHash_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>optional string skin_texture_hash = 3;</code>
         * @param value The skinTextureHash to set.
         * @return This builder for chaining.
         */
        public Builder setSkinTextureHash(
                String value) {
            if (value == null) { throw new NullPointerException(); }
            // Setting "" still marks the field present, so unlike name, an explicitly empty hash
            // is written to the wire.
            skinTextureHash_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>optional string skin_texture_hash = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearSkinTextureHash() {
            // Resets to the default instance's value, "", and clears the presence bit, so the
            // field is omitted from the output.
            skinTextureHash_ = getDefaultInstance().getSkinTextureHash();
            bitField0_ = (bitField0_ & ~0x00000004);
            onChanged();
            return this;
        }
        /**
         * <code>optional string skin_texture_hash = 3;</code>
         * @param value The bytes for skinTextureHash to set.
         * @return This builder for chaining.
         */
        public Builder setSkinTextureHashBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Same UTF-8 check as setNameBytes.
            checkByteStringIsUtf8(value);
            skinTextureHash_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }

        /**
         * Defaults to 0; bit 0x8 records whether a value was set explicitly.
         */
        private int ping_;
        /**
         * <code>optional int32 ping = 4;</code>
         * @return Whether the ping field is set.
         */
        @Override
        public boolean hasPing() {
            return ((bitField0_ & 0x00000008) != 0);
        }
        /**
         * <code>optional int32 ping = 4;</code>
         * @return The ping.
         */
        @Override
        public int getPing() {
            return ping_;
        }
        /**
         * <code>optional int32 ping = 4;</code>
         * @param value The ping to set.
         * @return This builder for chaining.
         */
        public Builder setPing(int value) {

            // Any int is accepted, including 0 and negatives; 0 still counts as present.
            ping_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <code>optional int32 ping = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearPing() {
            // Clears the presence bit and resets the value to 0, so a built message reports
            // hasPing false.
            bitField0_ = (bitField0_ & ~0x00000008);
            ping_ = 0;
            onChanged();
            return this;
        }

        private Object world_ = "";
        /**
         * <code>optional string world = 5;</code>
         * @return Whether the world field is set.
         */
        @Override
        public boolean hasWorld() {
            // Bit 0x10 here maps to 0x8 in the message.
            return ((bitField0_ & 0x00000010) != 0);
        }
        /**
         * <code>optional string world = 5;</code>
         * @return The world.
         */
        @Override
        public String getWorld() {
            Object ref = world_;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                world_ = s;
                return s;
            } else {
                return (String) ref;
            }
        }
        /**
         * <code>optional string world = 5;</code>
         * @return The bytes for world.
         */
        @Override
        public ByteString
        getWorldBytes() {
            Object ref = world_;
            if (ref instanceof String s) {
                ByteString b = ByteString.copyFromUtf8(s);
                world_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }
        /**
         * <code>optional string world = 5;</code>
         * @param value The world to set.
         * @return This builder for chaining.
         */
        public Builder setWorld(
                String value) {
            // Null is refused; an empty string is accepted and marks world present.
            if (value == null) { throw new NullPointerException(); }
            world_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        /**
         * <code>optional string world = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearWorld() {
            // Resets to the default instance's "" and clears bit 0x10.
            world_ = getDefaultInstance().getWorld();
            bitField0_ = (bitField0_ & ~0x00000010);
            onChanged();
            return this;
        }
        /**
         * <code>optional string world = 5;</code>
         * @param value The bytes for world to set.
         * @return This builder for chaining.
         */
        public Builder setWorldBytes(
                ByteString value) {
            if (value == null) { throw new NullPointerException(); }
            // Same UTF-8 check as the other byte setters.
            checkByteStringIsUtf8(value);
            world_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:fendarel.protocol.ServerTelemetryPlayer)
    }

    // @@protoc_insertion_point(class_scope:fendarel.protocol.ServerTelemetryPlayer)
    private static final ServerTelemetryPlayer DEFAULT_INSTANCE;
    static {
        // Built through the no-argument constructor, so it has empty strings and no presence bits.
        // toBuilder relies on this exact instance by identity.
        DEFAULT_INSTANCE = new ServerTelemetryPlayer();
    }

    /**
     * Returns the same shared instance each time; builders start from it and mergeFrom skips it by
     * identity.
     */
    public static ServerTelemetryPlayer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses by filling a fresh Builder and building without an initialization check. This type
     * has no required fields, so the result is complete whenever the input ends cleanly.
     */
    private static final Parser<ServerTelemetryPlayer>
            PARSER = new AbstractParser<>() {
        @Override
        public ServerTelemetryPlayer parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // Attaches whatever was read before the error, so a caller can inspect the partial
                // message from the exception.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (UninitializedMessageException e) {
                // Converts a missing-field failure into the same parse exception type, with the
                // partial message attached.
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (IOException e) {
                // Any other I/O failure is wrapped as a parse exception carrying the partial
                // message.
                throw new InvalidProtocolBufferException(e)
                        .setUnfinishedMessage(builder.buildPartial());
            }
            return builder.buildPartial();
        }
    };

    /**
     * Returns the shared stateless parser; each parse creates its own Builder, so concurrent calls
     * share no parse state.
     */
    public static Parser<ServerTelemetryPlayer> parser() {
        return PARSER;
    }

    @Override
    public Parser<ServerTelemetryPlayer> getParserForType() {
        return PARSER;
    }

    @Override
    public ServerTelemetryPlayer getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
