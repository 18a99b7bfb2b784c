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
import com.fendarel.agent.shadow.protobuf.LazyStringArrayList;
import com.fendarel.agent.shadow.protobuf.Message;
import com.fendarel.agent.shadow.protobuf.Parser;
import com.fendarel.agent.shadow.protobuf.ProtocolStringList;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.SingleFieldBuilder;
import com.fendarel.agent.shadow.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Protobuf type {@code fendarel.protocol.ContainerExecOpenParams}
 */
public final class ContainerExecOpenParams extends
    GeneratedMessage implements
    // @@protoc_insertion_point(message_implements:fendarel.protocol.ContainerExecOpenParams)
    ContainerExecOpenParamsOrBuilder {
private static final long serialVersionUID = 0L;
  static {
    // Class initialization fails if the protobuf runtime on the classpath cannot support the
    // 4.35.1 gencode this class is written against.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "ContainerExecOpenParams");
  }
  // Use ContainerExecOpenParams.newBuilder() to construct.
  private ContainerExecOpenParams(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * This constructor is used only for DEFAULT_INSTANCE. Every field gets its proto default, and
   * every presence bit is clear.
   */
  private ContainerExecOpenParams() {
    containerId_ = "";
    command_ = LazyStringArrayList.emptyList();
    workingDir_ = "";
    user_ = "";
    provider_ = 0;
    namespace_ = "";
    pod_ = "";
    targetContainer_ = "";
    shell_ = "";
    cwd_ = "";
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    return Container.internal_static_fendarel_protocol_ContainerExecOpenParams_descriptor;
  }

  @Override
  protected GeneratedMessage.FieldAccessorTable
      internalGetFieldAccessorTable() {
    // The reflection accessors are bound on first use and reused afterwards.
    return Container.internal_static_fendarel_protocol_ContainerExecOpenParams_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            ContainerExecOpenParams.class, ContainerExecOpenParams.Builder.class);
  }

  /**
   * Presence bits in the message: 0x1 cols, 0x2 rows, 0x4 working_dir, 0x8 user, 0x10 privileged,
   * 0x20 resume, 0x40 provider, 0x80 namespace, 0x100 pod, 0x200 target_container, 0x400 shell,
   * 0x800 cwd, 0x1000 raw_shell, 0x2000 reconnect_token, 0x4000 request. container_id and command
   * have no bit here; they are treated as present when non-empty.
   */
  private int bitField0_;
  public static final int CONTAINER_ID_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private volatile Object containerId_ = "";
  /**
   * <code>string container_id = 1;</code>
   * @return The containerId.
   */
  @Override
  public String getContainerId() {
    // The field holds either a String or the ByteString it was parsed from. The first read decodes
    // the bytes and caches the String. Because the field is volatile, other threads see the cached
    // form. Two threads racing here may both decode, but each stores an equal value.
    Object ref = containerId_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      containerId_ = s;
      return s;
    }
  }
  /**
   * <code>string container_id = 1;</code>
   * @return The bytes for containerId.
   */
  @Override
  public ByteString
      getContainerIdBytes() {
    // This is the reverse cache. The encoded bytes replace the String, so later serialization
    // reuses them instead of encoding again.
    Object ref = containerId_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      containerId_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int COMMAND_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private LazyStringArrayList command_ =
      LazyStringArrayList.emptyList();
  /**
   * <code>repeated string command = 2;</code>
   * @return A list containing the command.
   */
  public ProtocolStringList
      getCommandList() {
    return command_;
  }
  /**
   * <code>repeated string command = 2;</code>
   * @return The count of command.
   */
  public int getCommandCount() {
    return command_.size();
  }
  /**
   * <code>repeated string command = 2;</code>
   * @param index The index of the element to return.
   * @return The command at the given index.
   */
  public String getCommand(int index) {
    return command_.get(index);
  }
  /**
   * <code>repeated string command = 2;</code>
   * @param index The index of the value to return.
   * @return The bytes of the command at the given index.
   */
  public ByteString
      getCommandBytes(int index) {
    return command_.getByteString(index);
  }

  public static final int COLS_FIELD_NUMBER = 3;
  private int cols_ = 0;
  /**
   * <code>optional int32 cols = 3;</code>
   * @return Whether the cols field is set.
   */
  @Override
  public boolean hasCols() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional int32 cols = 3;</code>
   * @return The cols.
   */
  @Override
  public int getCols() {
    return cols_;
  }

  public static final int ROWS_FIELD_NUMBER = 4;
  private int rows_ = 0;
  /**
   * <code>optional int32 rows = 4;</code>
   * @return Whether the rows field is set.
   */
  @Override
  public boolean hasRows() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional int32 rows = 4;</code>
   * @return The rows.
   */
  @Override
  public int getRows() {
    return rows_;
  }

  public static final int WORKING_DIR_FIELD_NUMBER = 5;
  @SuppressWarnings("serial")
  private volatile Object workingDir_ = "";
  /**
   * <code>optional string working_dir = 5;</code>
   * @return Whether the workingDir field is set.
   */
  @Override
  public boolean hasWorkingDir() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  /**
   * <code>optional string working_dir = 5;</code>
   * @return The workingDir.
   */
  @Override
  public String getWorkingDir() {
    Object ref = workingDir_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      workingDir_ = s;
      return s;
    }
  }
  /**
   * <code>optional string working_dir = 5;</code>
   * @return The bytes for workingDir.
   */
  @Override
  public ByteString
      getWorkingDirBytes() {
    Object ref = workingDir_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      workingDir_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int USER_FIELD_NUMBER = 6;
  @SuppressWarnings("serial")
  private volatile Object user_ = "";
  /**
   * <code>optional string user = 6;</code>
   * @return Whether the user field is set.
   */
  @Override
  public boolean hasUser() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  /**
   * <code>optional string user = 6;</code>
   * @return The user.
   */
  @Override
  public String getUser() {
    Object ref = user_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      user_ = s;
      return s;
    }
  }
  /**
   * <code>optional string user = 6;</code>
   * @return The bytes for user.
   */
  @Override
  public ByteString
      getUserBytes() {
    Object ref = user_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      user_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int PRIVILEGED_FIELD_NUMBER = 7;
  private boolean privileged_ = false;
  /**
   * <code>optional bool privileged = 7;</code>
   * @return Whether the privileged field is set.
   */
  @Override
  public boolean hasPrivileged() {
    return ((bitField0_ & 0x00000010) != 0);
  }
  /**
   * <code>optional bool privileged = 7;</code>
   * @return The privileged.
   */
  @Override
  public boolean getPrivileged() {
    return privileged_;
  }

  public static final int RESUME_FIELD_NUMBER = 8;
  private Cursor resume_;
  /**
   * <code>optional Cursor resume = 8;</code>
   * @return Whether the resume field is set.
   */
  @Override
  public boolean hasResume() {
    return ((bitField0_ & 0x00000020) != 0);
  }
  /**
   * <code>optional Cursor resume = 8;</code>
   * @return The resume.
   */
  @Override
  public Cursor getResume() {
    // An unset message field returns the shared default Cursor, never null. Use hasResume to tell
    // an absent field from an empty Cursor.
    return resume_ == null ? Cursor.getDefaultInstance() : resume_;
  }
  /**
   * <code>optional Cursor resume = 8;</code>
   */
  @Override
  public CursorOrBuilder getResumeOrBuilder() {
    return resume_ == null ? Cursor.getDefaultInstance() : resume_;
  }

  public static final int PROVIDER_FIELD_NUMBER = 9;
  private int provider_ = 0;
  /**
   * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
   * @return Whether the provider field is set.
   */
  @Override public boolean hasProvider() {
    return ((bitField0_ & 0x00000040) != 0);
  }
  /**
   * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
   * @return The enum numeric value on the wire for provider.
   */
  @Override public int getProviderValue() {
    return provider_;
  }
  /**
   * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
   * @return The provider.
   */
  @Override public ContainerProvider getProvider() {
    // Numbers that ContainerProvider does not define map to UNRECOGNIZED. The raw number stays
    // available through getProviderValue, and it is what gets serialized.
    ContainerProvider result = ContainerProvider.forNumber(provider_);
    return result == null ? ContainerProvider.UNRECOGNIZED : result;
  }

  public static final int NAMESPACE_FIELD_NUMBER = 10;
  @SuppressWarnings("serial")
  private volatile Object namespace_ = "";
  /**
   * <code>optional string namespace = 10;</code>
   * @return Whether the namespace field is set.
   */
  @Override
  public boolean hasNamespace() {
    return ((bitField0_ & 0x00000080) != 0);
  }
  /**
   * <code>optional string namespace = 10;</code>
   * @return The namespace.
   */
  @Override
  public String getNamespace() {
    Object ref = namespace_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      namespace_ = s;
      return s;
    }
  }
  /**
   * <code>optional string namespace = 10;</code>
   * @return The bytes for namespace.
   */
  @Override
  public ByteString
      getNamespaceBytes() {
    Object ref = namespace_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      namespace_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int POD_FIELD_NUMBER = 11;
  @SuppressWarnings("serial")
  private volatile Object pod_ = "";
  /**
   * <code>optional string pod = 11;</code>
   * @return Whether the pod field is set.
   */
  @Override
  public boolean hasPod() {
    return ((bitField0_ & 0x00000100) != 0);
  }
  /**
   * <code>optional string pod = 11;</code>
   * @return The pod.
   */
  @Override
  public String getPod() {
    Object ref = pod_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      pod_ = s;
      return s;
    }
  }
  /**
   * <code>optional string pod = 11;</code>
   * @return The bytes for pod.
   */
  @Override
  public ByteString
      getPodBytes() {
    Object ref = pod_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      pod_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int TARGET_CONTAINER_FIELD_NUMBER = 12;
  @SuppressWarnings("serial")
  private volatile Object targetContainer_ = "";
  /**
   * <code>optional string target_container = 12;</code>
   * @return Whether the targetContainer field is set.
   */
  @Override
  public boolean hasTargetContainer() {
    return ((bitField0_ & 0x00000200) != 0);
  }
  /**
   * <code>optional string target_container = 12;</code>
   * @return The targetContainer.
   */
  @Override
  public String getTargetContainer() {
    Object ref = targetContainer_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      targetContainer_ = s;
      return s;
    }
  }
  /**
   * <code>optional string target_container = 12;</code>
   * @return The bytes for targetContainer.
   */
  @Override
  public ByteString
      getTargetContainerBytes() {
    Object ref = targetContainer_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      targetContainer_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int SHELL_FIELD_NUMBER = 13;
  @SuppressWarnings("serial")
  private volatile Object shell_ = "";
  /**
   * <code>optional string shell = 13;</code>
   * @return Whether the shell field is set.
   */
  @Override
  public boolean hasShell() {
    return ((bitField0_ & 0x00000400) != 0);
  }
  /**
   * <code>optional string shell = 13;</code>
   * @return The shell.
   */
  @Override
  public String getShell() {
    Object ref = shell_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      shell_ = s;
      return s;
    }
  }
  /**
   * <code>optional string shell = 13;</code>
   * @return The bytes for shell.
   */
  @Override
  public ByteString
      getShellBytes() {
    Object ref = shell_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      shell_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int CWD_FIELD_NUMBER = 14;
  @SuppressWarnings("serial")
  private volatile Object cwd_ = "";
  /**
   * <code>optional string cwd = 14;</code>
   * @return Whether the cwd field is set.
   */
  @Override
  public boolean hasCwd() {
    return ((bitField0_ & 0x00000800) != 0);
  }
  /**
   * <code>optional string cwd = 14;</code>
   * @return The cwd.
   */
  @Override
  public String getCwd() {
    Object ref = cwd_;
    if (ref instanceof String) {
      return (String) ref;
    } else {
      ByteString bs = 
          (ByteString) ref;
      String s = bs.toStringUtf8();
      cwd_ = s;
      return s;
    }
  }
  /**
   * <code>optional string cwd = 14;</code>
   * @return The bytes for cwd.
   */
  @Override
  public ByteString
      getCwdBytes() {
    Object ref = cwd_;
    if (ref instanceof String) {
      ByteString b = 
          ByteString.copyFromUtf8(
              (String) ref);
      cwd_ = b;
      return b;
    } else {
      return (ByteString) ref;
    }
  }

  public static final int RAW_SHELL_FIELD_NUMBER = 15;
  private boolean rawShell_ = false;
  /**
   * <code>optional bool raw_shell = 15;</code>
   * @return Whether the rawShell field is set.
   */
  @Override public boolean hasRawShell() {
    return ((bitField0_ & 0x00001000) != 0);
  }
  /**
   * <code>optional bool raw_shell = 15;</code>
   * @return The rawShell.
   */
  @Override public boolean getRawShell() {
    return rawShell_;
  }

  public static final int RECONNECT_TOKEN_FIELD_NUMBER = 16;
  private Uuid reconnectToken_;
  /**
   * <code>optional Uuid reconnect_token = 16;</code>
   * @return Whether the reconnectToken field is set.
   */
  @Override
  public boolean hasReconnectToken() {
    return ((bitField0_ & 0x00002000) != 0);
  }
  /**
   * <code>optional Uuid reconnect_token = 16;</code>
   * @return The reconnectToken.
   */
  @Override
  public Uuid getReconnectToken() {
    return reconnectToken_ == null ? Uuid.getDefaultInstance() : reconnectToken_;
  }
  /**
   * <code>optional Uuid reconnect_token = 16;</code>
   */
  @Override
  public UuidOrBuilder getReconnectTokenOrBuilder() {
    return reconnectToken_ == null ? Uuid.getDefaultInstance() : reconnectToken_;
  }

  public static final int REQUEST_FIELD_NUMBER = 90;
  private RequestOptions request_;
  /**
   * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
   * @return Whether the request field is set.
   */
  @Override
  public boolean hasRequest() {
    return ((bitField0_ & 0x00004000) != 0);
  }
  /**
   * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
   * @return The request.
   */
  @Override
  public RequestOptions getRequest() {
    return request_ == null ? RequestOptions.getDefaultInstance() : request_;
  }
  /**
   * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
   */
  @Override
  public RequestOptionsOrBuilder getRequestOrBuilder() {
    return request_ == null ? RequestOptions.getDefaultInstance() : request_;
  }

  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    // The cached value is -1 when unknown, 1 when complete and 0 when incomplete. With no required
    // fields, the check always ends at 1.
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // container_id has no presence bit. It is written only when non-empty, so an empty id and an
    // unset id both serialize to zero bytes and cannot be told apart after parsing.
    if (!GeneratedMessage.isStringEmpty(containerId_)) {
      GeneratedMessage.writeString(output, 1, containerId_);
    }
    // Each command element is written as its own field-2 record, in list order. An empty list
    // writes nothing. getRaw hands over elements still held as bytes without decoding them.
    for (int i = 0; i < command_.size(); i++) {
      GeneratedMessage.writeString(output, 2, command_.getRaw(i));
    }
    // Optional scalars are written whenever their bit is set, even when the value is the default.
    // An explicit cols of 0 therefore survives a round trip, and hasCols is still true on the
    // receiving side.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeInt32(3, cols_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeInt32(4, rows_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      GeneratedMessage.writeString(output, 5, workingDir_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      GeneratedMessage.writeString(output, 6, user_);
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      output.writeBool(7, privileged_);
    }
    if (((bitField0_ & 0x00000020) != 0)) {
      output.writeMessage(8, getResume());
    }
    if (((bitField0_ & 0x00000040) != 0)) {
      output.writeEnum(9, provider_);
    }
    if (((bitField0_ & 0x00000080) != 0)) {
      GeneratedMessage.writeString(output, 10, namespace_);
    }
    if (((bitField0_ & 0x00000100) != 0)) {
      GeneratedMessage.writeString(output, 11, pod_);
    }
    if (((bitField0_ & 0x00000200) != 0)) {
      GeneratedMessage.writeString(output, 12, targetContainer_);
    }
    if (((bitField0_ & 0x00000400) != 0)) {
      GeneratedMessage.writeString(output, 13, shell_);
    }
    if (((bitField0_ & 0x00000800) != 0)) {
      GeneratedMessage.writeString(output, 14, cwd_);
    }
    if (((bitField0_ & 0x00001000) != 0)) {
      output.writeBool(15, rawShell_);
    }
    if (((bitField0_ & 0x00002000) != 0)) {
      output.writeMessage(16, getReconnectToken());
    }
    if (((bitField0_ & 0x00004000) != 0)) {
      // Field 90 with the length-delimited wire type has tag 90 << 3 | 2 = 722. That tag needs two
      // bytes on the wire.
      output.writeMessage(90, getRequest());
    }
    // Unknown fields kept from parsing are written back last. Data this class does not declare
    // passes through unchanged.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // -1 means the size has not been computed yet. A built message does not change, so the cached
    // size stays valid.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    // This sum must match exactly what writeTo emits. Callers use it to size length prefixes and
    // buffers ahead of time.
    size += computeSerializedSize_0();
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  private int computeSerializedSize_0() {
    int size = 0;
    if (!GeneratedMessage.isStringEmpty(containerId_)) {
      size += GeneratedMessage.computeStringSize(1, containerId_);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < command_.size(); i++) {
        dataSize += computeStringSizeNoTag(command_.getRaw(i));
      }
      size += dataSize;
      // Each command element needs exactly one tag byte, because its tag, 18, is below 128.
      // Example: the elements "ls" and "-l" each cost 1 length byte plus 2 data bytes. That gives
      // dataSize 6, plus 2 tag bytes, for 8 in total.
      size += 1 * getCommandList().size();
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(3, cols_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(4, rows_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += GeneratedMessage.computeStringSize(5, workingDir_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      size += GeneratedMessage.computeStringSize(6, user_);
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      size += CodedOutputStream
        .computeBoolSize(7, privileged_);
    }
    if (((bitField0_ & 0x00000020) != 0)) {
      size += CodedOutputStream
        .computeMessageSize(8, getResume());
    }
    if (((bitField0_ & 0x00000040) != 0)) {
      size += CodedOutputStream
        .computeEnumSize(9, provider_);
    }
    if (((bitField0_ & 0x00000080) != 0)) {
      size += GeneratedMessage.computeStringSize(10, namespace_);
    }
    if (((bitField0_ & 0x00000100) != 0)) {
      size += GeneratedMessage.computeStringSize(11, pod_);
    }
    if (((bitField0_ & 0x00000200) != 0)) {
      size += GeneratedMessage.computeStringSize(12, targetContainer_);
    }
    if (((bitField0_ & 0x00000400) != 0)) {
      size += GeneratedMessage.computeStringSize(13, shell_);
    }
    if (((bitField0_ & 0x00000800) != 0)) {
      size += GeneratedMessage.computeStringSize(14, cwd_);
    }
    if (((bitField0_ & 0x00001000) != 0)) {
      size += CodedOutputStream
        .computeBoolSize(15, rawShell_);
    }
    if (((bitField0_ & 0x00002000) != 0)) {
      size += CodedOutputStream
        .computeMessageSize(16, getReconnectToken());
    }
    if (((bitField0_ & 0x00004000) != 0)) {
      size += CodedOutputStream
        .computeMessageSize(90, getRequest());
    }
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Other Message types, such as a reflective copy of this type, go to the field-by-field
    // comparison in the superclass.
    if (!(obj instanceof ContainerExecOpenParams)) {
      return super.equals(obj);
    }
    ContainerExecOpenParams other = (ContainerExecOpenParams) obj;

    // container_id is compared by value without presence, so unset and "" are equal. This matches
    // how it serializes.
    if (!getContainerId()
        .equals(other.getContainerId())) return false;
    if (!getCommandList()
        .equals(other.getCommandList())) return false;
    // For optional fields, presence must match before values are compared. An explicitly set 0 is
    // not equal to an unset field.
    if (hasCols() != other.hasCols()) return false;
    if (hasCols()) {
      if (getCols()
          != other.getCols()) return false;
    }
    if (hasRows() != other.hasRows()) return false;
    if (hasRows()) {
      if (getRows()
          != other.getRows()) return false;
    }
    if (hasWorkingDir() != other.hasWorkingDir()) return false;
    if (hasWorkingDir()) {
      if (!getWorkingDir()
          .equals(other.getWorkingDir())) return false;
    }
    if (hasUser() != other.hasUser()) return false;
    if (hasUser()) {
      if (!getUser()
          .equals(other.getUser())) return false;
    }
    if (hasPrivileged() != other.hasPrivileged()) return false;
    if (hasPrivileged()) {
      if (getPrivileged()
          != other.getPrivileged()) return false;
    }
    if (hasResume() != other.hasResume()) return false;
    if (hasResume()) {
      if (!getResume()
          .equals(other.getResume())) return false;
    }
    if (hasProvider() != other.hasProvider()) return false;
    if (hasProvider()) {
      // provider is compared by its raw number. Two different unknown numbers are therefore
      // unequal, even though getProvider returns UNRECOGNIZED for both.
      if (provider_ != other.provider_) return false;
    }
    if (hasNamespace() != other.hasNamespace()) return false;
    if (hasNamespace()) {
      if (!getNamespace()
          .equals(other.getNamespace())) return false;
    }
    if (hasPod() != other.hasPod()) return false;
    if (hasPod()) {
      if (!getPod()
          .equals(other.getPod())) return false;
    }
    if (hasTargetContainer() != other.hasTargetContainer()) return false;
    if (hasTargetContainer()) {
      if (!getTargetContainer()
          .equals(other.getTargetContainer())) return false;
    }
    if (hasShell() != other.hasShell()) return false;
    if (hasShell()) {
      if (!getShell()
          .equals(other.getShell())) return false;
    }
    if (hasCwd() != other.hasCwd()) return false;
    if (hasCwd()) {
      if (!getCwd()
          .equals(other.getCwd())) return false;
    }
    if (hasRawShell() != other.hasRawShell()) return false;
    if (hasRawShell()) {
      if (getRawShell()
          != other.getRawShell()) return false;
    }
    if (hasReconnectToken() != other.hasReconnectToken()) return false;
    if (hasReconnectToken()) {
      if (!getReconnectToken()
          .equals(other.getReconnectToken())) return false;
    }
    if (hasRequest() != other.hasRequest()) return false;
    if (hasRequest()) {
      if (!getRequest()
          .equals(other.getRequest())) return false;
    }
    // Unknown fields count toward equality. Two messages that differ only in undeclared fields are
    // not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 means the hash has not been computed yet. A hash that happens to be 0 is recomputed on
    // every call, with the same result.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + CONTAINER_ID_FIELD_NUMBER;
    hash = (53 * hash) + getContainerId().hashCode();
    // command is mixed in only when non-empty, and container_id always is. This agrees with
    // equals, so equal messages hash alike.
    if (getCommandCount() > 0) {
      hash = (37 * hash) + COMMAND_FIELD_NUMBER;
      hash = (53 * hash) + getCommandList().hashCode();
    }
    if (hasCols()) {
      hash = (37 * hash) + COLS_FIELD_NUMBER;
      hash = (53 * hash) + getCols();
    }
    if (hasRows()) {
      hash = (37 * hash) + ROWS_FIELD_NUMBER;
      hash = (53 * hash) + getRows();
    }
    if (hasWorkingDir()) {
      hash = (37 * hash) + WORKING_DIR_FIELD_NUMBER;
      hash = (53 * hash) + getWorkingDir().hashCode();
    }
    if (hasUser()) {
      hash = (37 * hash) + USER_FIELD_NUMBER;
      hash = (53 * hash) + getUser().hashCode();
    }
    if (hasPrivileged()) {
      hash = (37 * hash) + PRIVILEGED_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashBoolean(
          getPrivileged());
    }
    if (hasResume()) {
      hash = (37 * hash) + RESUME_FIELD_NUMBER;
      hash = (53 * hash) + getResume().hashCode();
    }
    if (hasProvider()) {
      hash = (37 * hash) + PROVIDER_FIELD_NUMBER;
      hash = (53 * hash) + provider_;
    }
    if (hasNamespace()) {
      hash = (37 * hash) + NAMESPACE_FIELD_NUMBER;
      hash = (53 * hash) + getNamespace().hashCode();
    }
    if (hasPod()) {
      hash = (37 * hash) + POD_FIELD_NUMBER;
      hash = (53 * hash) + getPod().hashCode();
    }
    if (hasTargetContainer()) {
      hash = (37 * hash) + TARGET_CONTAINER_FIELD_NUMBER;
      hash = (53 * hash) + getTargetContainer().hashCode();
    }
    if (hasShell()) {
      hash = (37 * hash) + SHELL_FIELD_NUMBER;
      hash = (53 * hash) + getShell().hashCode();
    }
    if (hasCwd()) {
      hash = (37 * hash) + CWD_FIELD_NUMBER;
      hash = (53 * hash) + getCwd().hashCode();
    }
    if (hasRawShell()) {
      hash = (37 * hash) + RAW_SHELL_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashBoolean(
          getRawShell());
    }
    if (hasReconnectToken()) {
      hash = (37 * hash) + RECONNECT_TOKEN_FIELD_NUMBER;
      hash = (53 * hash) + getReconnectToken().hashCode();
    }
    if (hasRequest()) {
      hash = (37 * hash) + REQUEST_FIELD_NUMBER;
      hash = (53 * hash) + getRequest().hashCode();
    }
    // Unknown fields are hashed too, which keeps hashCode consistent with equals.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Malformed input, including invalid UTF-8 in a string field, fails with
   * InvalidProtocolBufferException.
   */
  public static ContainerExecOpenParams parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ContainerExecOpenParams parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ContainerExecOpenParams parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ContainerExecOpenParams parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ContainerExecOpenParams parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static ContainerExecOpenParams parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static ContainerExecOpenParams parseFrom(InputStream input)
      throws IOException {
    // Reads the stream to its end as a single message. Stream failures surface as IOException.
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ContainerExecOpenParams parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Expects a varint length prefix and reads only that many bytes, so several messages can share
   * one stream. Returns null if the stream is already at its end.
   */
  public static ContainerExecOpenParams parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static ContainerExecOpenParams parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static ContainerExecOpenParams parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input);
  }
  public static ContainerExecOpenParams parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // Goes through the default instance's toBuilder, which returns a bare builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(ContainerExecOpenParams prototype) {
    // Only fields that are present in the prototype, plus a non-empty container_id, are copied
    // onto the fresh builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it returns a bare builder and skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      AbstractMessage.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code fendarel.protocol.ContainerExecOpenParams}
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:fendarel.protocol.ContainerExecOpenParams)
      ContainerExecOpenParamsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return Container.internal_static_fendarel_protocol_ContainerExecOpenParams_descriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return Container.internal_static_fendarel_protocol_ContainerExecOpenParams_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              ContainerExecOpenParams.class, ContainerExecOpenParams.Builder.class);
    }

    // Construct using ContainerExecOpenParams.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        AbstractMessage.BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // alwaysUseFieldBuilders is a runtime switch. When it is on, all three nested builders are
      // created at once instead of on first use.
      if (GeneratedMessage.alwaysUseFieldBuilders) {
        internalGetResumeFieldBuilder();
        internalGetReconnectTokenFieldBuilder();
        internalGetRequestFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets every field and presence bit. Nested builders are disposed and dropped, so later
      // reads fall back to the defaults.
      bitField0_ = 0;
      containerId_ = "";
      command_ = LazyStringArrayList.emptyList();
      cols_ = 0;
      rows_ = 0;
      workingDir_ = "";
      user_ = "";
      privileged_ = false;
      resume_ = null;
      if (resumeBuilder_ != null) {
        resumeBuilder_.dispose();
        resumeBuilder_ = null;
      }
      provider_ = 0;
      namespace_ = "";
      pod_ = "";
      targetContainer_ = "";
      shell_ = "";
      cwd_ = "";
      rawShell_ = false;
      reconnectToken_ = null;
      if (reconnectTokenBuilder_ != null) {
        reconnectTokenBuilder_.dispose();
        reconnectTokenBuilder_ = null;
      }
      request_ = null;
      if (requestBuilder_ != null) {
        requestBuilder_.dispose();
        requestBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return Container.internal_static_fendarel_protocol_ContainerExecOpenParams_descriptor;
    }

    @Override
    public ContainerExecOpenParams getDefaultInstanceForType() {
      return ContainerExecOpenParams.getDefaultInstance();
    }

    @Override
    public ContainerExecOpenParams build() {
      ContainerExecOpenParams result = buildPartial();
      // This cannot throw for this type, because no field is required.
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public ContainerExecOpenParams buildPartial() {
      ContainerExecOpenParams result = new ContainerExecOpenParams(this);
      // When no builder bit is set, nothing is copied, and the result keeps the field defaults.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * The builder and the message number their presence bits differently. The builder keeps 0x1
     * for container_id and 0x2 for command, so each optional field sits two bits higher in the
     * builder than in the message, which has no bits for those two fields. Each branch below moves
     * a bit down by two places. For example, builder cols 0x4 becomes message 0x1, and builder
     * request 0x10000 becomes message 0x4000. A new optional field must be added to both layouts
     * at once, or presence is lost when the message is built.
     */
    private void buildPartial0(ContainerExecOpenParams result) {
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.containerId_ = containerId_;
      }
      // The list is frozen before the message shares it, so the built message is never affected by
      // later builder edits. The next write on this builder copies the list first through
      // ensureCommandIsMutable.
      if (((from_bitField0_ & 0x00000002) != 0)) {
        command_.makeImmutable();
        result.command_ = command_;
      }
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.cols_ = cols_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.rows_ = rows_;
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.workingDir_ = workingDir_;
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.user_ = user_;
        to_bitField0_ |= 0x00000008;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.privileged_ = privileged_;
        to_bitField0_ |= 0x00000010;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.resume_ = resumeBuilder_ == null
            ? resume_
            : resumeBuilder_.build();
        to_bitField0_ |= 0x00000020;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.provider_ = provider_;
        to_bitField0_ |= 0x00000040;
      }
      if (((from_bitField0_ & 0x00000200) != 0)) {
        result.namespace_ = namespace_;
        to_bitField0_ |= 0x00000080;
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.pod_ = pod_;
        to_bitField0_ |= 0x00000100;
      }
      if (((from_bitField0_ & 0x00000800) != 0)) {
        result.targetContainer_ = targetContainer_;
        to_bitField0_ |= 0x00000200;
      }
      if (((from_bitField0_ & 0x00001000) != 0)) {
        result.shell_ = shell_;
        to_bitField0_ |= 0x00000400;
      }
      if (((from_bitField0_ & 0x00002000) != 0)) {
        result.cwd_ = cwd_;
        to_bitField0_ |= 0x00000800;
      }
      if (((from_bitField0_ & 0x00004000) != 0)) {
        result.rawShell_ = rawShell_;
        to_bitField0_ |= 0x00001000;
      }
      if (((from_bitField0_ & 0x00008000) != 0)) {
        result.reconnectToken_ = reconnectTokenBuilder_ == null
            ? reconnectToken_
            : reconnectTokenBuilder_.build();
        to_bitField0_ |= 0x00002000;
      }
      if (((from_bitField0_ & 0x00010000) != 0)) {
        result.request_ = requestBuilder_ == null
            ? request_
            : requestBuilder_.build();
        to_bitField0_ |= 0x00004000;
      }
      // The result's bitField0_ starts at zero, so after this step exactly the optional fields
      // copied above are marked present.
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder mergeFrom(Message other) {
      // Messages of another type are merged field by field through reflection in the superclass.
      if (other instanceof ContainerExecOpenParams) {
        return mergeFrom((ContainerExecOpenParams)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(ContainerExecOpenParams other) {
      // Merging the default instance would change nothing, so it returns early.
      if (other == ContainerExecOpenParams.getDefaultInstance()) return this;
      // container_id is taken only when non-empty. An empty id in other never clears this
      // builder's id.
      if (!other.getContainerId().isEmpty()) {
        containerId_ = other.containerId_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      // Command lists are concatenated. When this builder's list is empty, it takes other's list
      // by reference. A later write copies that list first if it is not modifiable.
      if (!other.command_.isEmpty()) {
        if (command_.isEmpty()) {
          command_ = other.command_;
          bitField0_ |= 0x00000002;
        } else {
          ensureCommandIsMutable();
          command_.addAll(other.command_);
        }
        onChanged();
      }
      if (other.hasCols()) {
        setCols(other.getCols());
      }
      if (other.hasRows()) {
        setRows(other.getRows());
      }
      // Optional strings copy the stored form, String or bytes, as it is, without decoding.
      if (other.hasWorkingDir()) {
        workingDir_ = other.workingDir_;
        bitField0_ |= 0x00000010;
        onChanged();
      }
      if (other.hasUser()) {
        user_ = other.user_;
        bitField0_ |= 0x00000020;
        onChanged();
      }
      if (other.hasPrivileged()) {
        setPrivileged(other.getPrivileged());
      }
      // Message fields are merged recursively rather than replaced.
      if (other.hasResume()) {
        mergeResume(other.getResume());
      }
      if (other.hasProvider()) {
        // The raw number is copied, so an unknown enum value survives a merge.
        setProviderValue(other.getProviderValue());
      }
      if (other.hasNamespace()) {
        namespace_ = other.namespace_;
        bitField0_ |= 0x00000200;
        onChanged();
      }
      if (other.hasPod()) {
        pod_ = other.pod_;
        bitField0_ |= 0x00000400;
        onChanged();
      }
      if (other.hasTargetContainer()) {
        targetContainer_ = other.targetContainer_;
        bitField0_ |= 0x00000800;
        onChanged();
      }
      if (other.hasShell()) {
        shell_ = other.shell_;
        bitField0_ |= 0x00001000;
        onChanged();
      }
      if (other.hasCwd()) {
        cwd_ = other.cwd_;
        bitField0_ |= 0x00002000;
        onChanged();
      }
      if (other.hasRawShell()) {
        setRawShell(other.getRawShell());
      }
      if (other.hasReconnectToken()) {
        mergeReconnectToken(other.getReconnectToken());
      }
      if (other.hasRequest()) {
        mergeRequest(other.getRequest());
      }
      // Other's unknown fields are added to this builder's unknown fields.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected up front, even though this message declares no extensions of
      // its own.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          // Each tag is the field number shifted left three bits plus the wire type. For example,
          // 10 is field 1 length-delimited, 24 is field 3 varint, and 56 is field 7 varint.
          switch (tag) {
            // Tag 0 means the input ended cleanly.
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 fails with an exception on invalid UTF-8 rather than
              // replacing the bad bytes. A malformed string aborts the whole parse.
              containerId_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            // Each tag-18 record appends one element, so elements keep their wire order. The first
            // write makes the list private and sets the command bit.
            case 18: {
              ensureCommandIsMutable();
              command_.add(input.readStringRequireUtf8());
              break;
            } // case 18
            // If a scalar field appears more than once, the last occurrence wins.
            case 24: {
              cols_ = input.readInt32();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              rows_ = input.readInt32();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 42: {
              workingDir_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000010;
              break;
            } // case 42
            case 50: {
              user_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000020;
              break;
            } // case 50
            case 56: {
              privileged_ = input.readBool();
              bitField0_ |= 0x00000040;
              break;
            } // case 56
            // A repeated occurrence of a message field is merged into the value built so far
            // rather than replacing it.
            case 66: {
              input.readMessage(
                  internalGetResumeFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00000080;
              break;
            } // case 66
            case 72: {
              provider_ = input.readEnum();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            case 82: {
              namespace_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000200;
              break;
            } // case 82
            case 90: {
              pod_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000400;
              break;
            } // case 90
            case 98: {
              targetContainer_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000800;
              break;
            } // case 98
            case 106: {
              shell_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00001000;
              break;
            } // case 106
            case 114: {
              cwd_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00002000;
              break;
            } // case 114
            case 120: {
              rawShell_ = input.readBool();
              bitField0_ |= 0x00004000;
              break;
            } // case 120
            // Field 16 is the first field whose tag, 16 << 3 | 2 = 130, needs two varint bytes.
            case 130: {
              input.readMessage(
                  internalGetReconnectTokenFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00008000;
              break;
            } // case 130
            // 722 is field 90, request, with the length-delimited wire type.
            case 722: {
              input.readMessage(
                  internalGetRequestFieldBuilder().getBuilder(),
                  extensionRegistry);
              bitField0_ |= 0x00010000;
              break;
            } // case 722
            default: {
              // parseUnknownField keeps fields this message does not declare, so they can be
              // written back later. It returns false only for an end-group tag, which closes this
              // message.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // An I/O failure that was wrapped while reading is rethrown as the original IOException.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, so a parent builder is told about fields that
        // were already read.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Presence bits in the builder: 0x1 container_id, 0x2 command, then every optional field two
     * places higher than in the message, from 0x4 cols up to 0x10000 request. buildPartial0 maps
     * this layout onto the message layout.
     */
    private int bitField0_;

    private Object containerId_ = "";
    /**
     * <code>string container_id = 1;</code>
     * @return The containerId.
     */
    public String getContainerId() {
      Object ref = containerId_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        containerId_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>string container_id = 1;</code>
     * @return The bytes for containerId.
     */
    public ByteString
        getContainerIdBytes() {
      Object ref = containerId_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        containerId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>string container_id = 1;</code>
     * @param value The containerId to set.
     * @return This builder for chaining.
     */
    public Builder setContainerId(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      containerId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>string container_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearContainerId() {
      // Resets the field to the default instance's value, "", and clears presence.
      containerId_ = getDefaultInstance().getContainerId();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * <code>string container_id = 1;</code>
     * @param value The bytes for containerId to set.
     * @return This builder for chaining.
     */
    public Builder setContainerIdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      // Bytes that are not valid UTF-8 are rejected with an exception, so the getters can always
      // decode the field.
      checkByteStringIsUtf8(value);
      containerId_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private LazyStringArrayList command_ =
        LazyStringArrayList.emptyList();
    /**
     * Replaces a shared or frozen list with a private copy before any write. It also sets the
     * command bit, so calling it marks command present in the builder.
     */
    private void ensureCommandIsMutable() {
      if (!command_.isModifiable()) {
        command_ = new LazyStringArrayList(command_);
      }
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>repeated string command = 2;</code>
     * @return A list containing the command.
     */
    public ProtocolStringList
        getCommandList() {
      // Freezes the list before returning it, so a caller cannot change builder state through it.
      // The next builder write makes a fresh copy.
      command_.makeImmutable();
      return command_;
    }
    /**
     * <code>repeated string command = 2;</code>
     * @return The count of command.
     */
    public int getCommandCount() {
      return command_.size();
    }
    /**
     * <code>repeated string command = 2;</code>
     * @param index The index of the element to return.
     * @return The command at the given index.
     */
    public String getCommand(int index) {
      return command_.get(index);
    }
    /**
     * <code>repeated string command = 2;</code>
     * @param index The index of the value to return.
     * @return The bytes of the command at the given index.
     */
    public ByteString
        getCommandBytes(int index) {
      return command_.getByteString(index);
    }
    /**
     * <code>repeated string command = 2;</code>
     * @param index The index to set the value at.
     * @param value The command to set.
     * @return This builder for chaining.
     */
    public Builder setCommand(
        int index, String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureCommandIsMutable();
      command_.set(index, value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string command = 2;</code>
     * @param value The command to add.
     * @return This builder for chaining.
     */
    public Builder addCommand(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      ensureCommandIsMutable();
      command_.add(value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string command = 2;</code>
     * @param values The command to add.
     * @return This builder for chaining.
     */
    public Builder addAllCommand(
        Iterable<String> values) {
      ensureCommandIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, command_);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>repeated string command = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearCommand() {
      // Goes back to the shared empty list. No copy is needed until the next write.
      command_ =
        LazyStringArrayList.emptyList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    /**
     * <code>repeated string command = 2;</code>
     * @param value The bytes of the command to add.
     * @return This builder for chaining.
     */
    public Builder addCommandBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      ensureCommandIsMutable();
      command_.add(value);
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }

    private int cols_ ;
    /**
     * <code>optional int32 cols = 3;</code>
     * @return Whether the cols field is set.
     */
    @Override
    public boolean hasCols() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>optional int32 cols = 3;</code>
     * @return The cols.
     */
    @Override
    public int getCols() {
      return cols_;
    }
    /**
     * <code>optional int32 cols = 3;</code>
     * @param value The cols to set.
     * @return This builder for chaining.
     */
    public Builder setCols(int value) {

      // There is no range check. Negative values are accepted, and like any negative int32 they
      // take ten bytes as a varint on the wire.
      cols_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 cols = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearCols() {
      bitField0_ = (bitField0_ & ~0x00000004);
      cols_ = 0;
      onChanged();
      return this;
    }

    private int rows_ ;
    /**
     * <code>optional int32 rows = 4;</code>
     * @return Whether the rows field is set.
     */
    @Override
    public boolean hasRows() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <code>optional int32 rows = 4;</code>
     * @return The rows.
     */
    @Override
    public int getRows() {
      return rows_;
    }
    /**
     * <code>optional int32 rows = 4;</code>
     * @param value The rows to set.
     * @return This builder for chaining.
     */
    public Builder setRows(int value) {

      rows_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>optional int32 rows = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearRows() {
      bitField0_ = (bitField0_ & ~0x00000008);
      rows_ = 0;
      onChanged();
      return this;
    }

    private Object workingDir_ = "";
    /**
     * <code>optional string working_dir = 5;</code>
     * @return Whether the workingDir field is set.
     */
    public boolean hasWorkingDir() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    /**
     * <code>optional string working_dir = 5;</code>
     * @return The workingDir.
     */
    public String getWorkingDir() {
      Object ref = workingDir_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        workingDir_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string working_dir = 5;</code>
     * @return The bytes for workingDir.
     */
    public ByteString
        getWorkingDirBytes() {
      Object ref = workingDir_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        workingDir_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string working_dir = 5;</code>
     * @param value The workingDir to set.
     * @return This builder for chaining.
     */
    public Builder setWorkingDir(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      workingDir_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>optional string working_dir = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearWorkingDir() {
      workingDir_ = getDefaultInstance().getWorkingDir();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    /**
     * <code>optional string working_dir = 5;</code>
     * @param value The bytes for workingDir to set.
     * @return This builder for chaining.
     */
    public Builder setWorkingDirBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      workingDir_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }

    private Object user_ = "";
    /**
     * <code>optional string user = 6;</code>
     * @return Whether the user field is set.
     */
    public boolean hasUser() {
      return ((bitField0_ & 0x00000020) != 0);
    }
    /**
     * <code>optional string user = 6;</code>
     * @return The user.
     */
    public String getUser() {
      Object ref = user_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        user_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string user = 6;</code>
     * @return The bytes for user.
     */
    public ByteString
        getUserBytes() {
      Object ref = user_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        user_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string user = 6;</code>
     * @param value The user to set.
     * @return This builder for chaining.
     */
    public Builder setUser(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      user_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    /**
     * <code>optional string user = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearUser() {
      user_ = getDefaultInstance().getUser();
      bitField0_ = (bitField0_ & ~0x00000020);
      onChanged();
      return this;
    }
    /**
     * <code>optional string user = 6;</code>
     * @param value The bytes for user to set.
     * @return This builder for chaining.
     */
    public Builder setUserBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      user_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }

    private boolean privileged_ ;
    /**
     * <code>optional bool privileged = 7;</code>
     * @return Whether the privileged field is set.
     */
    @Override
    public boolean hasPrivileged() {
      return ((bitField0_ & 0x00000040) != 0);
    }
    /**
     * <code>optional bool privileged = 7;</code>
     * @return The privileged.
     */
    @Override
    public boolean getPrivileged() {
      return privileged_;
    }
    /**
     * <code>optional bool privileged = 7;</code>
     * @param value The privileged to set.
     * @return This builder for chaining.
     */
    public Builder setPrivileged(boolean value) {

      privileged_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    /**
     * <code>optional bool privileged = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearPrivileged() {
      bitField0_ = (bitField0_ & ~0x00000040);
      privileged_ = false;
      onChanged();
      return this;
    }

    private Cursor resume_;
    private SingleFieldBuilder<
        Cursor, Cursor.Builder, CursorOrBuilder> resumeBuilder_;
    /**
     * <code>optional Cursor resume = 8;</code>
     * @return Whether the resume field is set.
     */
    public boolean hasResume() {
      return ((bitField0_ & 0x00000080) != 0);
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     * @return The resume.
     */
    public Cursor getResume() {
      // While a nested builder exists, it owns the value and resume_ stays null, so reads go
      // through the nested builder.
      if (resumeBuilder_ == null) {
        return resume_ == null ? Cursor.getDefaultInstance() : resume_;
      } else {
        return resumeBuilder_.getMessage();
      }
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    public Builder setResume(Cursor value) {
      // null is rejected here only when no nested builder exists. Otherwise the nested builder's
      // setMessage receives the value.
      if (resumeBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        resume_ = value;
      } else {
        resumeBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    public Builder setResume(
        Cursor.Builder builderForValue) {
      if (resumeBuilder_ == null) {
        resume_ = builderForValue.build();
      } else {
        resumeBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    public Builder mergeResume(Cursor value) {
      if (resumeBuilder_ == null) {
        // An existing non-default value is merged field by field. If the field is unset or
        // default, the incoming value is taken as it is.
        if (((bitField0_ & 0x00000080) != 0) &&
          resume_ != null &&
          resume_ != Cursor.getDefaultInstance()) {
          getResumeBuilder().mergeFrom(value);
        } else {
          resume_ = value;
        }
      } else {
        resumeBuilder_.mergeFrom(value);
      }
      if (resume_ != null) {
        bitField0_ |= 0x00000080;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    public Builder clearResume() {
      // Clears presence and detaches the nested builder, so later reads fall back to the default
      // Cursor.
      bitField0_ = (bitField0_ & ~0x00000080);
      resume_ = null;
      if (resumeBuilder_ != null) {
        resumeBuilder_.dispose();
        resumeBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    public Cursor.Builder getResumeBuilder() {
      // Asking for the nested builder marks resume present, even if the caller then changes
      // nothing. An empty Cursor is then serialized.
      bitField0_ |= 0x00000080;
      onChanged();
      return internalGetResumeFieldBuilder().getBuilder();
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    public CursorOrBuilder getResumeOrBuilder() {
      if (resumeBuilder_ != null) {
        return resumeBuilder_.getMessageOrBuilder();
      } else {
        return resume_ == null ?
            Cursor.getDefaultInstance() : resume_;
      }
    }
    /**
     * <code>optional Cursor resume = 8;</code>
     */
    private SingleFieldBuilder<
        Cursor, Cursor.Builder, CursorOrBuilder>
        internalGetResumeFieldBuilder() {
      // The nested builder is created once, seeded with the current value. resume_ is then
      // dropped, so only the nested builder holds the state.
      if (resumeBuilder_ == null) {
        resumeBuilder_ = new SingleFieldBuilder<
            Cursor, Cursor.Builder, CursorOrBuilder>(
                getResume(),
                getParentForChildren(),
                isClean());
        resume_ = null;
      }
      return resumeBuilder_;
    }

    private int provider_ = 0;
    /**
     * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
     * @return Whether the provider field is set.
     */
    @Override public boolean hasProvider() {
      return ((bitField0_ & 0x00000100) != 0);
    }
    /**
     * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
     * @return The enum numeric value on the wire for provider.
     */
    @Override public int getProviderValue() {
      return provider_;
    }
    /**
     * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
     * @param value The enum numeric value on the wire for provider to set.
     * @return This builder for chaining.
     */
    public Builder setProviderValue(int value) {
      // Any int is accepted, including numbers ContainerProvider does not define. getProvider then
      // returns UNRECOGNIZED, while the number itself is still serialized.
      provider_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    /**
     * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
     * @return The provider.
     */
    @Override
    public ContainerProvider getProvider() {
      ContainerProvider result = ContainerProvider.forNumber(provider_);
      return result == null ? ContainerProvider.UNRECOGNIZED : result;
    }
    /**
     * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
     * @param value The provider to set.
     * @return This builder for chaining.
     */
    public Builder setProvider(ContainerProvider value) {
      if (value == null) {
        throw new NullPointerException();
      }
      bitField0_ |= 0x00000100;
      provider_ = value.getNumber();
      onChanged();
      return this;
    }
    /**
     * <code>optional .fendarel.protocol.ContainerProvider provider = 9;</code>
     * @return This builder for chaining.
     */
    public Builder clearProvider() {
      bitField0_ = (bitField0_ & ~0x00000100);
      provider_ = 0;
      onChanged();
      return this;
    }

    private Object namespace_ = "";
    /**
     * <code>optional string namespace = 10;</code>
     * @return Whether the namespace field is set.
     */
    public boolean hasNamespace() {
      return ((bitField0_ & 0x00000200) != 0);
    }
    /**
     * <code>optional string namespace = 10;</code>
     * @return The namespace.
     */
    public String getNamespace() {
      Object ref = namespace_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        namespace_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string namespace = 10;</code>
     * @return The bytes for namespace.
     */
    public ByteString
        getNamespaceBytes() {
      Object ref = namespace_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        namespace_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string namespace = 10;</code>
     * @param value The namespace to set.
     * @return This builder for chaining.
     */
    public Builder setNamespace(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      namespace_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }
    /**
     * <code>optional string namespace = 10;</code>
     * @return This builder for chaining.
     */
    public Builder clearNamespace() {
      namespace_ = getDefaultInstance().getNamespace();
      bitField0_ = (bitField0_ & ~0x00000200);
      onChanged();
      return this;
    }
    /**
     * <code>optional string namespace = 10;</code>
     * @param value The bytes for namespace to set.
     * @return This builder for chaining.
     */
    public Builder setNamespaceBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      namespace_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }

    private Object pod_ = "";
    /**
     * <code>optional string pod = 11;</code>
     * @return Whether the pod field is set.
     */
    public boolean hasPod() {
      return ((bitField0_ & 0x00000400) != 0);
    }
    /**
     * <code>optional string pod = 11;</code>
     * @return The pod.
     */
    public String getPod() {
      Object ref = pod_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        pod_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string pod = 11;</code>
     * @return The bytes for pod.
     */
    public ByteString
        getPodBytes() {
      Object ref = pod_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        pod_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string pod = 11;</code>
     * @param value The pod to set.
     * @return This builder for chaining.
     */
    public Builder setPod(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      pod_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    /**
     * <code>optional string pod = 11;</code>
     * @return This builder for chaining.
     */
    public Builder clearPod() {
      pod_ = getDefaultInstance().getPod();
      bitField0_ = (bitField0_ & ~0x00000400);
      onChanged();
      return this;
    }
    /**
     * <code>optional string pod = 11;</code>
     * @param value The bytes for pod to set.
     * @return This builder for chaining.
     */
    public Builder setPodBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      pod_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }

    private Object targetContainer_ = "";
    /**
     * <code>optional string target_container = 12;</code>
     * @return Whether the targetContainer field is set.
     */
    public boolean hasTargetContainer() {
      return ((bitField0_ & 0x00000800) != 0);
    }
    /**
     * <code>optional string target_container = 12;</code>
     * @return The targetContainer.
     */
    public String getTargetContainer() {
      Object ref = targetContainer_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        targetContainer_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string target_container = 12;</code>
     * @return The bytes for targetContainer.
     */
    public ByteString
        getTargetContainerBytes() {
      Object ref = targetContainer_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        targetContainer_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string target_container = 12;</code>
     * @param value The targetContainer to set.
     * @return This builder for chaining.
     */
    public Builder setTargetContainer(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      targetContainer_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    /**
     * <code>optional string target_container = 12;</code>
     * @return This builder for chaining.
     */
    public Builder clearTargetContainer() {
      targetContainer_ = getDefaultInstance().getTargetContainer();
      bitField0_ = (bitField0_ & ~0x00000800);
      onChanged();
      return this;
    }
    /**
     * <code>optional string target_container = 12;</code>
     * @param value The bytes for targetContainer to set.
     * @return This builder for chaining.
     */
    public Builder setTargetContainerBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      targetContainer_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }

    private Object shell_ = "";
    /**
     * <code>optional string shell = 13;</code>
     * @return Whether the shell field is set.
     */
    public boolean hasShell() {
      return ((bitField0_ & 0x00001000) != 0);
    }
    /**
     * <code>optional string shell = 13;</code>
     * @return The shell.
     */
    public String getShell() {
      Object ref = shell_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        shell_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string shell = 13;</code>
     * @return The bytes for shell.
     */
    public ByteString
        getShellBytes() {
      Object ref = shell_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        shell_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string shell = 13;</code>
     * @param value The shell to set.
     * @return This builder for chaining.
     */
    public Builder setShell(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      shell_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }
    /**
     * <code>optional string shell = 13;</code>
     * @return This builder for chaining.
     */
    public Builder clearShell() {
      shell_ = getDefaultInstance().getShell();
      bitField0_ = (bitField0_ & ~0x00001000);
      onChanged();
      return this;
    }
    /**
     * <code>optional string shell = 13;</code>
     * @param value The bytes for shell to set.
     * @return This builder for chaining.
     */
    public Builder setShellBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      shell_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }

    private Object cwd_ = "";
    /**
     * <code>optional string cwd = 14;</code>
     * @return Whether the cwd field is set.
     */
    public boolean hasCwd() {
      return ((bitField0_ & 0x00002000) != 0);
    }
    /**
     * <code>optional string cwd = 14;</code>
     * @return The cwd.
     */
    public String getCwd() {
      Object ref = cwd_;
      if (!(ref instanceof String)) {
        ByteString bs =
            (ByteString) ref;
        String s = bs.toStringUtf8();
        cwd_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    /**
     * <code>optional string cwd = 14;</code>
     * @return The bytes for cwd.
     */
    public ByteString
        getCwdBytes() {
      Object ref = cwd_;
      if (ref instanceof String) {
        ByteString b =
            ByteString.copyFromUtf8(
                (String) ref);
        cwd_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * <code>optional string cwd = 14;</code>
     * @param value The cwd to set.
     * @return This builder for chaining.
     */
    public Builder setCwd(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      cwd_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }
    /**
     * <code>optional string cwd = 14;</code>
     * @return This builder for chaining.
     */
    public Builder clearCwd() {
      cwd_ = getDefaultInstance().getCwd();
      bitField0_ = (bitField0_ & ~0x00002000);
      onChanged();
      return this;
    }
    /**
     * <code>optional string cwd = 14;</code>
     * @param value The bytes for cwd to set.
     * @return This builder for chaining.
     */
    public Builder setCwdBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      cwd_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }

    private boolean rawShell_ ;
    /**
     * <code>optional bool raw_shell = 15;</code>
     * @return Whether the rawShell field is set.
     */
    @Override
    public boolean hasRawShell() {
      return ((bitField0_ & 0x00004000) != 0);
    }
    /**
     * <code>optional bool raw_shell = 15;</code>
     * @return The rawShell.
     */
    @Override
    public boolean getRawShell() {
      return rawShell_;
    }
    /**
     * <code>optional bool raw_shell = 15;</code>
     * @param value The rawShell to set.
     * @return This builder for chaining.
     */
    public Builder setRawShell(boolean value) {

      rawShell_ = value;
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    /**
     * <code>optional bool raw_shell = 15;</code>
     * @return This builder for chaining.
     */
    public Builder clearRawShell() {
      bitField0_ = (bitField0_ & ~0x00004000);
      rawShell_ = false;
      onChanged();
      return this;
    }

    private Uuid reconnectToken_;
    private SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder> reconnectTokenBuilder_;
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     * @return Whether the reconnectToken field is set.
     */
    public boolean hasReconnectToken() {
      return ((bitField0_ & 0x00008000) != 0);
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     * @return The reconnectToken.
     */
    public Uuid getReconnectToken() {
      if (reconnectTokenBuilder_ == null) {
        return reconnectToken_ == null ? Uuid.getDefaultInstance() : reconnectToken_;
      } else {
        return reconnectTokenBuilder_.getMessage();
      }
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    public Builder setReconnectToken(Uuid value) {
      if (reconnectTokenBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        reconnectToken_ = value;
      } else {
        reconnectTokenBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00008000;
      onChanged();
      return this;
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    public Builder setReconnectToken(
        Uuid.Builder builderForValue) {
      if (reconnectTokenBuilder_ == null) {
        reconnectToken_ = builderForValue.build();
      } else {
        reconnectTokenBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00008000;
      onChanged();
      return this;
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    public Builder mergeReconnectToken(Uuid value) {
      // Same merge rule as for resume: merge into an existing non-default token, otherwise take
      // the value as it is.
      if (reconnectTokenBuilder_ == null) {
        if (((bitField0_ & 0x00008000) != 0) &&
          reconnectToken_ != null &&
          reconnectToken_ != Uuid.getDefaultInstance()) {
          getReconnectTokenBuilder().mergeFrom(value);
        } else {
          reconnectToken_ = value;
        }
      } else {
        reconnectTokenBuilder_.mergeFrom(value);
      }
      if (reconnectToken_ != null) {
        bitField0_ |= 0x00008000;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    public Builder clearReconnectToken() {
      bitField0_ = (bitField0_ & ~0x00008000);
      reconnectToken_ = null;
      if (reconnectTokenBuilder_ != null) {
        reconnectTokenBuilder_.dispose();
        reconnectTokenBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    public Uuid.Builder getReconnectTokenBuilder() {
      // Asking for the nested builder marks reconnect_token present, even if nothing is then set
      // on it.
      bitField0_ |= 0x00008000;
      onChanged();
      return internalGetReconnectTokenFieldBuilder().getBuilder();
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    public UuidOrBuilder getReconnectTokenOrBuilder() {
      if (reconnectTokenBuilder_ != null) {
        return reconnectTokenBuilder_.getMessageOrBuilder();
      } else {
        return reconnectToken_ == null ?
            Uuid.getDefaultInstance() : reconnectToken_;
      }
    }
    /**
     * <code>optional Uuid reconnect_token = 16;</code>
     */
    private SingleFieldBuilder<
        Uuid, Uuid.Builder, UuidOrBuilder>
        internalGetReconnectTokenFieldBuilder() {
      // The nested builder becomes the only holder of the token; reconnectToken_ is set to null.
      if (reconnectTokenBuilder_ == null) {
        reconnectTokenBuilder_ = new SingleFieldBuilder<
            Uuid, Uuid.Builder, UuidOrBuilder>(
                getReconnectToken(),
                getParentForChildren(),
                isClean());
        reconnectToken_ = null;
      }
      return reconnectTokenBuilder_;
    }

    private RequestOptions request_;
    private SingleFieldBuilder<
        RequestOptions, RequestOptions.Builder, RequestOptionsOrBuilder> requestBuilder_;
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     * @return Whether the request field is set.
     */
    @Override
    public boolean hasRequest() {
      return ((bitField0_ & 0x00010000) != 0);
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     * @return The request.
     */
    @Override
    public RequestOptions getRequest() {
      if (requestBuilder_ == null) {
        return request_ == null ? RequestOptions.getDefaultInstance() : request_;
      } else {
        return requestBuilder_.getMessage();
      }
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    public Builder setRequest(RequestOptions value) {
      if (requestBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        request_ = value;
      } else {
        requestBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    public Builder setRequest(
        RequestOptions.Builder builderForValue) {
      if (requestBuilder_ == null) {
        request_ = builderForValue.build();
      } else {
        requestBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    public Builder mergeRequest(RequestOptions value) {
      // Same merge rule as for resume, applied to request.
      if (requestBuilder_ == null) {
        if (((bitField0_ & 0x00010000) != 0) &&
          request_ != null &&
          request_ != RequestOptions.getDefaultInstance()) {
          getRequestBuilder().mergeFrom(value);
        } else {
          request_ = value;
        }
      } else {
        requestBuilder_.mergeFrom(value);
      }
      if (request_ != null) {
        bitField0_ |= 0x00010000;
        onChanged();
      }
      return this;
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    public Builder clearRequest() {
      bitField0_ = (bitField0_ & ~0x00010000);
      request_ = null;
      if (requestBuilder_ != null) {
        requestBuilder_.dispose();
        requestBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    public RequestOptions.Builder getRequestBuilder() {
      // Asking for the nested builder marks request present, so an empty RequestOptions is then
      // serialized.
      bitField0_ |= 0x00010000;
      onChanged();
      return internalGetRequestFieldBuilder().getBuilder();
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    @Override
    public RequestOptionsOrBuilder getRequestOrBuilder() {
      if (requestBuilder_ != null) {
        return requestBuilder_.getMessageOrBuilder();
      } else {
        return request_ == null ?
            RequestOptions.getDefaultInstance() : request_;
      }
    }
    /**
     * <code>optional .fendarel.protocol.RequestOptions request = 90;</code>
     */
    private SingleFieldBuilder<
        RequestOptions, RequestOptions.Builder, RequestOptionsOrBuilder>
        internalGetRequestFieldBuilder() {
      // The nested builder becomes the only holder of the value; request_ is set to null.
      if (requestBuilder_ == null) {
        requestBuilder_ = new SingleFieldBuilder<
            RequestOptions, RequestOptions.Builder, RequestOptionsOrBuilder>(
                getRequest(),
                getParentForChildren(),
                isClean());
        request_ = null;
      }
      return requestBuilder_;
    }

    // @@protoc_insertion_point(builder_scope:fendarel.protocol.ContainerExecOpenParams)
  }

  // @@protoc_insertion_point(class_scope:fendarel.protocol.ContainerExecOpenParams)
  private static final ContainerExecOpenParams DEFAULT_INSTANCE;
  static {
    // A single shared empty message. newBuilder, clear*() and getDefaultInstanceForType all start
    // from it.
    DEFAULT_INSTANCE = new ContainerExecOpenParams();
  }

  public static ContainerExecOpenParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ContainerExecOpenParams>
      PARSER = new AbstractParser<ContainerExecOpenParams>() {
    @Override
    public ContainerExecOpenParams parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parsing fills a fresh builder. If it fails, the exception carries everything read so far
      // through setUnfinishedMessage.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // This is converted so that callers of the parser only ever see
        // InvalidProtocolBufferException.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped the same way, with the partial message attached.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the initialization check. No field is required, so the result is the
      // same as build.
      return builder.buildPartial();
    }
  };

  public static Parser<ContainerExecOpenParams> parser() {
    return PARSER;
  }

  @Override
  public Parser<ContainerExecOpenParams> getParserForType() {
    return PARSER;
  }

  @Override
  public ContainerExecOpenParams getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
