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
  private Process() {
  }

  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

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

  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static final Descriptors.FileDescriptor
      descriptor;
  static {
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "Process");
    java.lang.String[] descriptorData = {
      "\n\u001denderdash/agent/process.proto\u0012\u0012en" +
      "derdash.protocol\u001a\u0016enderdash/common" +
      ".proto\u001a\u0013enderdash/rpc.proto\u001a\u001bg" +
      "oogle/protobuf/empty.proto\u001a\u001fgoogle/pro" +
      "tobuf/timestamp.proto\"\u00a8\u0002\n\u000bProces" +
      "sInfo\u0012\u000b\n\u0003pid\u0018\u0001 \u0001(\u0003\u0012\u0017\n\npar" +
      "ent_pid\u0018\u0002 \u0001(\u0003H\u0000\u0088\u0001\u0001\u0012\f\n\u0004nam" +
      "e\u0018\u0003 \u0001(\t\u0012\u0011\n\u0004path\u0018\u0004 \u0001(\tH\u0001\u0088\u0001" +
      "\u0001\u0012\u0019\n\fcommand_line\u0018\u0005 \u0001(\tH\u0002\u0088\u0001\u0001" +
      "\u0012\u0013\n\u000bcpu_percent\u0018\u0006 \u0001(\u0001\u0012\u0017\n\u000f" +
      "resident_memory\u0018\u0007 \u0001(\u0003\u0012\u0014\n\fthread_count" +
      "\u0018\b \u0001(\u0005\u0012.\n\nstarted_at\u0018\t \u0001(\u000b2\u001a" +
      ".google.protobuf.Timestamp\u0012\u0011\n\u0004use" +
      "r\u0018\n \u0001(\tH\u0003\u0088\u0001\u0001B\r\n\u000b_parent_pidB\u0007\n" +
      "\u0005_pathB\u000f\n\r_command_lineB\u0007\n\u0005_user\"" +
      "\u00c6\u0001\n\u0011ProcessListParams\u0012\u0012\n\u0005" +
      "query\u0018\u0001 \u0001(\tH\u0000\u0088\u0001\u0001\u0012\u0011\n\u0004tree\u0018" +
      "\u0002 \u0001(\bH\u0001\u0088\u0001\u0001\u00122\n\u0004page\u0018\u0003 \u0001(\u000b2" +
      "\u001f.enderdash.protocol.PageRequestH\u0002\u0088" +
      "\u0001\u0001\u0012/\n\u0006resume\u0018\u0005 \u0001(\u000b2\u001a.enderda" +
      "sh.protocol.CursorH\u0003\u0088\u0001\u0001B\b\n\u0006_" +
      "queryB\u0007\n\u0005_treeB\u0007\n\u0005_pageB\t\n\u0007_res" +
      "ume\"s\n\u0011ProcessListResult\u00122\n\tproces" +
      "ses\u0018\u0001 \u0003(\u000b2\u001f.enderdash.pro" +
      "tocol.ProcessInfo\u0012*\n\u0004page\u0018\u0002 \u0001" +
      "(\u000b2\u001c.enderdash.protocol.PageInfo\"\u009b" +
      "\u0001\n\u0013ProcessSignalParams\u0012\u000b\n\u0003pid" +
      "\u0018\u0001 \u0001(\u0003\u00121\n\u0006signal\u0018\u0002 \u0001(\u000e2" +
      "!.fendarel.protocol.ProcessSignal\u00128\n" +
      "\u0007request\u0018Z \u0001(\u000b2\".enderdash.p" +
      "rotocol.RequestOptionsH\u0000\u0088\u0001\u0001B\n\n\b" +
      "_request\"[\n\u0013ProcessSignalResult\u00124\n\u0006" +
      "result\u0018\u0001 \u0001(\u000b2$.enderdash.protoc" +
      "ol.OperationOutcome\u0012\u000e\n\u0006exists\u0018" +
      "\u0002 \u0001(\b\"\u00be\u0001\n\u0010ProcessListEvent\u00120" +
      "\n\u0004meta\u0018\u0001 \u0001(\u000b2\".enderdash.p" +
      "rotocol.StreamRevision\u00129\n\bsnapshot\u0018" +
      "\u0002 \u0001(\u000b2%.enderdash.protocol.Process" +
      "ListResultH\u0000\u00124\n\u0007control\u0018\u0004 \u0001" +
      "(\u000b2!.fendarel.protocol.StreamControlH\u0000" +
      "B\u0007\n\u0005event*f\n\rProcessSignal\u0012\u001e\n\u001aPR" +
      "OCESS_SIGNAL_UNSPECIFIED\u0010\u0000\u0012\u001c\n\u0018P" +
      "ROCESS_SIGNAL_TERMINATE\u0010\u0001\u0012\u0017\n\u0013PROC" +
      "ESS_SIGNAL_KILL\u0010\u00022\u00d4\u0001\n\u000eProcessSe" +
      "rvice\u0012`\n\tSubscribe\u0012%.fendarel.prot" +
      "ocol.ProcessListParams\u001a$.fendarel.pro" +
      "tocol.ProcessListEvent\"\u0004\u0088\u00b5\u001850\u0001\u0012" +
      "`\n\u0006Signal\u0012\'.fendarel.protocol.Proc" +
      "essSignalParams\u001a\'.fendarel.protocol." +
      "ProcessSignalResult\"\u0004\u0088\u00b5\u00186B\u001d\n\u0019c" +
      "om.enderdash.agent.protoP\u0001b\u0006proto3"
    };
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
        com.fendarel.agent.proto.Common.getDescriptor(),
        com.fendarel.agent.proto.Rpc.getDescriptor(),
        EmptyProto.getDescriptor(),
        TimestampProto.getDescriptor(),
      });
    internal_static_fendarel_protocol_ProcessInfo_descriptor =
      getDescriptor().getMessageType(0);
    internal_static_fendarel_protocol_ProcessInfo_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessInfo_descriptor,
        new java.lang.String[] { "Pid", "ParentPid", "Name", "Path", "CommandLine", "CpuPercent", "ResidentMemory", "ThreadCount", "StartedAt", "User", });
    internal_static_fendarel_protocol_ProcessListParams_descriptor =
      getDescriptor().getMessageType(1);
    internal_static_fendarel_protocol_ProcessListParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessListParams_descriptor,
        new java.lang.String[] { "Query", "Tree", "Page", "Resume", });
    internal_static_fendarel_protocol_ProcessListResult_descriptor =
      getDescriptor().getMessageType(2);
    internal_static_fendarel_protocol_ProcessListResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessListResult_descriptor,
        new java.lang.String[] { "Processes", "Page", });
    internal_static_fendarel_protocol_ProcessSignalParams_descriptor =
      getDescriptor().getMessageType(3);
    internal_static_fendarel_protocol_ProcessSignalParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessSignalParams_descriptor,
        new java.lang.String[] { "Pid", "Signal", "Request", });
    internal_static_fendarel_protocol_ProcessSignalResult_descriptor =
      getDescriptor().getMessageType(4);
    internal_static_fendarel_protocol_ProcessSignalResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessSignalResult_descriptor,
        new java.lang.String[] { "Result", "Exists", });
    internal_static_fendarel_protocol_ProcessListEvent_descriptor =
      getDescriptor().getMessageType(5);
    internal_static_fendarel_protocol_ProcessListEvent_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_ProcessListEvent_descriptor,
        new java.lang.String[] { "Meta", "Snapshot", "Control", "Event", });
    descriptor.resolveAllFeaturesImmutable();
    com.fendarel.agent.proto.Common.getDescriptor();
    com.fendarel.agent.proto.Rpc.getDescriptor();
    EmptyProto.getDescriptor();
    TimestampProto.getDescriptor();
    ExtensionRegistry registry = ExtensionRegistry.newInstance();
    registry.add(com.fendarel.agent.proto.Rpc.rpcAction);
    Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
  }
}
