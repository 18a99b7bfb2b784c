/*
 * Defines an immutable protobuf message that pairs a request id string with a "frame" oneof
 * holding exactly one of raw packet bytes, an Empty close marker or a FramedRpcReset, or none of
 * them. Both the message and its Builder keep the oneof as an int case (0, 2, 3 or 4) plus an
 * untyped value whose class depends on that case. Bytes are read through PARSER, which runs
 * Builder.mergeFrom over the tag stream and then buildPartial copies the builder state into a new
 * instance. Output goes through writeTo, and getSerializedSize must agree with it field for field.
 * Setting any one oneof member through the Builder replaces whichever member was set before.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.AbstractMessage;
import com.fendarel.agent.shadow.protobuf.AbstractMessageLite;
import com.fendarel.agent.shadow.protobuf.AbstractParser;
import com.fendarel.agent.shadow.protobuf.ByteString;
import com.fendarel.agent.shadow.protobuf.CodedInputStream;
import com.fendarel.agent.shadow.protobuf.CodedOutputStream;
import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.Empty;
import com.fendarel.agent.shadow.protobuf.EmptyOrBuilder;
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

public final class FramedRpcFrame extends
    GeneratedMessage implements
    FramedRpcFrameOrBuilder {
private static final long serialVersionUID = 0L;

static {
    // Runs once when the class loads and checks the protobuf runtime against the version numbers
    // given here, so an incompatible runtime fails before any frame is built or parsed.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC,
        /* major= */ 4,
        /* minor= */ 35,
        /* patch= */ 1,
        /* suffix= */ "",
        "FramedRpcFrame");
}
  // Use FramedRpcFrame.newBuilder() to construct.
  private FramedRpcFrame(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Private, and called only to create DEFAULT_INSTANCE, so that instance has an empty request id
   * and frameCase_ 0 with a null frame_.
   */
  private FramedRpcFrame() {
    requestId_ = "";
  }

  public static final Descriptors.Descriptor getDescriptor() {
    return Rpc.internal_static_fendarel_protocol_FramedRpcFrame_descriptor;
  }

  @Override
  public Descriptors.Descriptor getDescriptorForType() {
    return Rpc.internal_static_fendarel_protocol_FramedRpcFrame_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The accessor table is prepared on first use and is shared by the message and its Builder,
    // which is why both classes are passed.
    return Rpc.internal_static_fendarel_protocol_FramedRpcFrame_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            FramedRpcFrame.class, Builder.class);
  }

  /**
   * Invariant: frameCase_ is the field number of the set oneof member, or 0 for none. frame_ is a
   * ByteString when it is 2, an Empty when it is 3 and a FramedRpcReset when it is 4. Every
   * accessor checks the case before casting frame_.
   */
  private int frameCase_ = 0;
  @SuppressWarnings("serial")
  private Object frame_;
  public enum FrameCase
      implements Internal.EnumLite,
      AbstractMessageLite.InternalOneOfEnum {
    PACKET(2),
    CLOSE(3),
    RESET(4),
    FRAME_NOT_SET(0);
    private final int value;
    private FrameCase(int value) {
      this.value = value;
    }
    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static FrameCase valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static FrameCase forNumber(int value) {
      // Unknown numbers map to null, for example 5. The message only ever holds 0, 2, 3 or 4, so
      // getFrameCase does not return null for a built frame.
      switch (value) {
        case 2: return PACKET;
        case 3: return CLOSE;
        case 4: return RESET;
        case 0: return FRAME_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  public FrameCase
  getFrameCase() {
    return FrameCase.forNumber(
        frameCase_);
  }

  public static final int REQUEST_ID_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private volatile Object requestId_ = "";
  /**
   * <code>string request_id = 1;</code>
   * @return The requestId.
   */
  @Override
  public String getRequestId() {
    Object ref = requestId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = (ByteString) ref;
      String s = bs.toStringUtf8();
      // Caches the decoded text so that repeated calls skip decoding, until getRequestIdBytes
      // swaps the field back to bytes.
      requestId_ = s;
      return s;
    }
  }
  /**
   * <code>string request_id = 1;</code>
   * @return The bytes for requestId.
   */
  @Override
  public ByteString
      getRequestIdBytes() {
    Object ref = requestId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      // Replaces the cached String with its encoded bytes. Calls that alternate between the two
      // getters therefore convert each time.
      requestId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PACKET_FIELD_NUMBER = 2;
  /**
   * <code>bytes packet = 2;</code>
   * @return Whether the packet field is set.
   */
  @Override
  public boolean hasPacket() {
    // Presence comes from the case alone, so a frame built with setPacket(ByteString.EMPTY) still
    // reports a packet and still writes field 2.
    return frameCase_ == 2;
  }
  /**
   * <code>bytes packet = 2;</code>
   * @return The packet.
   */
  @Override
  public ByteString getPacket() {
    if (frameCase_ == 2) {
      return (ByteString) frame_;
    }
    // An unset packet, including the case where close or reset is the set member, reads as empty
    // bytes and not as null.
    return ByteString.EMPTY;
  }

  public static final int CLOSE_FIELD_NUMBER = 3;
  /**
   * <code>.google.protobuf.Empty close = 3;</code>
   * @return Whether the close field is set.
   */
  @Override
  public boolean hasClose() {
    return frameCase_ == 3;
  }
  /**
   * <code>.google.protobuf.Empty close = 3;</code>
   * @return The close.
   */
  @Override
  public Empty getClose() {
    if (frameCase_ == 3) {
       return (Empty) frame_;
    }
    // When close is not the set member, the getter returns the shared default Empty, so a non-null
    // result does not mean close was sent. Use hasClose for that.
    return Empty.getDefaultInstance();
  }
  /**
   * <code>.google.protobuf.Empty close = 3;</code>
   */
  @Override
  public EmptyOrBuilder getCloseOrBuilder() {
    if (frameCase_ == 3) {
       return (Empty) frame_;
    }
    return Empty.getDefaultInstance();
  }

  public static final int RESET_FIELD_NUMBER = 4;
  /**
   * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
   */
  @Override
  public boolean hasReset() {
    return frameCase_ == 4;
  }
  /**
   * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
   */
  @Override
  public FramedRpcReset getReset() {
    if (frameCase_ == 4) {
       return (FramedRpcReset) frame_;
    }
    // As with close, the getter falls back to the default FramedRpcReset, so hasReset is the only
    // presence test.
    return FramedRpcReset.getDefaultInstance();
  }
  /**
   * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
   */
  @Override
  public FramedRpcResetOrBuilder getResetOrBuilder() {
    if (frameCase_ == 4) {
       return (FramedRpcReset) frame_;
    }
    return FramedRpcReset.getDefaultInstance();
  }

  /**
   * -1 means not yet computed, 1 true and 0 false. Only the line below assigns it, and it assigns
   * 1, so isInitialized always returns true.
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
    // The request id is omitted when it is empty, so an empty id and an absent id produce the same
    // bytes.
    if (!GeneratedMessage.isStringEmpty(requestId_)) {
      GeneratedMessage.writeString(output, 1, requestId_);
    }
    // At most one of these three branches runs because frameCase_ holds a single value. This is
    // how a frame encodes only its active member.
    if (frameCase_ == 2) {
      output.writeBytes(
          2, (ByteString) frame_);
    }
    if (frameCase_ == 3) {
      output.writeMessage(3, (Empty) frame_);
    }
    if (frameCase_ == 4) {
      output.writeMessage(4, (FramedRpcReset) frame_);
    }
    // Fields that were parsed but not recognized are written back after the known ones, so
    // re-encoding a frame keeps them.
    getUnknownFields().writeTo(output);
  }

  /**
   * Mirrors writeTo branch by branch. Any field added to one must be added to the other, or the
   * computed size will differ from the bytes actually written.
   */
  private int computeSerializedSize_0() {
    int size = 0;
    if (!GeneratedMessage.isStringEmpty(requestId_)) {
      size += GeneratedMessage.computeStringSize(1, requestId_);
    }
    if (frameCase_ == 2) {
      size += CodedOutputStream
        .computeBytesSize(
            2, (ByteString) frame_);
    }
    if (frameCase_ == 3) {
      size += CodedOutputStream
        .computeMessageSize(3, (Empty) frame_);
    }
    if (frameCase_ == 4) {
      size += CodedOutputStream
        .computeMessageSize(4, (FramedRpcReset) frame_);
    }
    return size;
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call. The cached value stays valid because a built
    // frame's fields are not reassigned, and swapping the request id between String and bytes does
    // not change its encoded length.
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
    // Anything that is not a FramedRpcFrame falls through to the superclass comparison instead of
    // simply returning false.
    if (!(obj instanceof FramedRpcFrame)) {
      return super.equals(obj);
    }
    FramedRpcFrame other = (FramedRpcFrame) obj;

    // Compares ids as decoded strings, so one side holding bytes and the other a String still
    // compares equal.
    if (!getRequestId()
        .equals(other.getRequestId())) return false;
    // Checking the case first means a packet frame never equals a close frame, and the switch
    // below then only compares the member both sides share.
    if (!getFrameCase().equals(other.getFrameCase())) return false;
    switch (frameCase_) {
      case 2:
        if (!getPacket()
            .equals(other.getPacket())) return false;
        break;
      case 3:
        if (!getClose()
            .equals(other.getClose())) return false;
        break;
      case 4:
        if (!getReset()
            .equals(other.getReset())) return false;
        break;
      case 0:
      default:
    }
    // Unrecognized fields take part in equality, so two frames that differ only there are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means not yet computed. A hash that genuinely works out to 0 is simply recomputed on every
    // call, which gives the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes in the descriptor, then each present field's number and value, using the same fields
    // that equals compares, so equal frames get equal hashes. The request id is always mixed in,
    // even when it is empty.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + REQUEST_ID_FIELD_NUMBER;
    hash = (53 * hash) + getRequestId().hashCode();
    switch (frameCase_) {
      case 2:
        hash = (37 * hash) + PACKET_FIELD_NUMBER;
        hash = (53 * hash) + getPacket().hashCode();
        break;
      case 3:
        hash = (37 * hash) + CLOSE_FIELD_NUMBER;
        hash = (53 * hash) + getClose().hashCode();
        break;
      case 4:
        hash = (37 * hash) + RESET_FIELD_NUMBER;
        hash = (53 * hash) + getReset().hashCode();
        break;
      case 0:
      default:
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER and throws InvalidProtocolBufferException
   * for malformed bytes. The stream variants may also surface IOException from the stream.
   */
  public static FramedRpcFrame parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FramedRpcFrame parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FramedRpcFrame parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FramedRpcFrame parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FramedRpcFrame parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static FramedRpcFrame parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static FramedRpcFrame parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static FramedRpcFrame parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix and then exactly that many bytes, so several frames can be read
   * one after another from the same stream.
   */
  public static FramedRpcFrame parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }

  public static FramedRpcFrame parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static FramedRpcFrame parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static FramedRpcFrame parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Starting from the default instance takes the toBuilder shortcut, which yields an empty
    // Builder with no merge work.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(FramedRpcFrame prototype) {
    // Copies the prototype with merge rules, so its empty request id is skipped and its oneof
    // member is set on the new builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The identity check skips the merge for the shared empty instance. Any other frame is copied
    // field by field through mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    // A builder made with a parent reports its changes to that parent through onChanged, which
    // matters when this frame is nested inside another builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fendarel.protocol.FramedRpcFrame}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      FramedRpcFrameOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Rpc.internal_static_fendarel_protocol_FramedRpcFrame_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Rpc.internal_static_fendarel_protocol_FramedRpcFrame_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              FramedRpcFrame.class, Builder.class);
    }

    // Construct using FramedRpcFrame.newBuilder()
    private Builder() {

    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      // The nested close and reset builders are emptied but kept, so a later getCloseBuilder or
      // getResetBuilder reuses the same object.
      super.clear();
      bitField0_ = 0;
      requestId_ = "";
      if (closeBuilder_ != null) {
        closeBuilder_.clear();
      }
      if (resetBuilder_ != null) {
        resetBuilder_.clear();
      }
      frameCase_ = 0;
      frame_ = null;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Rpc.internal_static_fendarel_protocol_FramedRpcFrame_descriptor;
    }

    @Override
    public FramedRpcFrame getDefaultInstanceForType() {
      return FramedRpcFrame.getDefaultInstance();
    }

    @Override
    public FramedRpcFrame build() {
      FramedRpcFrame result = buildPartial();
      // isInitialized always returns true here, so in practice build behaves the same as
      // buildPartial.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public FramedRpcFrame buildPartial() {
      FramedRpcFrame result = new FramedRpcFrame(this);
      // Bit 0x1 records that the request id was set, merged or parsed. When the bit is clear, the
      // new frame keeps its field initializer of "".
      if (bitField0_ != 0) { buildPartial0(result); }
      buildPartialOneofs(result);
      onBuilt();
      return result;
    }

    private void buildPartial0(FramedRpcFrame result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.requestId_ = requestId_;
      }
    }

    private void buildPartialOneofs(FramedRpcFrame result) {
      // While a nested builder is active, the builder's frame_ is null, so the value for case 3 or
      // 4 is taken from that builder's build() below instead.
      result.frameCase_ = frameCase_;
      result.frame_ = this.frame_;
      if (frameCase_ == 3 &&
          closeBuilder_ != null) {
        result.frame_ = closeBuilder_.build();
      }
      if (frameCase_ == 4 &&
          resetBuilder_ != null) {
        result.frame_ = resetBuilder_.build();
      }
    }

    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof FramedRpcFrame) {
        return mergeFrom((FramedRpcFrame)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(FramedRpcFrame other) {
      // An identity check against the shared empty frame makes merging it a no-op.
      if (other == FramedRpcFrame.getDefaultInstance()) return this;
      // Only a non-empty id overwrites. For example, a builder with id "a" merged with a frame
      // whose id is "" keeps "a".
      if (!other.getRequestId().isEmpty()) {
        requestId_ = other.requestId_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      // A packet replaces the current member outright, while close and reset are merged into an
      // existing value of the same case, or replace a member of another case.
      switch (other.getFrameCase()) {
        case PACKET: {
          setPacket(other.getPacket());
          break;
        }
        case CLOSE: {
          mergeClose(other.getClose());
          break;
        }
        case RESET: {
          mergeReset(other.getReset());
          break;
        }
        case FRAME_NOT_SET: {
          break;
        }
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
      // A null registry is rejected up front, before any bytes are consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by 3 OR the wire type. Length-delimited fields
          // use wire type 2, so field 1 gives 1<<3|2 = 10, and fields 2, 3 and 4 give 18, 26 and
          // 34. A tag of 0 means the input has ended.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 10: {
              // Invalid UTF-8 in the id makes this read fail, and the parse fails with it.
              requestId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              // A later packet tag overwrites an earlier one, and it also displaces any close or
              // reset read before it, because frame_ holds only one member.
              frame_ = input.readBytes();
              frameCase_ = 2;
              break;
            } // case 18
            case 26: {
              // Reads straight into the nested close builder, created on demand, so repeated close
              // fields merge into one value instead of replacing each other.
              input.readMessage(
                  internalGetCloseFieldBuilder().getBuilder(),
                  extensionRegistry);
              frameCase_ = 3;
              break;
            } // case 26
            case 34: {
              input.readMessage(
                  internalGetResetFieldBuilder().getBuilder(),
                  extensionRegistry);
              frameCase_ = 4;
              break;
            } // case 34
            default: {
              // Unrecognized tags are kept as unknown fields. A false return means an end-group
              // tag, which ends this message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Unwraps a stream IOException that was carried inside the protobuf exception and rethrows
        // the original.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder still learns about the fields that
        // were already merged.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Same case and value scheme as the message, except that for cases 3 and 4 frame_ stays null
     * while the matching nested builder holds the value.
     */
    private int frameCase_ = 0;
    private Object frame_;
    public FrameCase
        getFrameCase() {
      return FrameCase.forNumber(
          frameCase_);
    }

    /**
     * Resets only the case and value. A nested close or reset builder, if one exists, is not
     * cleared here.
     */
    public Builder clearFrame() {
      frameCase_ = 0;
      frame_ = null;
      onChanged();
      return this;
    }

    private int bitField0_;

    /**
     * As in the message, this holds a String or a ByteString and the getters below convert it on
     * demand.
     */
    private Object requestId_ = "";
    /**
     * <code>string request_id = 1;</code>
     * @return The requestId.
     */
    public String getRequestId() {
      Object ref = requestId_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        requestId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string request_id = 1;</code>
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
     * <code>string request_id = 1;</code>
     * @param value The requestId to set.
     * @return This builder for chaining.
     */
    public Builder setRequestId(String value) {
      // Null is rejected. An empty string is accepted and sets bit 0x1, although writeTo will
      // still omit it.
      if (value == null) { throw new NullPointerException(); }
      requestId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string request_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearRequestId() {
      // Restores the default empty id and clears bit 0x1, so buildPartial leaves the result's id
      // at its own initial "".
      requestId_ = getDefaultInstance().getRequestId();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string request_id = 1;</code>
     * @param value The bytes for requestId to set.
     * @return This builder for chaining.
     */
    public Builder setRequestIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are refused before they are stored, which keeps
      // getRequestId able to decode them.
      checkByteStringIsUtf8(value);
      requestId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    /**
     * <code>bytes packet = 2;</code>
     * @return Whether the packet field is set.
     */
    public boolean hasPacket() {
      return frameCase_ == 2;
    }
    /**
     * <code>bytes packet = 2;</code>
     * @return The packet.
     */
    public ByteString getPacket() {
      if (frameCase_ == 2) {
        return (ByteString) frame_;
      }
      return ByteString.EMPTY;
    }
    /**
     * <code>bytes packet = 2;</code>
     * @param value The packet to set.
     * @return This builder for chaining.
     */
    public Builder setPacket(ByteString value) {
      // Switches the oneof to packet whatever member was set before. A nested close or reset
      // builder is left in place but ignored, because every read checks the case first.
      if (value == null) { throw new NullPointerException(); }
      frameCase_ = 2;
      frame_ = value;
      onChanged();
      return this;
    }
    /**
     * <code>bytes packet = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearPacket() {
      // A no-op unless packet is the set member, so it cannot clear a close or reset by accident.
      if (frameCase_ == 2) {
        frameCase_ = 0;
        frame_ = null;
        onChanged();
      }
      return this;
    }

    /**
     * Stays null until getCloseBuilder or parsing a close field creates it. From then on, the
     * close value lives inside this builder instead of frame_.
     */
    private SingleFieldBuilder<
        Empty, Empty.Builder, EmptyOrBuilder> closeBuilder_;
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     * @return Whether the close field is set.
     */
    @Override
    public boolean hasClose() {
      return frameCase_ == 3;
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     * @return The close.
     */
    @Override
    public Empty getClose() {
      if (closeBuilder_ == null) {
        if (frameCase_ == 3) {
          return (Empty) frame_;
        }
        return Empty.getDefaultInstance();
      } else {
        if (frameCase_ == 3) {
          return closeBuilder_.getMessage();
        }
        return Empty.getDefaultInstance();
      }
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    public Builder setClose(Empty value) {
      // The null check only applies while no nested builder exists. Otherwise the value goes into
      // the nested builder.
      if (closeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        frame_ = value;
        onChanged();
      } else {
        closeBuilder_.setMessage(value);
      }
      frameCase_ = 3;
      return this;
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    public Builder setClose(
        Empty.Builder builderForValue) {
      if (closeBuilder_ == null) {
        // Builds a snapshot of the given builder, so later changes to builderForValue do not reach
        // this frame.
        frame_ = builderForValue.build();
        onChanged();
      } else {
        closeBuilder_.setMessage(builderForValue.build());
      }
      frameCase_ = 3;
      return this;
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    public Builder mergeClose(Empty value) {
      if (closeBuilder_ == null) {
        // Merges only when close is already the set member and holds a non-default value.
        // Otherwise, for example when a packet is set, value simply replaces it and the case
        // becomes 3.
        if (frameCase_ == 3 &&
            frame_ != Empty.getDefaultInstance()) {
          frame_ = Empty.newBuilder((Empty) frame_)
              .mergeFrom(value).buildPartial();
        } else {
          frame_ = value;
        }
        onChanged();
      } else {
        // A nested builder that belongs to an inactive case may still hold old content, so it is
        // overwritten instead of merged into.
        if (frameCase_ == 3) {
          closeBuilder_.mergeFrom(value);
        } else {
          closeBuilder_.setMessage(value);
        }
      }
      frameCase_ = 3;
      return this;
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    public Builder clearClose() {
      if (closeBuilder_ == null) {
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
        // The nested builder is emptied even when close was not the set member.
        closeBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    public Empty.Builder getCloseBuilder() {
      // Calling this alone makes close the set member, because internalGetCloseFieldBuilder forces
      // the case to 3.
      return internalGetCloseFieldBuilder().getBuilder();
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    @Override
    public EmptyOrBuilder getCloseOrBuilder() {
      // Returns a live view of the nested builder when one is active, so the result can change as
      // that builder is edited.
      if ((frameCase_ == 3) && (closeBuilder_ != null)) {
        return closeBuilder_.getMessageOrBuilder();
      } else {
        if (frameCase_ == 3) {
          return (Empty) frame_;
        }
        return Empty.getDefaultInstance();
      }
    }
    /**
     * <code>.google.protobuf.Empty close = 3;</code>
     */
    private SingleFieldBuilder<
        Empty, Empty.Builder, EmptyOrBuilder>
        internalGetCloseFieldBuilder() {
      // On first use, seeds the nested builder with the current close value when close is set, or
      // the default Empty otherwise. frame_ is then nulled because the nested builder now owns the
      // value.
      if (closeBuilder_ == null) {
        if (!(frameCase_ == 3)) {
          frame_ = Empty.getDefaultInstance();
        }
        closeBuilder_ = new SingleFieldBuilder<
            Empty, Empty.Builder, EmptyOrBuilder>(
                (Empty) frame_,
                getParentForChildren(),
                isClean());
        frame_ = null;
      }
      // Forced on every call, including when the nested builder already existed, which is why
      // merely asking for it selects close.
      frameCase_ = 3;
      onChanged();
      return closeBuilder_;
    }

    /**
     * Works the same way as closeBuilder_ for the reset member: created lazily, and once it exists
     * it holds the reset value while frame_ stays null.
     */
    private SingleFieldBuilder<
        FramedRpcReset, FramedRpcReset.Builder, FramedRpcResetOrBuilder> resetBuilder_;
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    @Override
    public boolean hasReset() {
      return frameCase_ == 4;
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    @Override
    public FramedRpcReset getReset() {
      if (resetBuilder_ == null) {
        if (frameCase_ == 4) {
          return (FramedRpcReset) frame_;
        }
        return FramedRpcReset.getDefaultInstance();
      } else {
        if (frameCase_ == 4) {
          return resetBuilder_.getMessage();
        }
        return FramedRpcReset.getDefaultInstance();
      }
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    public Builder setReset(FramedRpcReset value) {
      if (resetBuilder_ == null) {
        // Null is rejected only while no nested reset builder exists. Otherwise setMessage
        // receives the value.
        if (value == null) {
          throw new NullPointerException();
        }
        frame_ = value;
        onChanged();
      } else {
        resetBuilder_.setMessage(value);
      }
      frameCase_ = 4;
      return this;
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    public Builder setReset(
        FramedRpcReset.Builder builderForValue) {
      if (resetBuilder_ == null) {
        // Stores a snapshot built from builderForValue at the moment of the call.
        frame_ = builderForValue.build();
        onChanged();
      } else {
        resetBuilder_.setMessage(builderForValue.build());
      }
      frameCase_ = 4;
      return this;
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    public Builder mergeReset(FramedRpcReset value) {
      if (resetBuilder_ == null) {
        // Merges into a non-default reset that is already set. Otherwise, for example when a
        // packet or close is set, value replaces it and the case becomes 4.
        if (frameCase_ == 4 &&
            frame_ != FramedRpcReset.getDefaultInstance()) {
          frame_ = FramedRpcReset.newBuilder((FramedRpcReset) frame_)
              .mergeFrom(value).buildPartial();
        } else {
          frame_ = value;
        }
        onChanged();
      } else {
        // Merges into the nested builder only when reset is active. For any other case the nested
        // builder may hold old content, so it is replaced.
        if (frameCase_ == 4) {
          resetBuilder_.mergeFrom(value);
        } else {
          resetBuilder_.setMessage(value);
        }
      }
      frameCase_ = 4;
      return this;
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    public Builder clearReset() {
      if (resetBuilder_ == null) {
        if (frameCase_ == 4) {
          frameCase_ = 0;
          frame_ = null;
          onChanged();
        }
      } else {
        if (frameCase_ == 4) {
          frameCase_ = 0;
          frame_ = null;
        }
        // Empties the nested builder whatever the current case is.
        resetBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    public FramedRpcReset.Builder getResetBuilder() {
      // Like getCloseBuilder, calling this alone makes reset the set member, because the case is
      // forced to 4.
      return internalGetResetFieldBuilder().getBuilder();
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    @Override
    public FramedRpcResetOrBuilder getResetOrBuilder() {
      // Returns the nested builder's live view when it is active, otherwise the stored reset or
      // the default instance.
      if ((frameCase_ == 4) && (resetBuilder_ != null)) {
        return resetBuilder_.getMessageOrBuilder();
      } else {
        if (frameCase_ == 4) {
          return (FramedRpcReset) frame_;
        }
        return FramedRpcReset.getDefaultInstance();
      }
    }
    /**
     * <code>.fendarel.protocol.FramedRpcReset reset = 4;</code>
     */
    private SingleFieldBuilder<
        FramedRpcReset, FramedRpcReset.Builder, FramedRpcResetOrBuilder>
        internalGetResetFieldBuilder() {
      if (resetBuilder_ == null) {
        // Seeds from the stored reset when reset is set, or from the default instance otherwise,
        // and then hands ownership to the nested builder by nulling frame_.
        if (!(frameCase_ == 4)) {
          frame_ = FramedRpcReset.getDefaultInstance();
        }
        resetBuilder_ = new SingleFieldBuilder<
            FramedRpcReset, FramedRpcReset.Builder, FramedRpcResetOrBuilder>(
                (FramedRpcReset) frame_,
                getParentForChildren(),
                isClean());
        frame_ = null;
      }
      frameCase_ = 4;
      onChanged();
      return resetBuilder_;
    }

  }

  /**
   * The shared frame with an empty id and no member set. It is the prototype for newBuilder and
   * the target of the identity checks in toBuilder and mergeFrom.
   */
  private static final FramedRpcFrame DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new FramedRpcFrame();
  }

  public static FramedRpcFrame getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<FramedRpcFrame>
      PARSER = new AbstractParser<FramedRpcFrame>() {
    @Override
    public FramedRpcFrame parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing goes through a fresh Builder so that the same tag loop serves every parseFrom
      // overload.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // Attaches whatever was read before the failure, so callers can inspect the partial frame
        // from the exception.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Turns an uninitialized-message failure into the protocol exception type, also carrying
        // the partial frame.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other stream failure is wrapped the same way, so every failure reaches the caller as
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Uses buildPartial, so this step does no initialization check of its own.
      return builder.buildPartial();
    }
  };

  /**
   * Returns the same PARSER instance that parseFrom and getParserForType use.
   */
  public static Parser<FramedRpcFrame> parser() {
    return PARSER;
  }

  @Override
  public Parser<FramedRpcFrame> getParserForType() {
    return PARSER;
  }

  @Override
  public FramedRpcFrame getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
