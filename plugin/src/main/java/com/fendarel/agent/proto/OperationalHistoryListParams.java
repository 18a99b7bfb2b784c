/*
 * Message carrying the parameters for listing operational history; its single field is an optional
 * int32 limit with explicit presence. Values are set on the nested Builder, copied into a new
 * message by buildPartial, and read back through hasLimit and getLimit. Presence is kept in bit
 * 0x1 of bitField0_ in both builder and message, so a limit explicitly set to 0 differs from one
 * never set. Serialization writes the field only when that bit is set. Parsing goes through
 * PARSER, which runs Builder.mergeFrom over the wire tags. Descriptor and reflection data come
 * from OperationalHistory's static fields.
 */
package com.fendarel.agent.proto;

public final class OperationalHistoryListParams extends
    com.fendarel.agent.shadow.protobuf.GeneratedMessage
    implements
    OperationalHistoryListParamsOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Checks the bundled runtime against these version numbers when the class loads, and fails
    // initialization on a mismatch.
    com.fendarel.agent.shadow.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.fendarel.agent.shadow.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "OperationalHistoryListParams");
  }
  // Use OperationalHistoryListParams.newBuilder() to construct.
  private OperationalHistoryListParams(com.fendarel.agent.shadow.protobuf.GeneratedMessage.Builder<?> builder) {
    // The superclass takes the builder's unknown fields; the limit value and its presence bit are
    // copied afterwards by Builder.buildPartial0.
    super(builder);
  }
  /**
   * Only DEFAULT_INSTANCE is built this way, leaving no presence bit set and limit_ at 0.
   */
  private OperationalHistoryListParams() {
  }

  public static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor;
  }

  @java.lang.Override
  public com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
      getDescriptorForType() {
    return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor;
  }

  @Override
  protected com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The shared table is bound to this class and its Builder the first time reflection needs it,
    // not at load time.
    return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_OperationalHistoryListParams_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.fendarel.agent.proto.OperationalHistoryListParams.class, com.fendarel.agent.proto.OperationalHistoryListParams.Builder.class);
  }

  /**
   * Presence bits for optional fields; only bit 0x1, for limit, is used.
   */
  private int bitField0_;
  public static final int LIMIT_FIELD_NUMBER = 1;
  /**
   * Stays 0 while unset, and getLimit then returns 0, so callers must check hasLimit to tell an
   * absent limit from an explicit 0.
   */
  private int limit_ = 0;
  /**
   * <code>optional int32 limit = 1;</code>
   * @return Whether the limit field is set.
   */
  @java.lang.Override
  public boolean hasLimit() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional int32 limit = 1;</code>
   * @return The limit.
   */
  @java.lang.Override
  public int getLimit() {
    return limit_;
  }

  /**
   * -1 means not yet checked, 1 true, 0 false; with no required fields the check always settles on
   * 1 and true.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.fendarel.agent.shadow.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Writes field 1 only when its presence bit is set; an explicit limit of 0 still goes out as
    // the two bytes 0x08 0x00.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeInt32(1, limit_);
    }
    // Unknown fields kept from parsing are written after the known one, so a parse-and-write round
    // trip preserves them.
    getUnknownFields().writeTo(output);
  }

  /**
   * computeInt32Size counts the tag plus the varint: limit 100 takes 2 bytes, while a negative
   * limit is sign-extended to a 10-byte varint, giving 11.
   */
  private int computeSerializedSize_0() {
    int size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      size += com.fendarel.agent.shadow.protobuf.CodedOutputStream
        .computeInt32Size(1, limit_);
    }
    return size;
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 marks the size as not yet computed; caching holds because nothing in this class writes
    // the fields after buildPartial has returned the message.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    size += computeSerializedSize_0();
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    // Presence is compared before values, so a message with limit set to 0 is not equal to one
    // with limit unset, even though both getLimit calls return 0.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.fendarel.agent.proto.OperationalHistoryListParams)) {
      // Objects of another class are handed to the superclass comparison instead of returning
      // false directly.
      return super.equals(obj);
    }
    com.fendarel.agent.proto.OperationalHistoryListParams other = (com.fendarel.agent.proto.OperationalHistoryListParams) obj;

    if (hasLimit() != other.hasLimit()) return false;
    if (hasLimit()) {
      if (getLimit()
          != other.getLimit()) return false;
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // 0 marks the hash as uncomputed, so a message whose hash is actually 0 recomputes it on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // The hash mixes in the descriptor, then the field number and value only when limit is set,
    // then the unknown fields; an unset limit therefore adds nothing.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasLimit()) {
      hash = (37 * hash) + LIMIT_FIELD_NUMBER;
      hash = (53 * hash) + getLimit();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER; the byte-based ones throw
   * InvalidProtocolBufferException, while the stream-based ones go through parseWithIOException so
   * stream I/O errors surface as plain IOException.
   */
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      java.nio.ByteBuffer data)
      throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      java.nio.ByteBuffer data,
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      com.fendarel.agent.shadow.protobuf.ByteString data)
      throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      com.fendarel.agent.shadow.protobuf.ByteString data,
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(byte[] data)
      throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      byte[] data,
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      java.io.InputStream input,
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then that many bytes; if the stream is already at its end,
   * null is returned instead of a message.
   */
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.fendarel.agent.proto.OperationalHistoryListParams parseDelimitedFrom(
      java.io.InputStream input,
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      com.fendarel.agent.shadow.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static com.fendarel.agent.proto.OperationalHistoryListParams parseFrom(
      com.fendarel.agent.shadow.protobuf.CodedInputStream input,
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * DEFAULT_INSTANCE.toBuilder takes the shortcut below and returns a fresh, empty Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Only fields set in the prototype are copied; an unset limit in the prototype leaves the new
   * builder's limit unset.
   */
  public static Builder newBuilder(com.fendarel.agent.proto.OperationalHistoryListParams prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.fendarel.agent.shadow.protobuf.AbstractMessage.BuilderParent parent) {
    // A builder with a parent reports changes to it through onChanged, which nested-builder use
    // relies on.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fendarel.protocol.OperationalHistoryListParams}
   */
  public static final class Builder extends
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.Builder<Builder> implements
      com.fendarel.agent.proto.OperationalHistoryListParamsOrBuilder {
    public static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor;
    }

    @Override
    protected com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_OperationalHistoryListParams_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.fendarel.agent.proto.OperationalHistoryListParams.class, com.fendarel.agent.proto.OperationalHistoryListParams.Builder.class);
    }

    // Construct using com.fendarel.agent.proto.OperationalHistoryListParams.newBuilder()
    private Builder() {

    }

    private Builder(
        com.fendarel.agent.shadow.protobuf.AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @java.lang.Override
    public Builder clear() {
      // Resets the presence bit as well as the value, so hasLimit is false afterwards.
      super.clear();
      bitField0_ = 0;
      limit_ = 0;
      return this;
    }

    @java.lang.Override
    public com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.fendarel.agent.proto.OperationalHistory.internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor;
    }

    @java.lang.Override
    public com.fendarel.agent.proto.OperationalHistoryListParams getDefaultInstanceForType() {
      return com.fendarel.agent.proto.OperationalHistoryListParams.getDefaultInstance();
    }

    @java.lang.Override
    public com.fendarel.agent.proto.OperationalHistoryListParams build() {
      // isInitialized always returns true for this message, so build never throws here and behaves
      // like buildPartial.
      com.fendarel.agent.proto.OperationalHistoryListParams result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public com.fendarel.agent.proto.OperationalHistoryListParams buildPartial() {
      // The constructor copies only the unknown fields; limit is copied only when some presence
      // bit is set, so an empty builder yields a message with limit_ 0 and no bits.
      com.fendarel.agent.proto.OperationalHistoryListParams result = new com.fendarel.agent.proto.OperationalHistoryListParams(this);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(com.fendarel.agent.proto.OperationalHistoryListParams result) {
      // Each presence bit set in the builder copies its value and sets the matching bit in the
      // result, which is ORed into the message's bits.
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.limit_ = limit_;
        to_bitField0_ |= 0x00000001;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @java.lang.Override
    public Builder mergeFrom(com.fendarel.agent.shadow.protobuf.Message other) {
      // A message of the same type uses the typed merge below; any other Message goes through the
      // superclass's reflective merge.
      if (other instanceof com.fendarel.agent.proto.OperationalHistoryListParams) {
        return mergeFrom((com.fendarel.agent.proto.OperationalHistoryListParams)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.fendarel.agent.proto.OperationalHistoryListParams other) {
      // Merging the default instance changes nothing and returns early without calling onChanged.
      if (other == com.fendarel.agent.proto.OperationalHistoryListParams.getDefaultInstance()) return this;
      // Only a set limit overwrites: if this builder holds 5 and other has none, 5 stays; if other
      // has 0 set, the result is 0.
      if (other.hasLimit()) {
        setLimit(other.getLimit());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.fendarel.agent.shadow.protobuf.CodedInputStream input,
        com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected at the start, even though this message has no extension
      // fields.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Tag 0 means end of input; tag 8 is field 1 with varint wire type ((1 << 3) | 0). If
          // field 1 appears more than once, the last value wins because each read overwrites
          // limit_.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              limit_ = input.readInt32();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            default: {
              // Unrecognized tags are stored as unknown fields; a false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
        // If the parse exception wraps an underlying IOException, that IOException is rethrown
        // instead.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder is still notified about fields read
        // before the error.
        onChanged();
      } // finally
      return this;
    }
    private int bitField0_;

    private int limit_ ;
    /**
     * <code>optional int32 limit = 1;</code>
     * @return Whether the limit field is set.
     */
    @java.lang.Override
    public boolean hasLimit() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional int32 limit = 1;</code>
     * @return The limit.
     */
    @java.lang.Override
    public int getLimit() {
      return limit_;
    }
    /**
     * <code>optional int32 limit = 1;</code>
     * @param value The limit to set.
     * @return This builder for chaining.
     */
    public Builder setLimit(int value) {

      // Any int is accepted, including 0 and negative values, and the presence bit is set in every
      // case.
      limit_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 limit = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLimit() {
      // Clears the presence bit and resets the value, so the field is no longer serialized.
      bitField0_ = (bitField0_ & ~0x00000001);
      limit_ = 0;
      onChanged();
      return this;
    }
  }

  /**
   * Shared empty instance: hasLimit is false and getLimit returns 0. newBuilder and
   * getDefaultInstanceForType both start from it.
   */
  private static final com.fendarel.agent.proto.OperationalHistoryListParams DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new com.fendarel.agent.proto.OperationalHistoryListParams();
  }

  public static com.fendarel.agent.proto.OperationalHistoryListParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Fills a fresh builder from the stream; on any failure, the partly built message is attached to
   * the thrown InvalidProtocolBufferException so callers can inspect what was read.
   */
  private static final com.fendarel.agent.shadow.protobuf.Parser<OperationalHistoryListParams>
      PARSER = new com.fendarel.agent.shadow.protobuf.AbstractParser<OperationalHistoryListParams>() {
    @java.lang.Override
    public OperationalHistoryListParams parsePartialFrom(
        com.fendarel.agent.shadow.protobuf.CodedInputStream input,
        com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.fendarel.agent.shadow.protobuf.UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the isInitialized check, which cannot fail for this message anyway.
      return builder.buildPartial();
    }
  };

  /**
   * The same parser is returned here and by getParserForType; parseFrom and parseDelimitedFrom use
   * it too.
   */
  public static com.fendarel.agent.shadow.protobuf.Parser<OperationalHistoryListParams> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.fendarel.agent.shadow.protobuf.Parser<OperationalHistoryListParams> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public com.fendarel.agent.proto.OperationalHistoryListParams getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
