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
 * 插件目录关联 RPC。
 */
public final class Plugins extends GeneratedFile {
  private Plugins() {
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
    internal_static_fendarel_protocol_PluginCatalogLink_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginCatalogLink_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginLinkListParams_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginLinkListParams_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginLinkListResult_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginLinkListResult_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginLinkUpsertParams_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginLinkUpsertParams_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginLinkDeleteParams_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginLinkDeleteParams_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginLinkUpsertResult_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginLinkUpsertResult_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginLinkListEvent_descriptor;
  static final
    GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_PluginLinkListEvent_fieldAccessorTable;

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
      "Plugins");
    java.lang.String[] descriptorData = {
      "\n\u001denderdash/agent/plugins.proto\u0012\u0012en" +
      "derdash.protocol\u001a\u0016enderdash/common" +
      ".proto\u001a\u0013enderdash/rpc.proto\u001a\u001bg" +
      "oogle/protobuf/empty.proto\u001a\u001fgoogle/pro" +
      "tobuf/timestamp.proto\"\u00a2\u0003\n\u0011Plugin" +
      "CatalogLink\u0012$\n\u0002id\u0018\u0001 \u0001(\u000b2" +
      "\u0018.enderdash.protocol.Uuid\u0012\u0011\n\tpl" +
      "ugin_id\u0018\u0002 \u0001(\t\u0012\u0010\n\bprovider\u0018" +
      "\u0003 \u0001(\t\u0012\u001b\n\u0013provider_project_i" +
      "d\u0018\u0004 \u0001(\t\u0012\u0015\n\rproject_title\u0018" +
      "\u0005 \u0001(\t\u0012\u001c\n\u000fproject_summary\u0018" +
      "\u0006 \u0001(\tH\u0000\u0088\u0001\u0001\u0012\u001b\n\u000eproject_au" +
      "thor\u0018\u0007 \u0001(\tH\u0001\u0088\u0001\u0001\u0012\u0015\n\bicon_u" +
      "rl\u0018\b \u0001(\tH\u0002\u0088\u0001\u0001\u0012\u0018\n\u000bwebsite_url\u0018" +
      "\t \u0001(\tH\u0003\u0088\u0001\u0001\u0012.\n\ncreated_at\u0018\n" +
      " \u0001(\u000b2\u001a.google.protobuf.Timestamp" +
      "\u0012.\n\nupdated_at\u0018\u000b \u0001(\u000b2\u001a.g" +
      "oogle.protobuf.TimestampB\u0012\n\u0010_projec" +
      "t_summaryB\u0011\n\u000f_project_authorB\u000b\n\t_" +
      "icon_urlB\u000e\n\f_website_url\"\u0016\n\u0014Plug" +
      "inLinkListParams\"L\n\u0014PluginLinkListR" +
      "esult\u00124\n\u0005links\u0018\u0001 \u0003(\u000b2%.ende" +
      "rdash.protocol.PluginCatalogLink\"\u00e7\u0002\n" +
      "\u0016PluginLinkUpsertParams\u0012\u0011\n\tplugin_" +
      "id\u0018\u0001 \u0001(\t\u0012\u0010\n\bprovider\u0018\u0002 \u0001(" +
      "\t\u0012\u001b\n\u0013provider_project_id\u0018\u0003 \u0001(" +
      "\t\u0012\u0015\n\rproject_title\u0018\u0004 \u0001(\t\u0012" +
      "\u001c\n\u000fproject_summary\u0018\u0005 \u0001(\tH\u0000\u0088" +
      "\u0001\u0001\u0012\u001b\n\u000eproject_author\u0018\u0006 \u0001(\tH\u0001" +
      "\u0088\u0001\u0001\u0012\u0015\n\bicon_url\u0018\u0007 \u0001(\tH\u0002\u0088\u0001\u0001" +
      "\u0012\u0018\n\u000bwebsite_url\u0018\b \u0001(\tH\u0003\u0088\u0001" +
      "\u0001\u00128\n\u0007request\u0018Z \u0001(\u000b2\".end" +
      "erdash.protocol.RequestOptionsH\u0004\u0088\u0001" +
      "\u0001B\u0012\n\u0010_project_summaryB\u0011\n\u000f_project_a" +
      "uthorB\u000b\n\t_icon_urlB\u000e\n\f_website_urlB\n\n\b" +
      "_request\"\u0084\u0001\n\u0016PluginLinkDeleteP" +
      "arams\u0012$\n\u0002id\u0018\u0001 \u0001(\u000b2\u0018.ende" +
      "rdash.protocol.Uuid\u00128\n\u0007request\u0018Z" +
      " \u0001(\u000b2\".enderdash.protocol.RequestO" +
      "ptionsH\u0000\u0088\u0001\u0001B\n\n\b_request\"\u0091\u0001\n\u0016Plu" +
      "ginLinkUpsertResult\u00124\n\u0006result\u0018\u0001" +
      " \u0001(\u000b2$.enderdash.protocol.Operatio" +
      "nOutcome\u00128\n\u0004link\u0018\u0002 \u0001(\u000b2%.en" +
      "derdash.protocol.PluginCatalogLinkH\u0000\u0088" +
      "\u0001\u0001B\u0007\n\u0005_link\"\u00c4\u0001\n\u0013PluginLinkList" +
      "Event\u00120\n\u0004meta\u0018\u0001 \u0001(\u000b2\".end" +
      "erdash.protocol.StreamRevision\u0012<\n\bsna" +
      "pshot\u0018\u0002 \u0001(\u000b2(.enderdash.protoco" +
      "l.PluginLinkListResultH\u0000\u00124\n\u0007contr" +
      "ol\u0018\u0004 \u0001(\u000b2!.enderdash.protocol.S" +
      "treamControlH\u0000B\u0007\n\u0005event2\u00c8\u0002\n" +
      "\u0011PluginLinkService\u0012g\n\tSubscribe\u0012(" +
      ".fendarel.protocol.PluginLinkListParams" +
      "\u001a\'.fendarel.protocol.PluginLinkListE" +
      "vent\"\u0005\u0088\u00b5\u0018\u00b4\u00010\u0001\u0012g\n\u0006Upsert\u0012*.end" +
      "erdash.protocol.PluginLinkUpsertParams\u001a" +
      "*.fendarel.protocol.PluginLinkUpsertResu" +
      "lt\"\u0005\u0088\u00b5\u0018\u00b5\u0001\u0012a\n\u0006Delete\u0012*.enderdash.p" +
      "rotocol.PluginLinkDeleteParams\u001a$.ender" +
      "dash.protocol.OperationOutcome\"\u0005\u0088\u00b5\u0018" +
      "\u00b6\u0001B\u001d\n\u0019com.enderdash.agent.protoP\u0001b\u0006p" +
      "roto3"
    };
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
        com.fendarel.agent.proto.Common.getDescriptor(),
        com.fendarel.agent.proto.Rpc.getDescriptor(),
        EmptyProto.getDescriptor(),
        TimestampProto.getDescriptor(),
      });
    internal_static_fendarel_protocol_PluginCatalogLink_descriptor =
      getDescriptor().getMessageType(0);
    internal_static_fendarel_protocol_PluginCatalogLink_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginCatalogLink_descriptor,
        new java.lang.String[] { "Id", "PluginId", "Provider", "ProviderProjectId", "ProjectTitle", "ProjectSummary", "ProjectAuthor", "IconUrl", "WebsiteUrl", "CreatedAt", "UpdatedAt", });
    internal_static_fendarel_protocol_PluginLinkListParams_descriptor =
      getDescriptor().getMessageType(1);
    internal_static_fendarel_protocol_PluginLinkListParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkListParams_descriptor,
        new java.lang.String[] { });
    internal_static_fendarel_protocol_PluginLinkListResult_descriptor =
      getDescriptor().getMessageType(2);
    internal_static_fendarel_protocol_PluginLinkListResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkListResult_descriptor,
        new java.lang.String[] { "Links", });
    internal_static_fendarel_protocol_PluginLinkUpsertParams_descriptor =
      getDescriptor().getMessageType(3);
    internal_static_fendarel_protocol_PluginLinkUpsertParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkUpsertParams_descriptor,
        new java.lang.String[] { "PluginId", "Provider", "ProviderProjectId", "ProjectTitle", "ProjectSummary", "ProjectAuthor", "IconUrl", "WebsiteUrl", "Request", });
    internal_static_fendarel_protocol_PluginLinkDeleteParams_descriptor =
      getDescriptor().getMessageType(4);
    internal_static_fendarel_protocol_PluginLinkDeleteParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkDeleteParams_descriptor,
        new java.lang.String[] { "Id", "Request", });
    internal_static_fendarel_protocol_PluginLinkUpsertResult_descriptor =
      getDescriptor().getMessageType(5);
    internal_static_fendarel_protocol_PluginLinkUpsertResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkUpsertResult_descriptor,
        new java.lang.String[] { "Result", "Link", });
    internal_static_fendarel_protocol_PluginLinkListEvent_descriptor =
      getDescriptor().getMessageType(6);
    internal_static_fendarel_protocol_PluginLinkListEvent_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkListEvent_descriptor,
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
