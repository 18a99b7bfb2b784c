/*
 * Holds the parsed protobuf schema for operational history: the file descriptor, plus one message
 * descriptor and one reflection accessor table per message type, which the message classes in this
 * package read. A static initializer parses the embedded serialized descriptor, linking it to the
 * descriptors of Rpc and the Timestamp type. It then fetches each message type by position and
 * pairs it with a FieldAccessorTable built from the listed property names. Message classes such as
 * OperationalHistoryListParams read the package-private static fields directly, so this class must
 * finish loading before they can answer descriptor or reflection calls.
 */
package com.fendarel.agent.proto;

public final class OperationalHistory extends com.fendarel.agent.shadow.protobuf.GeneratedFile {
  /**
   * Only static state lives here, so a private constructor prevents instances.
   */
  private OperationalHistory() {}
  static {
    // Checks the bundled protobuf runtime against the version numbers given here, and fails class
    // initialization if they are incompatible.
    com.fendarel.agent.shadow.protobuf.RuntimeVersion.validateProtobufGencodeVersion(
      com.fendarel.agent.shadow.protobuf.RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "OperationalHistory");
  }
  /**
   * The body is empty, so nothing is added to the registry through this entry point.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry is a subtype of ExtensionRegistryLite, so this overload only forwards
   * through the cast; both overloads end up doing nothing.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Each descriptor and accessor-table pair below is assigned exactly once in the static block
   * further down and is read by the matching message class.
   */
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_OperationalEvent_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_OperationalEvent_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_OAuthHistoryBucket_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_VerificationHistoryBucket_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_OAuthHistorySnapshot_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_OAuthHistorySnapshot_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_VerificationHistorySnapshot_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_VerificationHistorySnapshot_fieldAccessorTable;
  static final com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor;
  static final 
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_OperationalHistoryListParams_fieldAccessorTable;

  /**
   * The descriptor is set in this class's static block, so any outside caller reaching this method
   * has already triggered that initialization and gets a non-null value.
   */
  public static com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static final com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized schema is split into string chunks; the runtime joins them and treats each
    // char as one byte, so the escapes must stay byte-exact and must not be re-encoded.
    String[] descriptorData = {
      "\n(fendarel/agent/operational_history.pro" +
      "to\022\021fendarel.protocol\032\022fendarel/rpc.prot" +
      "o\032\037google/protobuf/timestamp.proto\"\344\004\n\020O" +
      "perationalEvent\022\n\n\002id\030\001 \001(\t\0229\n\006domain\030\002 " +
      "\001(\0162).fendarel.protocol.OperationalEvent" +
      "Domain\022\022\n\nevent_type\030\003 \001(\t\022\016\n\006status\030\004 \001" +
      "(\t\022\026\n\tplugin_id\030\005 \001(\tH\000\210\001\001\022\033\n\016correlatio" +
      "n_id\030\006 \001(\tH\001\210\001\001\022\031\n\014challenge_id\030\007 \001(\tH\002\210" +
      "\001\001\022\032\n\rdecision_code\030\010 \001(\tH\003\210\001\001\022\035\n\020decisi" +
      "on_message\030\t \001(\tH\004\210\001\001\022\034\n\017hcaptcha_passed" +
      "\030\n \001(\010H\005\210\001\001\022\023\n\006mobile\030\013 \001(\010H\006\210\001\001\022\022\n\005prox" +
      "y\030\014 \001(\010H\007\210\001\001\022\024\n\007hosting\030\r \001(\010H\010\210\001\001\022\027\n\nla" +
      "tency_ms\030\016 \001(\003H\t\210\001\001\022.\n\ncreated_at\030\017 \001(\0132" +
      "\032.google.protobuf.Timestamp\022\027\n\017oauth_cli" +
      "ent_id\030\020 \001(\tB\014\n\n_plugin_idB\021\n\017_correlati" +
      "on_idB\017\n\r_challenge_idB\020\n\016_decision_code" +
      "B\023\n\021_decision_messageB\022\n\020_hcaptcha_passe" +
      "dB\t\n\007_mobileB\010\n\006_proxyB\n\n\010_hostingB\r\n\013_l" +
      "atency_ms\"^\n\022OAuthHistoryBucket\022\027\n\017bucke" +
      "t_start_ms\030\001 \001(\003\022\027\n\017oauth_successes\030\002 \001(" +
      "\005\022\026\n\016oauth_failures\030\003 \001(\005\"\213\001\n\031Verificati" +
      "onHistoryBucket\022\027\n\017bucket_start_ms\030\001 \001(\003" +
      "\022\017\n\007created\030\002 \001(\005\022\020\n\010accepted\030\003 \001(\005\022\020\n\010r" +
      "ejected\030\004 \001(\005\022\021\n\tcancelled\030\005 \001(\005\022\r\n\005risk" +
      "y\030\006 \001(\005\"\203\001\n\024OAuthHistorySnapshot\0226\n\007buck" +
      "ets\030\001 \003(\0132%.fendarel.protocol.OAuthHisto" +
      "ryBucket\0223\n\006events\030\002 \003(\0132#.fendarel.prot" +
      "ocol.OperationalEvent\"\221\001\n\033VerificationHi" +
      "storySnapshot\022=\n\007buckets\030\001 \003(\0132,.fendare" +
      "l.protocol.VerificationHistoryBucket\0223\n\006" +
      "events\030\002 \003(\0132#.fendarel.protocol.Operati" +
      "onalEvent\"<\n\034OperationalHistoryListParam" +
      "s\022\022\n\005limit\030\001 \001(\005H\000\210\001\001B\010\n\006_limit*\221\001\n\026Oper" +
      "ationalEventDomain\022(\n$OPERATIONAL_EVENT_" +
      "DOMAIN_UNSPECIFIED\020\000\022\"\n\036OPERATIONAL_EVEN" +
      "T_DOMAIN_OAUTH\020\001\022)\n%OPERATIONAL_EVENT_DO" +
      "MAIN_VERIFICATION\020\0022~\n\023OAuthHistoryServi" +
      "ce\022g\n\004List\022/.fendarel.protocol.Operation" +
      "alHistoryListParams\032\'.fendarel.protocol." +
      "OAuthHistorySnapshot\"\005\210\265\030\344\0012\214\001\n\032Verifica" +
      "tionHistoryService\022n\n\004List\022/.fendarel.pr" +
      "otocol.OperationalHistoryListParams\032..fe" +
      "ndarel.protocol.VerificationHistorySnaps" +
      "hot\"\005\210\265\030\345\001B\034\n\030com.fendarel.agent.protoP\001" +
      "b\006proto3"
    };
    // Parses the bytes into a FileDescriptor and resolves references to types declared in the two
    // dependency files passed in the array; a parse or link failure aborts class initialization.
    descriptor = com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor[] {
          com.fendarel.agent.proto.Rpc.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.TimestampProto.getDescriptor(),
        });
    // getMessageType takes the message's position in the schema, and each of the six lookups
    // relies on that order; reordering messages in the schema shifts these indices.
    internal_static_fendarel_protocol_OperationalEvent_descriptor =
      getDescriptor().getMessageType(0);
    // Property names are matched to the descriptor's fields by position, and the table uses them
    // to find the get/set/has methods by reflection; ensureFieldAccessorsInitialized in the
    // message class completes the binding lazily.
    internal_static_fendarel_protocol_OperationalEvent_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_OperationalEvent_descriptor,
        new String[] { "Id", "Domain", "EventType", "Status", "PluginId", "CorrelationId", "ChallengeId", "DecisionCode", "DecisionMessage", "HcaptchaPassed", "Mobile", "Proxy", "Hosting", "LatencyMs", "CreatedAt", "OauthClientId", });
    internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor =
      getDescriptor().getMessageType(1);
    internal_static_fendarel_protocol_OAuthHistoryBucket_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_OAuthHistoryBucket_descriptor,
        new String[] { "BucketStartMs", "OauthSuccesses", "OauthFailures", });
    internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor =
      getDescriptor().getMessageType(2);
    internal_static_fendarel_protocol_VerificationHistoryBucket_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_VerificationHistoryBucket_descriptor,
        new String[] { "BucketStartMs", "Created", "Accepted", "Rejected", "Cancelled", "Risky", });
    // Both snapshot types list the same two property names but get separate tables, because each
    // table is bound to its own descriptor.
    internal_static_fendarel_protocol_OAuthHistorySnapshot_descriptor =
      getDescriptor().getMessageType(3);
    internal_static_fendarel_protocol_OAuthHistorySnapshot_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_OAuthHistorySnapshot_descriptor,
        new String[] { "Buckets", "Events", });
    internal_static_fendarel_protocol_VerificationHistorySnapshot_descriptor =
      getDescriptor().getMessageType(4);
    internal_static_fendarel_protocol_VerificationHistorySnapshot_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_VerificationHistorySnapshot_descriptor,
        new String[] { "Buckets", "Events", });
    // Index 5 is the last message type; OperationalHistoryListParams reads this pair for its
    // descriptor and reflection.
    internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor =
      getDescriptor().getMessageType(5);
    internal_static_fendarel_protocol_OperationalHistoryListParams_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_OperationalHistoryListParams_descriptor,
        new String[] { "Limit", });
    // Resolves feature settings for every element up front and freezes them, so later reads from
    // message classes see fixed values.
    descriptor.resolveAllFeaturesImmutable();
    // Touching the dependency descriptors forces their classes to load, so their static state
    // exists before the option update below.
    com.fendarel.agent.proto.Rpc.getDescriptor();
    com.fendarel.agent.shadow.protobuf.TimestampProto.getDescriptor();
    // The registry holds only the rpcAction extension from Rpc, which is what the option update
    // needs to recognize.
    com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry =
        com.fendarel.agent.shadow.protobuf.ExtensionRegistry.newInstance();
    registry.add(com.fendarel.agent.proto.Rpc.rpcAction);
    // Re-parses the options already stored in the descriptor using the registry, so values of the
    // rpcAction extension become readable as typed extensions instead of unknown fields.
    com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
        .internalUpdateFileDescriptor(descriptor, registry);
  }
}
