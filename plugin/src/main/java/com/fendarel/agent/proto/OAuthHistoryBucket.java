/*
 * Holds one time bucket of OAuth success and failure counts as an immutable protobuf message with
 * a start time in milliseconds and two int32 counters. A nested Builder collects values and marks
 * each one it has set in a bitmask; buildPartial then copies only the marked values into a new
 * message. Parsing runs through PARSER, which reads wire tags in Builder.mergeFrom. Serialization
 * writes only non-zero fields, plus any unknown fields kept from parsing. The message caches its
 * size and hash on first use, which relies on it never changing after it is built; the descriptor
 * and accessor table come from shared static state in OperationalHistory.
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
import com.fendarel.agent.shadow.protobuf.Internal;
import com.fendarel.agent.shadow.protobuf.InvalidProtocolBufferException;
import com.fendarel.agent.shadow.protobuf.Message;
import com.fendarel.agent.shadow.protobuf.Parser;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.OAuthHistoryBucket}
 */
public final class OAuthHistoryBucket extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:fendarel.protocol.OAuthHistoryBucket)
    OAuthHistoryBucketOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Runs once when the class loads, before any instance exists, so a protobuf runtime that does
    // not accept this message class is rejected at that point.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      4,
      35,
      1,
      "",
      "OAuthHistoryBucket");
  }
  // Use OAuthHistoryBucket.newBuilder() to construct.
  private OAuthHistoryBucket(GeneratedMessage.Builder<?> builder) {
    // Field values are not set here; buildPartial0 copies them from the builder after this
    // constructor returns.
    super(builder);
  }
  /**
   * In the shown code only DEFAULT_INSTANCE uses this constructor, so its fields keep their zero
   * defaults.
   */
  private OAuthHistoryBucket() {
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return OperationalHistory.internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor;
  }

  @Override
  public Descriptors.Descriptor getDescriptorForType() {
    return OperationalHistory.internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the descriptor's fields to the getters of this class and Builder on first use;
    // reflection-based access such as the generic mergeFrom depends on this table.
    return OperationalHistory.internal_static_fendarel_protocol_OAuthHistoryBucket_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            OAuthHistoryBucket.class, Builder.class);
  }

  public static final int BUCKET_START_MS_FIELD_NUMBER = 1;
  /**
   * Zero is both the default and the value treated as absent: writeTo skips it, so a bucket
   * starting at 0 and a bucket with no start look the same on the wire.
   */
  private long bucketStartMs_ = 0L;
  /**
   * <pre>
   * Bucket start time in milliseconds.
   * </pre>
   *
   * <code>int64 bucket_start_ms = 1;</code>
   * @return The bucketStartMs.
   */
  @Override
  public long getBucketStartMs() {
    return bucketStartMs_;
  }

  public static final int OAUTH_SUCCESSES_FIELD_NUMBER = 2;
  private int oauthSuccesses_ = 0;
  /**
   * <pre>
   * OAuth success count.
   * </pre>
   *
   * <code>int32 oauth_successes = 2;</code>
   * @return The oauthSuccesses.
   */
  @Override
  public int getOauthSuccesses() {
    return oauthSuccesses_;
  }

  public static final int OAUTH_FAILURES_FIELD_NUMBER = 3;
  private int oauthFailures_ = 0;
  /**
   * <pre>
   * OAuth failure count.
   * </pre>
   *
   * <code>int32 oauth_failures = 3;</code>
   * @return The oauthFailures.
   */
  @Override
  public int getOauthFailures() {
    return oauthFailures_;
  }

  /**
   * Tri-state cache: -1 means not yet computed, 0 means false and 1 means true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in field-number order and zeros are skipped. For example, start 1000,
    // successes 3 and failures 0 produce tags 8 and 16 only.
    if (bucketStartMs_ != 0L) {
      output.writeInt64(1, bucketStartMs_);
    }
    if (oauthSuccesses_ != 0) {
      output.writeInt32(2, oauthSuccesses_);
    }
    if (oauthFailures_ != 0) {
      output.writeInt32(3, oauthFailures_);
    }
    // Unknown fields kept from parsing are written back, so a round trip keeps data from fields
    // this class does not know.
    getUnknownFields().writeTo(output);
  }

  /**
   * The zero checks must match writeTo, or getSerializedSize would disagree with the bytes
   * actually written. For example, computeInt32Size(2, 3) is 2 bytes (one tag byte plus one varint
   * byte), while a negative count is sign-extended to a 10-byte varint, giving 11 bytes.
   */
  private int computeSerializedSize_0() {
    int size = 0;
    if (bucketStartMs_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(1, bucketStartMs_);
    }
    if (oauthSuccesses_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, oauthSuccesses_);
    }
    if (oauthFailures_ != 0) {
      size += CodedOutputStream
        .computeInt32Size(3, oauthFailures_);
    }
    return size;
  }

  @Override
  public int getSerializedSize() {
    // -1 means not computed; caching is valid only because a built message never changes.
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
    if (!(obj instanceof OAuthHistoryBucket)) {
      // Objects of other types are left to the superclass comparison.
      return super.equals(obj);
    }
    OAuthHistoryBucket other = (OAuthHistoryBucket) obj;

    // Fields are compared by value, and then unknown fields are compared too, so two buckets that
    // differ only in unknown fields are not equal.
    if (getBucketStartMs()
        != other.getBucketStartMs()) return false;
    if (getOauthSuccesses()
        != other.getOauthSuccesses()) return false;
    if (getOauthFailures()
        != other.getOauthFailures()) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not computed. If a hash really comes out as 0, it is recomputed on each call but is
    // still correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // Mixing in the descriptor's hash makes messages of different types with equal values unlikely
    // to collide; each field adds its number and then its value, using different multipliers.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + BUCKET_START_MS_FIELD_NUMBER;
    // hashLong folds the 64-bit start time into an int.
    hash = (53 * hash) + Internal.hashLong(
        getBucketStartMs());
    hash = (37 * hash) + OAUTH_SUCCESSES_FIELD_NUMBER;
    hash = (53 * hash) + getOauthSuccesses();
    hash = (37 * hash) + OAUTH_FAILURES_FIELD_NUMBER;
    hash = (53 * hash) + getOauthFailures();
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static OAuthHistoryBucket parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OAuthHistoryBucket parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OAuthHistoryBucket parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OAuthHistoryBucket parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OAuthHistoryBucket parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static OAuthHistoryBucket parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static OAuthHistoryBucket parseFrom(InputStream input)
      throws IOException {
    // Stream failures reach the caller as plain IOExceptions rather than wrapped protocol
    // exceptions.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static OAuthHistoryBucket parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first, so several messages can follow each other on one stream;
   * it returns null when the stream is already at its end.
   */
  public static OAuthHistoryBucket parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static OAuthHistoryBucket parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static OAuthHistoryBucket parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static OAuthHistoryBucket parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Every new builder starts from the all-zero default instance.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(OAuthHistoryBucket prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance needs no merge because an empty Builder already equals it; any other
    // instance merges its non-zero fields into a fresh Builder.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified through onChanged when this builder is edited while nested inside
    // another message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fendarel.protocol.OAuthHistoryBucket}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:fendarel.protocol.OAuthHistoryBucket)
      OAuthHistoryBucketOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return OperationalHistory.internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return OperationalHistory.internal_static_fendarel_protocol_OAuthHistoryBucket_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              OAuthHistoryBucket.class, Builder.class);
    }

    // Construct using com.fendarel.agent.proto.OAuthHistoryBucket.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // The bitmask is reset together with the values, so a following buildPartial copies nothing
      // and yields all zeros.
      bitField0_ = 0;
      bucketStartMs_ = 0L;
      oauthSuccesses_ = 0;
      oauthFailures_ = 0;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return OperationalHistory.internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor;
    }

    @Override
    public OAuthHistoryBucket getDefaultInstanceForType() {
      return OAuthHistoryBucket.getDefaultInstance();
    }

    @Override
    public OAuthHistoryBucket build() {
      // Both isInitialized methods of this type can only return true, so build behaves like
      // buildPartial here.
      OAuthHistoryBucket result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public OAuthHistoryBucket buildPartial() {
      // Bit 0x1 marks the start time, 0x2 the successes and 0x4 the failures; unmarked fields keep
      // the message's zero defaults.
      OAuthHistoryBucket result = new OAuthHistoryBucket(this);
      // When no bit is set there is nothing to copy, so the copy step is skipped.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(OAuthHistoryBucket result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.bucketStartMs_ = bucketStartMs_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.oauthSuccesses_ = oauthSuccesses_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.oauthFailures_ = oauthFailures_;
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Other message types go through the superclass's descriptor-driven merge.
      if (other instanceof OAuthHistoryBucket) {
        return mergeFrom((OAuthHistoryBucket)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(OAuthHistoryBucket other) {
      // Merging the default instance cannot change anything, so it returns at once.
      if (other == OAuthHistoryBucket.getDefaultInstance()) return this;
      // Only non-zero values overwrite, and counts are replaced, not added. For example, a builder
      // with successes 5 merged with successes 0 and failures 2 gives 5 and 2; merged with
      // successes 3 instead, it gives 3.
      if (other.getBucketStartMs() != 0L) {
        setBucketStartMs(other.getBucketStartMs());
      }
      if (other.getOauthSuccesses() != 0) {
        setOauthSuccesses(other.getOauthSuccesses());
      }
      if (other.getOauthFailures() != 0) {
        setOauthFailures(other.getOauthFailures());
      }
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
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by 3, ORed with the wire type: 8, 16 and 24 are
          // fields 1, 2 and 3 as varints. Tag 0 means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              // If a field appears more than once, the last value read wins.
              bucketStartMs_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              oauthSuccesses_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              oauthFailures_ = input.readInt32();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            default: {
              // Unrecognized tags are stored as unknown fields; false is returned only for an
              // end-group tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // If a stream error was wrapped, the underlying IOException is rethrown.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder still learns about fields read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Marks which fields were set or parsed, using the bits listed in buildPartial0; setting a
     * field to 0 still marks it.
     */
    private int bitField0_;

    private long bucketStartMs_ ;
    /**
     * <pre>
     * Bucket start time in milliseconds.
     * </pre>
     *
     * <code>int64 bucket_start_ms = 1;</code>
     * @return The bucketStartMs.
     */
    @Override
    public long getBucketStartMs() {
      return bucketStartMs_;
    }
    /**
     * <pre>
     * Bucket start time in milliseconds.
     * </pre>
     *
     * <code>int64 bucket_start_ms = 1;</code>
     * @param value The bucketStartMs to set.
     * @return This builder for chaining.
     */
    public Builder setBucketStartMs(long value) {

      bucketStartMs_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Bucket start time in milliseconds.
     * </pre>
     *
     * <code>int64 bucket_start_ms = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearBucketStartMs() {
      // Clears the bit as well as the value, so buildPartial leaves this field at its default.
      bitField0_ = (bitField0_ & ~0x00000001);
      bucketStartMs_ = 0L;
      onChanged();
      return this;
    }

    private int oauthSuccesses_ ;
    /**
     * <pre>
     * OAuth success count.
     * </pre>
     *
     * <code>int32 oauth_successes = 2;</code>
     * @return The oauthSuccesses.
     */
    @Override
    public int getOauthSuccesses() {
      return oauthSuccesses_;
    }
    /**
     * <pre>
     * OAuth success count.
     * </pre>
     *
     * <code>int32 oauth_successes = 2;</code>
     * @param value The oauthSuccesses to set.
     * @return This builder for chaining.
     */
    public Builder setOauthSuccesses(int value) {

      oauthSuccesses_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * OAuth success count.
     * </pre>
     *
     * <code>int32 oauth_successes = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearOauthSuccesses() {
      bitField0_ = (bitField0_ & ~0x00000002);
      oauthSuccesses_ = 0;
      onChanged();
      return this;
    }

    private int oauthFailures_ ;
    /**
     * <pre>
     * OAuth failure count.
     * </pre>
     *
     * <code>int32 oauth_failures = 3;</code>
     * @return The oauthFailures.
     */
    @Override
    public int getOauthFailures() {
      return oauthFailures_;
    }
    /**
     * <pre>
     * OAuth failure count.
     * </pre>
     *
     * <code>int32 oauth_failures = 3;</code>
     * @param value The oauthFailures to set.
     * @return This builder for chaining.
     */
    public Builder setOauthFailures(int value) {

      oauthFailures_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * OAuth failure count.
     * </pre>
     *
     * <code>int32 oauth_failures = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearOauthFailures() {
      bitField0_ = (bitField0_ & ~0x00000004);
      oauthFailures_ = 0;
      onChanged();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:fendarel.protocol.OAuthHistoryBucket)
  }

  // @@protoc_insertion_point(class_scope:fendarel.protocol.OAuthHistoryBucket)
  private static final OAuthHistoryBucket DEFAULT_INSTANCE;
  static {
    // A shared, all-zero instance with no unknown fields; newBuilder and the equality shortcut in
    // mergeFrom depend on it.
    DEFAULT_INSTANCE = new OAuthHistoryBucket();
  }

  public static OAuthHistoryBucket getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<OAuthHistoryBucket>
      PARSER = new AbstractParser<OAuthHistoryBucket>() {
    @Override
    public OAuthHistoryBucket parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing always goes through a fresh Builder, so partial results can be recovered on
      // failure.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // The partly parsed message is attached, so callers can inspect the fields read before the
        // error.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // A missing-field failure is turned into a protocol exception, so callers only need to
        // handle one failure type.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped the same way and also carries the partial message.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without an initialization check, which is why this method is the partial form of
      // parsing.
      return builder.buildPartial();
    }
  };

  public static Parser<OAuthHistoryBucket> parser() {
    return PARSER;
  }

  @Override
  public Parser<OAuthHistoryBucket> getParserForType() {
    return PARSER;
  }

  @Override
  public OAuthHistoryBucket getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
