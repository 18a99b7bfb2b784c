/*
 * Builds and holds the protobuf file descriptor for the process listing and signalling messages,
 * following the same static initialization sequence as the other descriptor holders in this
 * package. The initializer checks the runtime version, parses the serialized descriptor against
 * four dependencies, and caches one descriptor and accessor table for each of six message types,
 * indexed 0 to 5. It finishes by resolving features and applying a registry containing the Rpc
 * extension. Callers reach the result through getDescriptor(), which forces this initialization on
 * first use.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.Descriptors;
import com.fendarel.agent.shadow.protobuf.EmptyProto;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistry;
import com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite;
import com.fendarel.agent.shadow.protobuf.GeneratedFile;
import com.fendarel.agent.shadow.protobuf.GeneratedMessage;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;
import com.fendarel.agent.shadow.protobuf.TimestampProto;

/**
 * 进程服务 RPC。
 */
public final class Process extends GeneratedFile {
  /**
   * Private constructor; the class exposes only static state.
   */
  private Process() {
  }

  /**
   * No-op because nothing here registers extensions of its own.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast routes to the lite overload; an uncast call would bind back to this method and
    // recurse indefinitely.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  /**
   * All six descriptor/table pairs are final and set once in the static block; package-private so
   * the message classes in this package can use them directly.
   */
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_ProcessInfo_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_ProcessInfo_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_ProcessListParams_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_ProcessListParams_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_ProcessListResult_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_ProcessListResult_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_ProcessSignalParams_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_ProcessSignalParams_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_ProcessSignalResult_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_ProcessSignalResult_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_ProcessListEvent_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_ProcessListEvent_fieldAccessorTable;

  /**
   * Referencing this method loads the class and runs its static block, so the descriptor it
   * returns is complete.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Only the static block assigns this.
   */
  private static final Descriptors.FileDescriptor
      descriptor;
  static {
    // Fails class initialization up front if the runtime is incompatible with 4.35.1, so later
    // descriptor calls never run on a mismatched library.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "Process");
    // The concatenated literals form one serialized descriptor. Its embedded lengths must stay
    // consistent, so it cannot be safely edited piece by piece.
    java.lang.String[] descriptorData = {
      "\n\034fendarel/agent/process.proto\022\021fendarel" +
      ".protocol\032\025fendarel/common.proto\032\022fendar" +
      "el/rpc.proto\032\033google/protobuf/empty.prot" +
      "o\032\037google/protobuf/timestamp.proto\"\250\002\n\013P" +
      "rocessInfo\022\013\n\003pid\030\001 \001(\003\022\027\n\nparent_pid\030\002 " +
      "\001(\003H\000\210\001\001\022\014\n\004name\030\003 \001(\t\022\021\n\004path\030\004 \001(\tH\001\210\001" +
      "\001\022\031\n\014command_line\030\005 \001(\tH\002\210\001\001\022\023\n\013cpu_perc" +
      "ent\030\006 \001(\001\022\027\n\017resident_memory\030\007 \001(\003\022\024\n\014th" +
      "read_count\030\010 \001(\005\022.\n\nstarted_at\030\t \001(\0132\032.g" +
      "oogle.protobuf.Timestamp\022\021\n\004user\030\n \001(\tH\003" +
      "\210\001\001B\r\n\013_parent_pidB\007\n\005_pathB\017\n\r_command_" +
      "lineB\007\n\005_user\"\304\001\n\021ProcessListParams\022\022\n\005q" +
      "uery\030\001 \001(\tH\000\210\001\001\022\021\n\004tree\030\002 \001(\010H\001\210\001\001\0221\n\004pa" +
      "ge\030\003 \001(\0132\036.fendarel.protocol.PageRequest" +
      "H\002\210\001\001\022.\n\006resume\030\005 \001(\0132\031.fendarel.protoco" +
      "l.CursorH\003\210\001\001B\010\n\006_queryB\007\n\005_treeB\007\n\005_pag" +
      "eB\t\n\007_resume\"q\n\021ProcessListResult\0221\n\tpro" +
      "cesses\030\001 \003(\0132\036.fendarel.protocol.Process" +
      "Info\022)\n\004page\030\002 \001(\0132\033.fendarel.protocol.P" +
      "ageInfo\"\231\001\n\023ProcessSignalParams\022\013\n\003pid\030\001" +
      " \001(\003\0220\n\006signal\030\002 \001(\0162 .fendarel.protocol" +
      ".ProcessSignal\0227\n\007request\030Z \001(\0132!.fendar" +
      "el.protocol.RequestOptionsH\000\210\001\001B\n\n\010_requ" +
      "est\"Z\n\023ProcessSignalResult\0223\n\006result\030\001 \001" +
      "(\0132#.fendarel.protocol.OperationOutcome\022" +
      "\016\n\006exists\030\002 \001(\010\"\273\001\n\020ProcessListEvent\022/\n\004" +
      "meta\030\001 \001(\0132!.fendarel.protocol.StreamRev" +
      "ision\0228\n\010snapshot\030\002 \001(\0132$.fendarel.proto" +
      "col.ProcessListResultH\000\0223\n\007control\030\004 \001(\013" +
      "2 .fendarel.protocol.StreamControlH\000B\007\n\005" +
      "event*f\n\rProcessSignal\022\036\n\032PROCESS_SIGNAL" +
      "_UNSPECIFIED\020\000\022\034\n\030PROCESS_SIGNAL_TERMINA" +
      "TE\020\001\022\027\n\023PROCESS_SIGNAL_KILL\020\0022\320\001\n\016Proces" +
      "sService\022^\n\tSubscribe\022$.fendarel.protoco" +
      "l.ProcessListParams\032#.fendarel.protocol." +
      "ProcessListEvent\"\004\210\265\03050\001\022^\n\006Signal\022&.fen" +
      "darel.protocol.ProcessSignalParams\032&.fen" +
      "darel.protocol.ProcessSignalResult\"\004\210\265\0306" +
      "B\034\n\030com.fendarel.agent.protoP\001b\006proto3"
    };
    // The dependency array must provide every file the data imports; calling their getDescriptor()
    // also initializes those classes first.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
        com.fendarel.agent.proto.Common.getDescriptor(),
        com.fendarel.agent.proto.Rpc.getDescriptor(),
        EmptyProto.getDescriptor(),
        TimestampProto.getDescriptor(),
      });
    // getMessageType counts only messages, in declaration order, so indexes run 0 through 5. An
    // enum type in the same file takes no index here.
    internal_static_fendarel_protocol_ProcessInfo_descriptor =
      getDescriptor().getMessageType(0);
    // Ten names in field order; each is the stem of the accessors the reflection table resolves
    // for ProcessInfo.
    internal_static_fendarel_protocol_ProcessInfo_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessInfo_descriptor,
        new java.lang.String[] { "Pid", "ParentPid", "Name", "Path", "CommandLine", "CpuPercent", "ResidentMemory", "ThreadCount", "StartedAt", "User", });
    internal_static_fendarel_protocol_ProcessListParams_descriptor =
      getDescriptor().getMessageType(1);
    // Query, Tree, Page and Resume, one per field of the list request.
    internal_static_fendarel_protocol_ProcessListParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessListParams_descriptor,
        new java.lang.String[] { "Query", "Tree", "Page", "Resume", });
    internal_static_fendarel_protocol_ProcessListResult_descriptor =
      getDescriptor().getMessageType(2);
    // Processes is a repeated field and Page a single message, so the table resolves list
    // accessors for the first and plain ones for the second.
    internal_static_fendarel_protocol_ProcessListResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessListResult_descriptor,
        new java.lang.String[] { "Processes", "Page", });
    internal_static_fendarel_protocol_ProcessSignalParams_descriptor =
      getDescriptor().getMessageType(3);
    // Pid, Signal and Request, matching the signal request's three fields.
    internal_static_fendarel_protocol_ProcessSignalParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessSignalParams_descriptor,
        new java.lang.String[] { "Pid", "Signal", "Request", });
    internal_static_fendarel_protocol_ProcessSignalResult_descriptor =
      getDescriptor().getMessageType(4);
    // Result and Exists, in field order.
    internal_static_fendarel_protocol_ProcessSignalResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessSignalResult_descriptor,
        new java.lang.String[] { "Result", "Exists", });
    internal_static_fendarel_protocol_ProcessListEvent_descriptor =
      getDescriptor().getMessageType(5);
    // Event follows the three field names because it names the oneof over Snapshot and Control,
    // letting reflection report which case is set.
    internal_static_fendarel_protocol_ProcessListEvent_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessListEvent_descriptor,
        new java.lang.String[] { "Meta", "Snapshot", "Control", "Event", });
    // Freezes resolved features before options are re-read below.
    descriptor.resolveAllFeaturesImmutable();
    // These calls discard their results and exist only to guarantee the dependency classes are
    // initialized before the option update.
    com.fendarel.agent.proto.Common.getDescriptor();
    com.fendarel.agent.proto.Rpc.getDescriptor();
    EmptyProto.getDescriptor();
    TimestampProto.getDescriptor();
    // The registry holds just Rpc.rpcAction, so only that extension's option is turned into a
    // typed value during the update.
    ExtensionRegistry registry = ExtensionRegistry.newInstance();
    registry.add(com.fendarel.agent.proto.Rpc.rpcAction);
    // Without this update, the extension option would remain unparsed unknown fields on the
    // descriptor.
    Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
  }
}
