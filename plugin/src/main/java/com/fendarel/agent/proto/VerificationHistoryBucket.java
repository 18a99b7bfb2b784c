/*
 * Holds one record of six numbers, a start time in milliseconds and five int32 counts, and
 * converts it to and from the protocol buffers wire format. Callers fill the nested Builder, whose
 * setters mark each field in a bit mask so that buildPartial copies only the fields that were
 * touched. Parsing goes through the shared PARSER, which feeds a fresh Builder's stream-reading
 * mergeFrom. Serialization writes only nonzero fields, so a zero count and an absent count look
 * the same on the wire. getSerializedSize and hashCode cache their results, which holds because
 * the fields are only assigned while a Builder builds the message.
 */
package com.fendarel.agent.proto;

/**
 * Protobuf type {@code fendarel.protocol.VerificationHistoryBucket}
 */
public final class VerificationHistoryBucket extends
        com.fendarel.agent.shadow.protobuf.GeneratedMessage implements
        // @@protoc_insertion_point(message_implements:fendarel.protocol.VerificationHistoryBucket)
        VerificationHistoryBucketOrBuilder {
    private static final long serialVersionUID = 0L;

    // Use VerificationHistoryBucket.newBuilder() to construct.
    private VerificationHistoryBucket(com.fendarel.agent.shadow.protobuf.GeneratedMessage.Builder<?> builder) {
        // The six field values are not set here; Builder.buildPartial0 assigns them after
        // construction, so each one stays at its zero default unless the builder's bit mask marks
        // it.
        super(builder);
    }

    /**
     * In the shown code this constructor is called only to create DEFAULT_INSTANCE, the all-zero
     * message that newBuilder and getDefaultInstance hand out.
     */
    private VerificationHistoryBucket() {
        
    }

    public static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor getDescriptor() {
        // The descriptor is a single static object owned by OperationalHistory, so every instance
        // and the Builder report the same message type.
        return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor;
    }

    @Override
    public com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor getDescriptorForType() {
        return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        // The accessor table binds the reflective getters and setters to this class and its
        // Builder on first use, and later calls reuse that binding.
        return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_VerificationHistoryBucket_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
                  com.fendarel.agent.proto.VerificationHistoryBucket.class, com.fendarel.agent.proto.VerificationHistoryBucket.Builder.class);
    }

    /**
     * Each field number serves two purposes: it is shifted into the wire tag (number times 8 for
     * varint fields, giving tags 8 through 48), and it is mixed into hashCode.
     */
    public static final int BUCKET_START_MS_FIELD_NUMBER = 1;
    /**
     * Every field defaults to zero, which is also the value writeTo leaves out and mergeFrom
     * skips.
     */
    private long bucketStartMs_ = 0L;
    /**
     * <code>int64 bucket_start_ms = 1;</code>
     * @return The bucketStartMs.
     */
    @Override
    public long getBucketStartMs() {
        return bucketStartMs_;
    }

    public static final int CREATED_FIELD_NUMBER = 2;
    private int created_ = 0;
    /**
     * <code>int32 created = 2;</code>
     * @return The created.
     */
    @Override
    public int getCreated() {
        return created_;
    }

    public static final int ACCEPTED_FIELD_NUMBER = 3;
    private int accepted_ = 0;
    /**
     * <code>int32 accepted = 3;</code>
     * @return The accepted.
     */
    @Override
    public int getAccepted() {
        return accepted_;
    }

    public static final int REJECTED_FIELD_NUMBER = 4;
    private int rejected_ = 0;
    /**
     * <code>int32 rejected = 4;</code>
     * @return The rejected.
     */
    @Override
    public int getRejected() {
        return rejected_;
    }

    public static final int CANCELLED_FIELD_NUMBER = 5;
    private int cancelled_ = 0;
    /**
     * <code>int32 cancelled = 5;</code>
     * @return The cancelled.
     */
    @Override
    public int getCancelled() {
        return cancelled_;
    }

    public static final int RISKY_FIELD_NUMBER = 6;
    private int risky_ = 0;
    /**
     * <code>int32 risky = 6;</code>
     * @return The risky.
     */
    @Override
    public int getRisky() {
        return risky_;
    }

    /**
     * The value -1 means not yet checked, 1 means initialized and 0 means not. With no required
     * fields, the check below always settles on 1.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // Caching 1 lets later calls return after a single byte comparison.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(com.fendarel.agent.shadow.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
        // Fields go out in field-number order, and each one is written only when it is nonzero;
        // for example, a bucket with only rejected = 3 writes just the two bytes for field 4.
        if (bucketStartMs_ != 0L) {
            output.writeInt64(1, bucketStartMs_);
        }
        if (created_ != 0) {
            output.writeInt32(2, created_);
        }
        if (accepted_ != 0) {
            output.writeInt32(3, accepted_);
        }
        if (rejected_ != 0) {
            output.writeInt32(4, rejected_);
        }
        if (cancelled_ != 0) {
            output.writeInt32(5, cancelled_);
        }
        if (risky_ != 0) {
            output.writeInt32(6, risky_);
        }
        // Unknown fields kept from an earlier parse are written last, so a message can pass
        // through this code and keep data it does not understand.
        getUnknownFields().writeTo(output);
    }

    /**
     * The conditions here must stay identical to those in writeTo; otherwise the reported size
     * would not match the bytes written, and delimited output would carry a wrong length prefix.
     * For example, created = 1 takes 2 bytes (1 tag byte plus 1 varint byte), created = 300 takes
     * 3, and a negative int32 takes 11, because its varint is sign-extended to 10 bytes.
     */
    private int computeSerializedSize_0() {
        int size = 0;
        if (bucketStartMs_ != 0L) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
                    .computeInt64Size(1, bucketStartMs_);
        }
        if (created_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
                    .computeInt32Size(2, created_);
        }
        if (accepted_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
                    .computeInt32Size(3, accepted_);
        }
        if (rejected_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
                    .computeInt32Size(4, rejected_);
        }
        if (cancelled_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
                    .computeInt32Size(5, cancelled_);
        }
        if (risky_ != 0) {
            size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
                    .computeInt32Size(6, risky_);
        }
        return size;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize holds -1 until the first call, and after that the cached total is returned
        // without walking the fields again.
        int size = memoizedSize;
        if (size != -1) return size;

        size = 0;
        size += computeSerializedSize_0();
        // Unknown fields count toward the size because writeTo emits them.
        size += getUnknownFields().getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof com.fendarel.agent.proto.VerificationHistoryBucket)) {
            // Objects of any other type go to the base class comparison instead of returning false
            // at once.
            return super.equals(obj);
        }
        com.fendarel.agent.proto.VerificationHistoryBucket other = (com.fendarel.agent.proto.VerificationHistoryBucket) obj;

        // The comparison is field by field, unknown fields included, so two buckets with equal
        // counts but different unknown data are not equal.
        if (getBucketStartMs()
                != other.getBucketStartMs()) return false;
        if (getCreated()
                != other.getCreated()) return false;
        if (getAccepted()
                != other.getAccepted()) return false;
        if (getRejected()
                != other.getRejected()) return false;
        if (getCancelled()
                != other.getCancelled()) return false;
        if (getRisky()
                != other.getRisky()) return false;
        if (!getUnknownFields().equals(other.getUnknownFields())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A cached value of 0 is treated as not yet computed, so a hash that really comes out as 0
        // is recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        // Mixing in each field number before its value keeps equal values in different fields from
        // hashing alike. For example, created = 1 and accepted = 1 differ because 2 and 3 are
        // mixed in first. hashLong folds the 64-bit start time into an int.
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        hash = (37 * hash) + BUCKET_START_MS_FIELD_NUMBER;
        hash = (53 * hash) + com.fendarel.agent.shadow.protobuf.Internal.hashLong(
                getBucketStartMs());
        hash = (37 * hash) + CREATED_FIELD_NUMBER;
        hash = (53 * hash) + getCreated();
        hash = (37 * hash) + ACCEPTED_FIELD_NUMBER;
        hash = (53 * hash) + getAccepted();
        hash = (37 * hash) + REJECTED_FIELD_NUMBER;
        hash = (53 * hash) + getRejected();
        hash = (37 * hash) + CANCELLED_FIELD_NUMBER;
        hash = (53 * hash) + getCancelled();
        hash = (37 * hash) + RISKY_FIELD_NUMBER;
        hash = (53 * hash) + getRisky();
        hash = (29 * hash) + getUnknownFields().hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            java.nio.ByteBuffer data)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        // Each byte-based overload hands straight to PARSER and throws
        // InvalidProtocolBufferException on malformed input.
        return PARSER.parseFrom(data);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            java.nio.ByteBuffer data,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            com.fendarel.agent.shadow.protobuf.ByteString data)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            com.fendarel.agent.shadow.protobuf.ByteString data,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(byte[] data)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            byte[] data,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The stream overloads go through parseWithIOException, so a failure while reading the
        // stream reaches the caller as a plain IOException rather than a parse error.
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            java.io.InputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static com.fendarel.agent.proto.VerificationHistoryBucket parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        // The delimited form first reads a varint length and then parses exactly that many bytes,
        // so several buckets can follow one another on one stream.
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input);
    }

    public static com.fendarel.agent.proto.VerificationHistoryBucket parseDelimitedFrom(
            java.io.InputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            com.fendarel.agent.shadow.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input);
    }
    public static com.fendarel.agent.proto.VerificationHistoryBucket parseFrom(
            com.fendarel.agent.shadow.protobuf.CodedInputStream input,
            com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.fendarel.agent.shadow.protobuf.GeneratedMessage
                .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }
    public static Builder newBuilder() {
        // The default instance's toBuilder returns an empty Builder, so a new builder starts with
        // all fields zero and no bits set.
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static Builder newBuilder(com.fendarel.agent.proto.VerificationHistoryBucket prototype) {
        // mergeFrom copies only the prototype's nonzero fields, which on an empty builder gives a
        // message equal to the prototype.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    @Override
    public Builder toBuilder() {
        // Merging from the default instance would add nothing, so an empty Builder is returned
        // directly in that case.
        return this == DEFAULT_INSTANCE
                ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
            BuilderParent parent) {
        // The parent is passed to the base builder so that changes here can be reported to an
        // enclosing builder.
        Builder builder = new Builder(parent);
        return builder;
    }
    /**
     * Protobuf type {@code fendarel.protocol.VerificationHistoryBucket}
     */
    public static final class Builder extends
            com.fendarel.agent.shadow.protobuf.GeneratedMessage.Builder<Builder> implements
            // @@protoc_insertion_point(builder_implements:fendarel.protocol.VerificationHistoryBucket)
            com.fendarel.agent.proto.VerificationHistoryBucketOrBuilder {
        public static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
                getDescriptor() {
            return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor;
        }

        @Override
        protected FieldAccessorTable
            internalGetFieldAccessorTable() {
            return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_VerificationHistoryBucket_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            com.fendarel.agent.proto.VerificationHistoryBucket.class, com.fendarel.agent.proto.VerificationHistoryBucket.Builder.class);
        }

        // Construct using com.fendarel.agent.proto.VerificationHistoryBucket.newBuilder()
        private Builder() {

        }

        private Builder(
                BuilderParent parent) {
            super(parent);

        }
        @Override
        public Builder clear() {
            super.clear();
            // Resetting the mask means a buildPartial right after clear copies nothing and returns
            // an all-zero message.
            bitField0_ = 0;
            bucketStartMs_ = 0L;
            created_ = 0;
            accepted_ = 0;
            rejected_ = 0;
            cancelled_ = 0;
            risky_ = 0;
            return this;
        }

        @Override
        public com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
                getDescriptorForType() {
            return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor;
        }

        @Override
        public com.fendarel.agent.proto.VerificationHistoryBucket getDefaultInstanceForType() {
            return com.fendarel.agent.proto.VerificationHistoryBucket.getDefaultInstance();
        }

        @Override
        public com.fendarel.agent.proto.VerificationHistoryBucket build() {
            com.fendarel.agent.proto.VerificationHistoryBucket result = buildPartial();
            // Both isInitialized checks always return true for this type, so build does not throw
            // here and gives the same result as buildPartial.
            if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public com.fendarel.agent.proto.VerificationHistoryBucket buildPartial() {
            com.fendarel.agent.proto.VerificationHistoryBucket result = new com.fendarel.agent.proto.VerificationHistoryBucket(this);
            // When no field was set, the copy step is skipped and the new message keeps its zero
            // defaults.
            if (bitField0_ != 0) { buildPartial0(result); }
            onBuilt();
            return result;
        }

        /**
         * Bit 0x01 is bucketStartMs, 0x02 created, 0x04 accepted, 0x08 rejected, 0x10 cancelled
         * and 0x20 risky. For example, setCreated(5) then setRisky(2) leaves bitField0_ = 0x22, so
         * only created and risky are copied.
         */
        private void buildPartial0(com.fendarel.agent.proto.VerificationHistoryBucket result) {
            // A local copy of the mask is read once, and the six tests below use it.
            int from_bitField0_ = bitField0_;
            if (((from_bitField0_ & 0x00000001) != 0)) {
                result.bucketStartMs_ = bucketStartMs_;
            }
            if (((from_bitField0_ & 0x00000002) != 0)) {
                result.created_ = created_;
            }
            if (((from_bitField0_ & 0x00000004) != 0)) {
                result.accepted_ = accepted_;
            }
            if (((from_bitField0_ & 0x00000008) != 0)) {
                result.rejected_ = rejected_;
            }
            if (((from_bitField0_ & 0x00000010) != 0)) {
                result.cancelled_ = cancelled_;
            }
            if (((from_bitField0_ & 0x00000020) != 0)) {
                result.risky_ = risky_;
            }
        }

        @Override
        public Builder mergeFrom(com.fendarel.agent.shadow.protobuf.Message other) {
            // Messages of another type go through the base class's descriptor-driven merge;
            // same-type messages use the direct field copy below.
            if (other instanceof com.fendarel.agent.proto.VerificationHistoryBucket) {
                return mergeFrom((com.fendarel.agent.proto.VerificationHistoryBucket)other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        public Builder mergeFrom(com.fendarel.agent.proto.VerificationHistoryBucket other) {
            // The default instance is all zero, so merging it would change nothing and returns
            // early.
            if (other == com.fendarel.agent.proto.VerificationHistoryBucket.getDefaultInstance()) return this;
            // Zero values are skipped, so a merge can never reset a field to zero. For example, a
            // builder holding created = 7 merged with a message holding created = 0 keeps 7.
            if (other.getBucketStartMs() != 0L) {
                setBucketStartMs(other.getBucketStartMs());
            }
            if (other.getCreated() != 0) {
                setCreated(other.getCreated());
            }
            if (other.getAccepted() != 0) {
                setAccepted(other.getAccepted());
            }
            if (other.getRejected() != 0) {
                setRejected(other.getRejected());
            }
            if (other.getCancelled() != 0) {
                setCancelled(other.getCancelled());
            }
            if (other.getRisky() != 0) {
                setRisky(other.getRisky());
            }
            // Unknown fields from the other message are combined with this builder's own unknown
            // fields, not substituted for them.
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
                com.fendarel.agent.shadow.protobuf.CodedInputStream input,
                com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
                throws java.io.IOException {
            // A null registry is rejected before anything is read, so the builder is left
            // unchanged in that case.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            try {
                boolean done = false;
                while (!done) {
                    // readTag returns 0 at the end of input, which ends the loop. Any tag outside
                    // 8 to 48, including a known field number sent with another wire type (for
                    // example tag 10 for field 1), falls to the default branch and is kept as
                    // unknown data.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        case 8: {
                            // If a field appears more than once in the input, the last value read
                            // wins.
                            bucketStartMs_ = input.readInt64();
                            bitField0_ |= 0x00000001;
                            break;
                        } // case 8
                        case 16: {
                            created_ = input.readInt32();
                            bitField0_ |= 0x00000002;
                            break;
                        } // case 16
                        case 24: {
                            accepted_ = input.readInt32();
                            bitField0_ |= 0x00000004;
                            break;
                        } // case 24
                        case 32: {
                            rejected_ = input.readInt32();
                            bitField0_ |= 0x00000008;
                            break;
                        } // case 32
                        case 40: {
                            cancelled_ = input.readInt32();
                            bitField0_ |= 0x00000010;
                            break;
                        } // case 40
                        case 48: {
                            risky_ = input.readInt32();
                            bitField0_ |= 0x00000020;
                            break;
                        } // case 48
                        default: {
                            // parseUnknownField returns false only on an end-group tag, and that
                            // ends this message's parse.
                            if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                                done = true; // was an endgroup tag
                            }
                            break;
                        } // default:
                    } // switch (tag)
                } // while (!done)
            } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
                // When the parse error came from a failure in the underlying stream, that
                // IOException is rethrown in its place.
                throw e.unwrapIOException();
            } finally {
                // onChanged runs in the finally block, so an enclosing builder is notified even
                // when parsing stops partway and some fields were already filled in.
                onChanged();
            } // finally
            return this;
        }
        /**
         * One bit per field records whether a setter or a parse touched it; buildPartial0 reads
         * these bits, using the layout described there.
         */
        private int bitField0_;

        private long bucketStartMs_ ;
        /**
         * <code>int64 bucket_start_ms = 1;</code>
         * @return The bucketStartMs.
         */
        @Override
        public long getBucketStartMs() {
            return bucketStartMs_;
        }
        /**
         * <code>int64 bucket_start_ms = 1;</code>
         * @param value The bucketStartMs to set.
         * @return This builder for chaining.
         */
        public Builder setBucketStartMs(long value) {

            // Setting the bit even for a value of 0 makes buildPartial copy that 0 explicitly; the
            // result is the same as leaving the field untouched.
            bucketStartMs_ = value;
            bitField0_ |= 0x00000001;
            onChanged();
            return this;
        }
        /**
         * <code>int64 bucket_start_ms = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearBucketStartMs() {
            // Clearing the bit keeps buildPartial from copying this field, so the built message
            // keeps its default of 0L.
            bitField0_ = (bitField0_ & ~0x00000001);
            bucketStartMs_ = 0L;
            onChanged();
            return this;
        }

        private int created_ ;
        /**
         * <code>int32 created = 2;</code>
         * @return The created.
         */
        @Override
        public int getCreated() {
            return created_;
        }
        /**
         * <code>int32 created = 2;</code>
         * @param value The created to set.
         * @return This builder for chaining.
         */
        public Builder setCreated(int value) {

            // Like every setter here, this stores the value, marks its bit, notifies any parent
            // builder and returns the builder for chaining.
            created_ = value;
            bitField0_ |= 0x00000002;
            onChanged();
            return this;
        }
        /**
         * <code>int32 created = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearCreated() {
            bitField0_ = (bitField0_ & ~0x00000002);
            created_ = 0;
            onChanged();
            return this;
        }

        private int accepted_ ;
        /**
         * <code>int32 accepted = 3;</code>
         * @return The accepted.
         */
        @Override
        public int getAccepted() {
            return accepted_;
        }
        /**
         * <code>int32 accepted = 3;</code>
         * @param value The accepted to set.
         * @return This builder for chaining.
         */
        public Builder setAccepted(int value) {

            accepted_ = value;
            bitField0_ |= 0x00000004;
            onChanged();
            return this;
        }
        /**
         * <code>int32 accepted = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearAccepted() {
            bitField0_ = (bitField0_ & ~0x00000004);
            accepted_ = 0;
            onChanged();
            return this;
        }

        private int rejected_ ;
        /**
         * <code>int32 rejected = 4;</code>
         * @return The rejected.
         */
        @Override
        public int getRejected() {
            return rejected_;
        }
        /**
         * <code>int32 rejected = 4;</code>
         * @param value The rejected to set.
         * @return This builder for chaining.
         */
        public Builder setRejected(int value) {

            rejected_ = value;
            bitField0_ |= 0x00000008;
            onChanged();
            return this;
        }
        /**
         * <code>int32 rejected = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearRejected() {
            bitField0_ = (bitField0_ & ~0x00000008);
            rejected_ = 0;
            onChanged();
            return this;
        }

        private int cancelled_ ;
        /**
         * <code>int32 cancelled = 5;</code>
         * @return The cancelled.
         */
        @Override
        public int getCancelled() {
            return cancelled_;
        }
        /**
         * <code>int32 cancelled = 5;</code>
         * @param value The cancelled to set.
         * @return This builder for chaining.
         */
        public Builder setCancelled(int value) {

            cancelled_ = value;
            bitField0_ |= 0x00000010;
            onChanged();
            return this;
        }
        /**
         * <code>int32 cancelled = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearCancelled() {
            bitField0_ = (bitField0_ & ~0x00000010);
            cancelled_ = 0;
            onChanged();
            return this;
        }

        private int risky_ ;
        /**
         * <code>int32 risky = 6;</code>
         * @return The risky.
         */
        @Override
        public int getRisky() {
            return risky_;
        }
        /**
         * <code>int32 risky = 6;</code>
         * @param value The risky to set.
         * @return This builder for chaining.
         */
        public Builder setRisky(int value) {

            // Negative values are accepted; writeTo stores any nonzero risky count, and a negative
            // one costs 11 bytes on the wire.
            risky_ = value;
            bitField0_ |= 0x00000020;
            onChanged();
            return this;
        }
        /**
         * <code>int32 risky = 6;</code>
         * @return This builder for chaining.
         */
        public Builder clearRisky() {
            // The same pattern as the other clear methods: clear the bit, then restore the zero
            // default.
            bitField0_ = (bitField0_ & ~0x00000020);
            risky_ = 0;
            onChanged();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:fendarel.protocol.VerificationHistoryBucket)
    }

    // @@protoc_insertion_point(class_scope:fendarel.protocol.VerificationHistoryBucket)
    private static final com.fendarel.agent.proto.VerificationHistoryBucket DEFAULT_INSTANCE;
    static {
        // This check runs when the class loads, before DEFAULT_INSTANCE is assigned, and confirms
        // that the protobuf runtime in use can support this class; if it cannot, class
        // initialization fails.
        com.fendarel.agent.shadow.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
                com.fendarel.agent.shadow.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
                4,
                35,
                1,
                "",
                "VerificationHistoryBucket");
        DEFAULT_INSTANCE = new com.fendarel.agent.proto.VerificationHistoryBucket();
    }

    public static com.fendarel.agent.proto.VerificationHistoryBucket getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final com.fendarel.agent.shadow.protobuf.Parser<VerificationHistoryBucket>
            PARSER = new com.fendarel.agent.shadow.protobuf.AbstractParser<VerificationHistoryBucket>() {
        @Override
        public VerificationHistoryBucket parsePartialFrom(
                com.fendarel.agent.shadow.protobuf.CodedInputStream input,
                com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
                throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
            // Each parse starts from a fresh empty builder, so state never carries over between
            // parses.
            Builder builder = newBuilder();
            try {
                builder.mergeFrom(input, extensionRegistry);
            } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
                // When parsing fails, the exception carries whatever fields were read before the
                // failure, taken from buildPartial.
                throw e.setUnfinishedMessage(builder.buildPartial());
            } catch (com.fendarel.agent.shadow.protobuf.UninitializedMessageException e) {
                throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
            } catch (java.io.IOException e) {
                // Any other read failure is wrapped as InvalidProtocolBufferException, so callers
                // of PARSER see a single exception type.
                throw new com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException(e)
                    .setUnfinishedMessage(builder.buildPartial());
            }
            // buildPartial skips the initialization check; that check always passes for this type
            // anyway.
            return builder.buildPartial();
        }
    };

    /**
     * The same PARSER instance is shared by all callers and is also returned by getParserForType.
     */
    public static com.fendarel.agent.shadow.protobuf.Parser<VerificationHistoryBucket> parser() {
        return PARSER;
    }

    @Override
    public com.fendarel.agent.shadow.protobuf.Parser<VerificationHistoryBucket> getParserForType() {
        return PARSER;
    }

    @Override
    public com.fendarel.agent.proto.VerificationHistoryBucket getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

}
