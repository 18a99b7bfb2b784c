/*
 * Builds and holds the protobuf file descriptor for the plugin catalog link messages, once, in a
 * static initializer. The initializer first checks that the protobuf runtime is compatible. It
 * then parses the serialized descriptor against four dependency descriptors and caches a
 * descriptor and a field accessor table for each of the seven message types, by position. Last, it
 * resolves features and re-reads options through a registry that knows the Rpc extension. The
 * package-private static fields are read by other classes in this package, and getDescriptor hands
 * out the finished descriptor.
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
 * 插件目录关联 RPC。
 */
public final class Plugins extends GeneratedFile {
  /**
   * Private so the class cannot be instantiated; it only carries static descriptor state.
   */
  private Plugins() {
  }

  /**
   * Left empty because nothing here adds extensions, so callers can invoke it the same way for
   * every file without effect.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Delegates to the lite overload so both overloads share one body.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast picks the ExtensionRegistryLite overload; without it this call would resolve to the
    // same method and recurse without end.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  /**
   * Each descriptor and accessor-table pair is final and assigned exactly once in the static block
   * below. They stay package-private so classes in this package can reach them without going
   * through getDescriptor().
   */
  static final Descriptors.Descriptor
    internal_static_fendarel_protocol_PluginCatalogLink_descriptor;
  /**
   * Maps the message's property names to reflective getters and setters; built from the matching
   * descriptor plus a name list.
   */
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

  /**
   * The first call triggers this class's static initialization, so the returned descriptor is
   * always fully built and options already updated.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned only by the static block; every getMessageType lookup below reads it through
   * getDescriptor().
   */
  private static final Descriptors.FileDescriptor
      descriptor;
  static {
    // Runs before any parsing, so an incompatible runtime on the classpath fails class
    // initialization here instead of producing half-built descriptors. The check is against 4.35.1
    // with an empty suffix.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "Plugins");
    // The literals are joined and parsed as one serialized descriptor. Length prefixes inside must
    // match the bytes that follow, so a hand edit to any piece breaks parsing.
    java.lang.String[] descriptorData = {
      "\n\034fendarel/agent/plugins.proto\022\021fendarel" +
      ".protocol\032\025fendarel/common.proto\032\022fendar" +
      "el/rpc.proto\032\033google/protobuf/empty.prot" +
      "o\032\037google/protobuf/timestamp.proto\"\241\003\n\021P" +
      "luginCatalogLink\022#\n\002id\030\001 \001(\0132\027.fendarel." +
      "protocol.Uuid\022\021\n\tplugin_id\030\002 \001(\t\022\020\n\010prov" +
      "ider\030\003 \001(\t\022\033\n\023provider_project_id\030\004 \001(\t\022" +
      "\025\n\rproject_title\030\005 \001(\t\022\034\n\017project_summar" +
      "y\030\006 \001(\tH\000\210\001\001\022\033\n\016project_author\030\007 \001(\tH\001\210\001" +
      "\001\022\025\n\010icon_url\030\010 \001(\tH\002\210\001\001\022\030\n\013website_url\030" +
      "\t \001(\tH\003\210\001\001\022.\n\ncreated_at\030\n \001(\0132\032.google." +
      "protobuf.Timestamp\022.\n\nupdated_at\030\013 \001(\0132\032" +
      ".google.protobuf.TimestampB\022\n\020_project_s" +
      "ummaryB\021\n\017_project_authorB\013\n\t_icon_urlB\016" +
      "\n\014_website_url\"\026\n\024PluginLinkListParams\"K" +
      "\n\024PluginLinkListResult\0223\n\005links\030\001 \003(\0132$." +
      "fendarel.protocol.PluginCatalogLink\"\346\002\n\026" +
      "PluginLinkUpsertParams\022\021\n\tplugin_id\030\001 \001(" +
      "\t\022\020\n\010provider\030\002 \001(\t\022\033\n\023provider_project_" +
      "id\030\003 \001(\t\022\025\n\rproject_title\030\004 \001(\t\022\034\n\017proje" +
      "ct_summary\030\005 \001(\tH\000\210\001\001\022\033\n\016project_author\030" +
      "\006 \001(\tH\001\210\001\001\022\025\n\010icon_url\030\007 \001(\tH\002\210\001\001\022\030\n\013web" +
      "site_url\030\010 \001(\tH\003\210\001\001\0227\n\007request\030Z \001(\0132!.f" +
      "endarel.protocol.RequestOptionsH\004\210\001\001B\022\n\020" +
      "_project_summaryB\021\n\017_project_authorB\013\n\t_" +
      "icon_urlB\016\n\014_website_urlB\n\n\010_request\"\202\001\n" +
      "\026PluginLinkDeleteParams\022#\n\002id\030\001 \001(\0132\027.fe" +
      "ndarel.protocol.Uuid\0227\n\007request\030Z \001(\0132!." +
      "fendarel.protocol.RequestOptionsH\000\210\001\001B\n\n" +
      "\010_request\"\217\001\n\026PluginLinkUpsertResult\0223\n\006" +
      "result\030\001 \001(\0132#.fendarel.protocol.Operati" +
      "onOutcome\0227\n\004link\030\002 \001(\0132$.fendarel.proto" +
      "col.PluginCatalogLinkH\000\210\001\001B\007\n\005_link\"\301\001\n\023" +
      "PluginLinkListEvent\022/\n\004meta\030\001 \001(\0132!.fend" +
      "arel.protocol.StreamRevision\022;\n\010snapshot" +
      "\030\002 \001(\0132\'.fendarel.protocol.PluginLinkLis" +
      "tResultH\000\0223\n\007control\030\004 \001(\0132 .fendarel.pr" +
      "otocol.StreamControlH\000B\007\n\005event2\302\002\n\021Plug" +
      "inLinkService\022e\n\tSubscribe\022\'.fendarel.pr" +
      "otocol.PluginLinkListParams\032&.fendarel.p" +
      "rotocol.PluginLinkListEvent\"\005\210\265\030\264\0010\001\022e\n\006" +
      "Upsert\022).fendarel.protocol.PluginLinkUps" +
      "ertParams\032).fendarel.protocol.PluginLink" +
      "UpsertResult\"\005\210\265\030\265\001\022_\n\006Delete\022).fendarel" +
      ".protocol.PluginLinkDeleteParams\032#.fenda" +
      "rel.protocol.OperationOutcome\"\005\210\265\030\266\001B\034\n\030" +
      "com.fendarel.agent.protoP\001b\006proto3"
    };
    // Names in the data that refer to other files are resolved against this array. Calling each
    // dependency's getDescriptor() here also forces those classes to initialize first.
    descriptor = Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {
        com.fendarel.agent.proto.Common.getDescriptor(),
        com.fendarel.agent.proto.Rpc.getDescriptor(),
        EmptyProto.getDescriptor(),
        TimestampProto.getDescriptor(),
      });
    // Message indexes follow declaration order in the descriptor data, 0 through 6 here.
    // Reordering the data without renumbering these lookups would attach tables to the wrong
    // messages.
    internal_static_fendarel_protocol_PluginCatalogLink_descriptor =
      getDescriptor().getMessageType(0);
    // Names are listed in field order, eleven for eleven fields. Each becomes the stem of a
    // getX/setX accessor the reflection table looks up.
    internal_static_fendarel_protocol_PluginCatalogLink_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginCatalogLink_descriptor,
        new java.lang.String[] { "Id", "PluginId", "Provider", "ProviderProjectId", "ProjectTitle", "ProjectSummary", "ProjectAuthor", "IconUrl", "WebsiteUrl", "CreatedAt", "UpdatedAt", });
    internal_static_fendarel_protocol_PluginLinkListParams_descriptor =
      getDescriptor().getMessageType(1);
    // An empty name list means this message has no fields to expose.
    internal_static_fendarel_protocol_PluginLinkListParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkListParams_descriptor,
        new java.lang.String[] { });
    internal_static_fendarel_protocol_PluginLinkListResult_descriptor =
      getDescriptor().getMessageType(2);
    // The single name maps to a repeated field, so the table resolves list-style accessors for it.
    internal_static_fendarel_protocol_PluginLinkListResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkListResult_descriptor,
        new java.lang.String[] { "Links", });
    internal_static_fendarel_protocol_PluginLinkUpsertParams_descriptor =
      getDescriptor().getMessageType(3);
    // Nine names: the link's editable attributes plus Request, without the Id and timestamp
    // entries the link message has.
    internal_static_fendarel_protocol_PluginLinkUpsertParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkUpsertParams_descriptor,
        new java.lang.String[] { "PluginId", "Provider", "ProviderProjectId", "ProjectTitle", "ProjectSummary", "ProjectAuthor", "IconUrl", "WebsiteUrl", "Request", });
    internal_static_fendarel_protocol_PluginLinkDeleteParams_descriptor =
      getDescriptor().getMessageType(4);
    // Two names, Id and Request, matching the delete message's two fields.
    internal_static_fendarel_protocol_PluginLinkDeleteParams_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkDeleteParams_descriptor,
        new java.lang.String[] { "Id", "Request", });
    internal_static_fendarel_protocol_PluginLinkUpsertResult_descriptor =
      getDescriptor().getMessageType(5);
    // Result and Link, in the same order as the message's fields.
    internal_static_fendarel_protocol_PluginLinkUpsertResult_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkUpsertResult_descriptor,
        new java.lang.String[] { "Result", "Link", });
    internal_static_fendarel_protocol_PluginLinkListEvent_descriptor =
      getDescriptor().getMessageType(6);
    // After the three fields, Event is the name of the oneof that holds Snapshot and Control, so
    // the table can also report which of them is set.
    internal_static_fendarel_protocol_PluginLinkListEvent_fieldAccessorTable = new
      GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_PluginLinkListEvent_descriptor,
        new java.lang.String[] { "Meta", "Snapshot", "Control", "Event", });
    // Fixes resolved features on this descriptor before the option update below.
    descriptor.resolveAllFeaturesImmutable();
    // These repeated getDescriptor() calls only make sure the dependency classes are initialized
    // before options are re-read; their results are discarded.
    com.fendarel.agent.proto.Common.getDescriptor();
    com.fendarel.agent.proto.Rpc.getDescriptor();
    EmptyProto.getDescriptor();
    TimestampProto.getDescriptor();
    // A fresh registry holding only Rpc.rpcAction, so the option that extension defines can be
    // parsed as a typed value.
    ExtensionRegistry registry = ExtensionRegistry.newInstance();
    registry.add(com.fendarel.agent.proto.Rpc.rpcAction);
    // Re-reads the descriptor's options with that registry; without it the extension option would
    // stay as unknown fields.
    Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
  }
}
