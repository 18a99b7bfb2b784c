package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.GeneratedFile;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;

/**
 * Holds the file-level descriptor for the RPC schema, plus one descriptor and one reflection
 * accessor table for each of its ten messages. The static initializer builds all of them in a
 * fixed order. The private constructor prevents instantiation.
 */
public final class Rpc extends GeneratedFile {
  private Rpc() {}
  static {
    // Runs before the descriptor is built. If the runtime library on the classpath rejects the
    // declared version, 4.35.1, this throws and the class never initializes. Every message class
    // that reads descriptors from here then fails as well.
    RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "Rpc");
  }
  /**
   * Parsing MethodOptions with a registry that lacks this extension keeps the option as an unknown
   * field, and reading rpcAction then returns the default. Register it before parsing any
   * descriptors that carry the option.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite registry) {
    registry.add(rpcAction);
  }

  /**
   * The cast is required. Without it, a call with an ExtensionRegistry argument would pick this
   * same overload as the most specific match and recurse until the stack overflows.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * The extension number is carried in the serialized descriptor and on the wire, so it must match
   * the number recorded there. Changing it breaks decoding of options written with the old number.
   * It lies in the 50000 to 99999 range that descriptor.proto sets aside for in-house options.
   */
  public static final int RPC_ACTION_FIELD_NUMBER = 50001;
  /**
   * <code>extend .google.protobuf.MethodOptions { ... }</code>
   */
  public static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.GeneratedExtension<
      com.fendarel.agent.shadow.protobuf.DescriptorProtos.MethodOptions,
      com.fendarel.agent.proto.RpcAction> rpcAction =
      com.fendarel.agent.shadow.protobuf.GeneratedMessage
        .newFileScopedGeneratedExtension(
          com.fendarel.agent.proto.RpcAction.class,
          null);

  /**
   * Returns the descriptor built during class initialization. Message classes in this package
   * reach their own descriptors through it, so any call first triggers the version check and the
   * full build below.
   */
  public static com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned exactly once, in the static initializer. It is non-null for any caller that reaches
   * it after initialization completes.
   */
  private static final com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      descriptor;

  /**
   * These fields are package-private so the message classes in this package can read them
   * directly. Each descriptor and accessor-table pair is filled in the static initializer from
   * getMessageType at that message's index.
   */
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcStatus_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcStatus_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_FramedRpcFrame_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_FramedRpcFrame_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_FramedRpcReset_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_FramedRpcReset_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcPayload_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcPayload_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcPacket_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcPacket_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcCancel_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcCancel_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcCallStart_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcCallStart_fieldAccessorTable;
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcCallData_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcCallData_fieldAccessorTable;

  static {
    // This is one serialized descriptor split across many string literals. Java caps the size of a
    // single string constant in a class file, so it cannot be one literal. The bytes are parsed as
    // a whole and must stay consistent with the message indices, accessor names and extension
    // index used below. Editing one part without the others breaks parsing or lookup at class
    // load.
    String[] descriptorData = {
      "\n\023enderdash/rpc.proto\022\022enderdash.protoco" +
      "l\032\026enderdash/errors.proto\032\031google/protob" +
      "uf/any.proto\032 google/protobuf/descriptor" +
      ".proto\032\033google/protobuf/empty.proto\"p\n\tRp" +
      "cStatus\022+\n\004code\030\001 \001(\0162\035.fendarel.protoc" +
      "ol.ErrorCode\022\017\n\007message\030\002 \001(\t\022%\n\007details" +
      "\030\003 \003(\0132\024.google.protobuf.Any\"\235\001\n\016FramedR" +
      "pcFrame\022\022\n\nrequest_id\030\001 \001(\t\022\020\n\006packet\030\002 " +
      "\001(\014H\000\022\'\n\005close\030\003 \001(\0132\026.google.protobuf.Em" +
      "ptyH\000\0223\n\005reset\030\004 \001(\0132\".fendarel.protocol" +
      ".FramedRpcResetH\000B\007\n\005frame\"!\n\016FramedRpcR" +
      "eset\022\017\n\007message\030\001 \001(\t\"_\n\030HttpUnaryRpcReq" +
      "uestFrame\022\022\n\nrequest_id\030\001 \001(\t\022/\n\007payload" +
      "\030\002 \001(\0132\036.fendarel.protocol.RpcPayload\"\234\001" +
      "\n\031HttpUnaryRpcResponseFrame\022\022\n\nrequest_i" +
      "d\030\001 \001(\t\0221\n\007payload\030\002 \001(\0132\036.fendarel.pro" +
      "tocol.RpcPayloadH\000\022/\n\006status\030\003 \001(\0132\035.end" +
      "erdash.protocol.RpcStatusH\000B\007\n\005frame\"\254\001\n" +
      "\nRpcPayload\022\016\n\004data\030\001 \001(\014H\000\022\'\n\005empty\030\002 \001" +
      "(\0132\026.google.protobuf.EmptyH\000\022B\n\021compress" +
      "ion_codec\030\003 \001(\0162\'.fendarel.protocol.Rpc" +
      "CompressionCodec\022\031\n\021uncompressed_size\030\004 " +
      "\001(\rB\006\n\004body\"\267\001\n\tRpcPacket\0226\n\ncall_start\030" +
      "\001 \001(\0132 .fendarel.protocol.RpcCallStartH\000" +
      "\0224\n\tcall_data\030\002 \001(\0132\037.fendarel.protocol" +
      ".RpcCallDataH\000\0224\n\013call_cancel\030\003 \001(\0132\035.en" +
      "derdash.protocol.RpcCancelH\000B\006\n\004body\"Y\n\t" +
      "RpcCancel\022+\n\004code\030\001 \001(\0162\035.fendarel.proto" +
      "col.ErrorCode\022\017\n\007message\030\002 \001(\t\022\016\n\006reason" +
      "\030\003 \001(\t\"h\n\014RpcCallStart\022\023\n\013rpc_service\030\001 " +
      "\001(\t\022\022\n\nrpc_method\030\002 \001(\t\022/\n\007payload\030\003 \001(\013" +
      "2\036.fendarel.protocol.RpcPayload\"\246\001\n\013RpcC" +
      "allData\0221\n\007payload\030\001 \001(\0132\036.fendarel.prot" +
      "ocol.RpcPayloadH\000\022*\n\010complete\030\002 \001(\0132\026.go" +
      "ogle.protobuf.EmptyH\000\022/\n\006status\030\003 \001(\0132\035.e" +
      "nderdash.protocol.RpcStatusH\000B\007\n\005frame*\212" +
      "1\n\tRpcAction\022\032\n\026RPC_ACTION_UNSPECIFIED\020\000" +
      "\022\036\n\032RPC_ACTION_CONSOLE_HISTORY\020\n\022\036\n\032RPC_" +
      "ACTION_CONSOLE_EXECUTE\020\013\022\037\n\033RPC_ACTION_C" +
      "ONSOLE_COMPLETE\020\014\022 \n\034RPC_ACTION_CONSOLE_" +
      "SUBSCRIBE\020\r\022\026\n\022RPC_ACTION_FS_LIST\020\024\022 \n\034R" +
      "PC_ACTION_FS_LIST_SUBSCRIBE\020\025\022\026\n\022RPC_ACT" +
      "ION_FS_READ\020\026\022\027\n\023RPC_ACTION_FS_WRITE\020\027\022\030" +
      "\n\024RPC_ACTION_FS_DELETE\020\030\022\027\n\023RPC_ACTION_F" +
      "S_MKDIR\020\031\022\030\n\024RPC_ACTION_FS_RENAME\020\032\022\026\n\022R" +
      "PC_ACTION_FS_HASH\020\033\022\025\n\021RPC_ACTION_FS_ZIP" +
      "\020\034\022\027\n\023RPC_ACTION_FS_UNZIP\020\035\022\026\n\022RPC_ACTIO" +
      "N_FS_MOVE\020\036\022\026\n\022RPC_ACTION_FS_COPY\020\037\022\030\n\024R" +
      "PC_ACTION_FS_SEARCH\020 \022\036\n\032RPC_ACTION_FS_U" +
      "PLOAD_BEGIN\020(\022\036\n\032RPC_ACTION_FS_UPLOAD_CHU" +
      "NK\020)\022\037\n\033RPC_ACTION_FS_UPLOAD_FINISH\020*\022\037\n\033" +
      "RPC_ACTION_FS_UPLOAD_CANCEL\020+\022 \n\034RPC_ACTI" +
      "ON_FS_DOWNLOAD_BEGIN\020,\022 \n\034RPC_ACTION_FS_D" +
      "OWNLOAD_CHUNK\020-\022\034\n\030RPC_ACTION_TERMINAL_OP" +
      "EN\020.\022\035\n\031RPC_ACTION_TERMINAL_INPUT\020/\022\036\n\032RP" +
      "C_ACTION_TERMINAL_RESIZE\0200\022\035\n\031RPC_ACTION_" +
      "TERMINAL_CLOSE\0201\022\033\n\027RPC_ACTION_PLAYERS_LI" +
      "ST\0202\022 \n\034RPC_ACTION_PLAYERS_SUBSCRIBE\0203\022!\n" +
      "\035RPC_ACTION_TERMINAL_SUBSCRIBE\0204\022\033\n\027RPC_A" +
      "CTION_PROCESS_LIST\0205\022\035\n\031RPC_ACTION_PROCES" +
      "S_SIGNAL\0206\022\033\n\027RPC_ACTION_SERVICE_LIST\0207\022\035" +
      "\n\031RPC_ACTION_SERVICE_ACTION\0208\022\030\n\024RPC_ACTI" +
      "ON_USER_LIST\0209\022\032\n\026RPC_ACTION_USER_ACTION\020" +
      ":\022\035\n\031RPC_ACTION_CONTAINER_LIST\020;\022\032\n\026RPC_A" +
      "CTION_SERVER_INFO\020<\022#\n\037RPC_ACTION_SERVER_" +
      "STATS_HISTORY\020=\022\037\n\033RPC_ACTION_SERVER_SUBS" +
      "CRIBE\020>\022\037\n\033RPC_ACTION_CONTAINER_ACTION\020?\022" +
      "\035\n\031RPC_ACTION_CONTAINER_LOGS\020@\022 \n\034RPC_ACT" +
      "ION_CONTAINER_INSPECT\020A\022\036\n\032RPC_ACTION_CON" +
      "TAINER_STATS\020B\022\'\n#RPC_ACTION_CONTAINER_LO" +
      "GS_SUBSCRIBE\020C\022(\n$RPC_ACTION_CONTAINER_ST" +
      "ATS_SUBSCRIBE\020D\022&\n\"RPC_ACTION_DOCKER_EVEN" +
      "TS_SUBSCRIBE\020E\022\036\n\032RPC_ACTION_PLAYERDATA_L" +
      "IST\020F\022!\n\035RPC_ACTION_PLAYERDATA_PROFILE\020G\022#" +
      "\n\037RPC_ACTION_PLAYERDATA_SUBSCRIBE\020H\022+\n\'RP" +
      "C_ACTION_PLAYERDATA_PROFILE_SUBSCRIBE\020I\022\037" +
      "\n\033RPC_ACTION_LUCKPERMS_LOOKUP\020P\022\"\n\036RPC_AC" +
      "TION_LUCKPERMS_SUBSCRIBE\020Q\022\037\n\033RPC_ACTION_" +
      "LUCKPERMS_GROUPS\020R\022\037\n\033RPC_ACTION_LUCKPERM" +
      "S_TRACKS\020S\022\035\n\031RPC_ACTION_LUCKPERMS_USER\020T" +
      "\022$\n RPC_ACTION_LUCKPERMS_USER_SEARCH\020U\022!\n" +
      "\035RPC_ACTION_LUCKPERMS_NODE_ADD\020V\022$\n RPC_AC" +
      "TION_LUCKPERMS_NODE_REMOVE\020W\022%\n!RPC_ACTIO" +
      "N_LUCKPERMS_GROUP_CREATE\020X\022%\n!RPC_ACTION_" +
      "LUCKPERMS_GROUP_DELETE\020Y\022\037\n\033RPC_ACTION_EV" +
      "ENTS_SUBSCRIBE\020Z\022\'\n#RPC_ACTION_SUBSCRIPTI" +
      "ON_UNSUBSCRIBE\020d\022%\n!RPC_ACTION_LUCKPERMS_" +
      "TRACK_CREATE\020e\022%\n!RPC_ACTION_LUCKPERMS_TR" +
      "ACK_DELETE\020f\022%\n!RPC_ACTION_LUCKPERMS_TRAC" +
      "K_UPDATE\020g\022)\n%RPC_ACTION_LUCKPERMS_EDITOR" +
      "_SUBSCRIBE\020h\022\033\n\027RPC_ACTION_VAULT_LOOKUP\020n" +
      "\022\036\n\032RPC_ACTION_VAULT_SUBSCRIBE\020o\022 \n\034RPC_A" +
      "CTION_ESSENTIALS_LOOKUP\020p\022#\n\037RPC_ACTION_E" +
      "SSENTIALS_SUBSCRIBE\020q\022\037\n\033RPC_ACTION_ESSEN" +
      "TIALS_WARPS\020r\022\037\n\033RPC_ACTION_ESSENTIALS_JA" +
      "ILS\020s\022\034\n\030RPC_ACTION_CHUNKY_STATUS\020t\022\033\n\027RP" +
      "C_ACTION_CHUNKY_START\020u\022\033\n\027RPC_ACTION_CHU" +
      "NKY_PAUSE\020v\022\036\n\032RPC_ACTION_CHUNKY_CONTINUE" +
      "\020w\022\034\n\030RPC_ACTION_FOLIA_REGIONS\020x\022\036\n\032RPC_A" +
      "CTION_FOLIA_SUBSCRIBE\020y\022\"\n\036RPC_ACTION_FOL" +
      "IA_STATS_HISTORY\020z\022\036\n\032RPC_ACTION_RUNTIME_" +
      "DETAILS\020{\022\033\n\027RPC_ACTION_JVM_SNAPSHOT\020|\022\036\n" +
      "\032RPC_ACTION_JVM_THREAD_DUMP\020}\022\034\n\030RPC_ACTI" +
      "ON_JVM_DEADLOCKS\020~\022\034\n\030RPC_ACTION_CHUNKY_C" +
      "ANCEL\020\177\022 \n\033RPC_ACTION_CHUNKY_SUBSCRIBE\020\200\001" +
      "\022 \n\033RPC_ACTION_FS_REMOTE_UPLOAD\020\202\001\022!\n\034RPC" +
      "_ACTION_DOCKER_IMAGE_LIST\020\203\001\022\"\n\035RPC_ACTI" +
      "ON_DOCKER_VOLUME_LIST\020\204\001\022#\n\036RPC_ACTION_D" +
      "OCKER_NETWORK_LIST\020\205\001\022\"\n\035RPC_ACTION_DOCK" +
      "ER_DAEMON_INFO\020\206\001\022$\n\037RPC_ACTION_DOCKER_SY" +
      "STEM_ACTION\020\207\001\022#\n\036RPC_ACTION_CONTAINER_E" +
      "XEC_OPEN\020\210\001\022$\n\037RPC_ACTION_CONTAINER_EXEC" +
      "_INPUT\020\211\001\022%\n RPC_ACTION_CONTAINER_EXEC_R" +
      "ESIZE\020\212\001\022$\n\037RPC_ACTION_CONTAINER_EXEC_CL" +
      "OSE\020\213\001\022(\n#RPC_ACTION_CONTAINER_EXEC_SUBS" +
      "CRIBE\020\214\001\022\'\n\"RPC_ACTION_KUBERNETES_CLUSTE" +
      "R_INFO\020\215\001\022#\n\036RPC_ACTION_KUBERNETES_POD_L" +
      "IST\020\216\001\022*\n%RPC_ACTION_KUBERNETES_DEPLOYME" +
      "NT_LIST\020\217\001\022\'\n\"RPC_ACTION_KUBERNETES_SERV" +
      "ICE_LIST\020\220\001\022$\n\037RPC_ACTION_KUBERNETES_NOD" +
      "E_LIST\020\221\001\022%\n RPC_ACTION_KUBERNETES_EVENT" +
      "_LIST\020\222\001\022#\n\036RPC_ACTION_KUBERNETES_POD_LO" +
      "GS\020\223\001\022)\n$RPC_ACTION_CONTAINER_PROVIDER_ST" +
      "ATUS\020\224\001\022#\n\036RPC_ACTION_DOCKER_IMAGE_ACTIO" +
      "N\020\225\001\022\035\n\030RPC_ACTION_DATABASE_LIST\020\226\001\022\037\n\032R" +
      "PC_ACTION_DATABASE_SCHEMA\020\227\001\022#\n\036RPC_ACTI" +
      "ON_DATABASE_TABLE_PAGE\020\230\001\022\"\n\035RPC_ACTION_" +
      "DATA_SOURCE_UPSERT\020\231\001\022\"\n\035RPC_ACTION_DATA" +
      "_SOURCE_DELETE\020\232\001\022\037\n\032RPC_ACTION_DATABASE_" +
      "INSERT\020\233\001\022\037\n\032RPC_ACTION_DATABASE_UPDATE\020" +
      "\234\001\022\037\n\032RPC_ACTION_DATABASE_DELETE\020\235\001\022%\n R" +
      "PC_ACTION_DATABASE_EXPERT_QUERY\020\236\001\022$\n\037RP" +
      "C_ACTION_DOCKER_VOLUME_ACTION\020\237\001\022#\n\036RPC_A" +
      "CTION_PLAYERADMIN_PROFILE\020\240\001\022-\n(RPC_ACTI" +
      "ON_PLAYERADMIN_PROFILE_SUBSCRIBE\020\241\001\022\033\n\026R" +
      "PC_ACTION_PLAYER_KICK\020\242\001\022\032\n\025RPC_ACTION_PL" +
      "AYER_BAN\020\243\001\022\035\n\030RPC_ACTION_PLAYER_PARDON\020" +
      "\244\001\022\037\n\032RPC_ACTION_PLAYER_TELEPORT\020\245\001\022&\n!R" +
      "PC_ACTION_PLAYER_CLEAR_INVENTORY\020\246\001\022)\n$R" +
      "PC_ACTION_PLAYER_SET_INVENTORY_SLOT\020\247\001\022\033" +
      "\n\026RPC_ACTION_PLAYER_HEAL\020\250\001\022\033\n\026RPC_ACTIO" +
      "N_PLAYER_FEED\020\251\001\022%\n RPC_ACTION_DOCKER_NE" +
      "TWORK_ACTION\020\252\001\022!\n\034RPC_ACTION_AUTOMATION_" +
      "CREATE\020\253\001\022!\n\034RPC_ACTION_AUTOMATION_UPDAT" +
      "E\020\254\001\022!\n\034RPC_ACTION_AUTOMATION_DELETE\020\255\001\022" +
      "\"\n\035RPC_ACTION_AUTOMATION_RUN_NOW\020\257\001\022$\n\037R" +
      "PC_ACTION_AUTOMATION_SUBSCRIBE\020\260\001\022!\n\034RPC_" +
      "ACTION_KUBERNETES_ACTION\020\261\001\022\037\n\032RPC_ACTIO" +
      "N_KUBERNETES_EXEC\020\262\001\022(\n#RPC_ACTION_KUBERN" +
      "ETES_RESOURCE_LIST\020\263\001\022 \n\033RPC_ACTION_PLUG" +
      "IN_LINK_LIST\020\264\001\022\"\n\035RPC_ACTION_PLUGIN_LIN" +
      "K_UPSERT\020\265\001\022\"\n\035RPC_ACTION_PLUGIN_LINK_DE" +
      "LETE\020\266\001\022!\n\034RPC_ACTION_AUDIENCE_OVERVIEW\020\276" +
      "\001\022 \n\033RPC_ACTION_AUDIENCE_SOURCES\020\277\001\022 \n\033RP" +
      "C_ACTION_AUDIENCE_QUALITY\020\300\001\022 \n\033RPC_ACTI" +
      "ON_AUDIENCE_COHORTS\020\301\001\022\"\n\035RPC_ACTION_AUDI" +
      "ENCE_INCIDENTS\020\302\001\022&\n!RPC_ACTION_AUDIENCE_" +
      "PLAYER_SEARCH\020\303\001\022\'\n\"RPC_ACTION_AUDIENCE_" +
      "PLAYER_PROFILE\020\304\001\022\'\n\"RPC_ACTION_AUDIENCE_" +
      "FILTER_OPTIONS\020\305\001\022!\n\034RPC_ACTION_AUDIENCE_" +
      "SEGMENTS\020\306\001\022.\n)RPC_ACTION_AUDIENCE_PLAYER" +
      "_LOGIN_ATTEMPTS\020\307\001\022*\n%RPC_ACTION_AUDIENCE" +
      "_ACTIVITY_SUBJECTS\020\316\001\022,\n\'RPC_ACTION_KUBER" +
      "NETES_PORT_FORWARD_OPEN\020\317\001\022-\n(RPC_ACTION_" +
      "KUBERNETES_PORT_FORWARD_CLOSE\020\320\001\022*\n%RPC_A" +
      "CTION_KUBERNETES_DEBUG_CONTAINER\020\321\001\022\037\n\032RP" +
      "C_ACTION_FACTIONS_PLAYER\020\310\001\022)\n$RPC_ACTION" +
      "_FACTIONS_PLAYER_SUBSCRIBE\020\311\001\022 \n\033RPC_ACTI" +
      "ON_FACTIONS_FACTION\020\312\001\022*\n%RPC_ACTION_FACTI" +
      "ONS_FACTION_SUBSCRIBE\020\313\001\022\035\n\030RPC_ACTION_FA" +
      "CTIONS_LAND\020\314\001\022\035\n\030RPC_ACTION_FACTIONS_LIS" +
      "T\020\315\001\022%\n RPC_ACTION_AGENT_UPDATER_TRIGGER\020" +
      "\322\001\022%\n RPC_ACTION_AGENT_UPDATER_HISTORY\020\323\001" +
      "\022%\n RPC_ACTION_AGENT_UPDATER_RESTART\020\324\001\022 " +
      "\n\033RPC_ACTION_CONTAINER_CREATE\020\325\001\022%\n RPC_A" +
      "CTION_DOCKER_COMPOSE_ACTION\020\326\001\022&\n!RPC_ACT" +
      "ION_KUBERNETES_DIAGNOSTICS\020\327\001\022.\n)RPC_ACTI" +
      "ON_MINECRAFT_SERVER_PRESET_CREATE\020\330\001\022)\n$R" +
      "PC_ACTION_DOCKER_SWARM_SERVICE_LIST\020\331\001\022&\n" +
      "!RPC_ACTION_DOCKER_SWARM_NODE_LIST\020\332\001\022&\n!" +
      "RPC_ACTION_DOCKER_SWARM_TASK_LIST\020\333\001\022#\n\036R" +
      "PC_ACTION_DOCKER_SWARM_ACTION\020\334\001\022+\n&RPC_A" +
      "CTION_DOCKER_COMPOSE_PROJECT_LIST\020\335\001\022-\n(R" +
      "PC_ACTION_DOCKER_COMPOSE_PROJECT_ACTION\020\336" +
      "\001\022#\n\036RPC_ACTION_KUBERNETES_CRD_LIST\020\337\001\022%" +
      "\n RPC_ACTION_KUBERNETES_CRD_DETAIL\020\340\001\022)\n$" +
      "RPC_ACTION_KUBERNETES_ROLLOUT_STATUS\020\341\001\022\"" +
      "\n\035RPC_ACTION_KUBERNETES_METRICS\020\342\001\022&\n!RPC" +
      "_ACTION_KUBERNETES_YAML_ACTION\020\343\001\022\035\n\030RPC_" +
      "ACTION_OAUTH_HISTORY\020\344\001\022$\n\037RPC_ACTION_VER" +
      "IFICATION_HISTORY\020\345\001*\305\001\n\023RpcCompressionC" +
      "odec\022%\n!RPC_COMPRESSION_CODEC_UNSPECIFIE" +
      "D\020\000\022\036\n\032RPC_COMPRESSION_CODEC_NONE\020\001\022!\n\035R" +
      "PC_COMPRESSION_CODEC_DEFLATE\020\002\022\036\n\032RPC_CO" +
      "MPRESSION_CODEC_GZIP\020\003\022\036\n\032RPC_COMPRESSION" +
      "_CODEC_ZSTD\020\005\"\004\010\004\020\004:S\n\nrpc_action\022\036.goog" +
      "le.protobuf.MethodOptions\030\321\206\003 \001(\0162\035.ende" +
      "rdash.protocol.RpcActionB\035\n\031com.fendarel" +
      ".agent.protoP\001b\006proto3"
    };
    // Builds the file descriptor from the serialized data and the descriptors of every file it
    // imports. If an import has no matching entry in the array, the build throws and this class
    // fails to initialize. Each dependency's getDescriptor call also forces that class to
    // initialize before this descriptor is linked against it.
    descriptor = com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor[] {
          com.fendarel.agent.proto.Errors.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.AnyProto.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.DescriptorProtos.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor(),
        });
    // Message indices follow declaration order in the schema, from 0 for RpcStatus through 9 for
    // RpcCallData. Inserting or reordering a message shifts every index after it, and each
    // descriptor/accessor pair below must shift with it.
    internal_static_fendarel_protocol_RpcStatus_descriptor =
      getDescriptor().getMessageType(0);
    // Accessor names are the camel-case field names in declaration order, followed by the name of
    // any oneof. The reflection accessors look up getters and setters by these names, so a missing
    // or misordered entry fails when the table is first used. For example, FramedRpcFrame has four
    // fields plus one oneof, giving five names.
    internal_static_fendarel_protocol_RpcStatus_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcStatus_descriptor,
        new String[] { "Code", "Message", "Details", });
    internal_static_fendarel_protocol_FramedRpcFrame_descriptor =
      getDescriptor().getMessageType(1);
    internal_static_fendarel_protocol_FramedRpcFrame_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_FramedRpcFrame_descriptor,
        new String[] { "RequestId", "Packet", "Close", "Reset", "Frame", });
    internal_static_fendarel_protocol_FramedRpcReset_descriptor =
      getDescriptor().getMessageType(2);
    internal_static_fendarel_protocol_FramedRpcReset_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_FramedRpcReset_descriptor,
        new String[] { "Message", });
    internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_descriptor =
      getDescriptor().getMessageType(3);
    internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_descriptor,
        new String[] { "RequestId", "Payload", });
    internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor =
      getDescriptor().getMessageType(4);
    internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor,
        new String[] { "RequestId", "Payload", "Status", "Frame", });
    internal_static_fendarel_protocol_RpcPayload_descriptor =
      getDescriptor().getMessageType(5);
    // The list covers four fields followed by one oneof name, five entries in all. The names must
    // match the property names that the RpcPayload message class exposes.
    internal_static_fendarel_protocol_RpcPayload_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcPayload_descriptor,
        new String[] { "Data", "Empty", "CompressionCodec", "UncompressedSize", "Body", });
    internal_static_fendarel_protocol_RpcPacket_descriptor =
      getDescriptor().getMessageType(6);
    internal_static_fendarel_protocol_RpcPacket_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcPacket_descriptor,
        new String[] { "CallStart", "CallData", "CallCancel", "Body", });
    internal_static_fendarel_protocol_RpcCancel_descriptor =
      getDescriptor().getMessageType(7);
    internal_static_fendarel_protocol_RpcCancel_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcCancel_descriptor,
        new String[] { "Code", "Message", "Reason", });
    internal_static_fendarel_protocol_RpcCallStart_descriptor =
      getDescriptor().getMessageType(8);
    internal_static_fendarel_protocol_RpcCallStart_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcCallStart_descriptor,
        new String[] { "RpcService", "RpcMethod", "Payload", });
    internal_static_fendarel_protocol_RpcCallData_descriptor =
      getDescriptor().getMessageType(9);
    // The trailing entry is the oneof name, as in the other tables. Reusing a name like "Frame"
    // across messages is fine because each table is bound to its own descriptor.
    internal_static_fendarel_protocol_RpcCallData_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcCallData_descriptor,
        new String[] { "Payload", "Complete", "Status", "Frame", });
    // The extension object has no descriptor until this call binds it to the file's first declared
    // extension. Any use of rpcAction before this point, such as registering it or reading it from
    // MethodOptions, sees an uninitialized extension.
    rpcAction.internalInit(descriptor.getExtension(0));
    // Must run last, after every descriptor and the extension are wired up. It resolves feature
    // settings across the whole file and makes them immutable.
    descriptor.resolveAllFeaturesImmutable();
    com.fendarel.agent.proto.Errors.getDescriptor();
    com.fendarel.agent.shadow.protobuf.AnyProto.getDescriptor();
    com.fendarel.agent.shadow.protobuf.DescriptorProtos.getDescriptor();
    com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor();
  }
}
