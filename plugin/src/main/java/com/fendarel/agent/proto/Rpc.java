/*
 * Builds and publishes, during class initialization, the descriptor of a proto file that declares
 * ten message types and one extension on method options, plus the reflection tables for those
 * messages. The first static block checks that the protobuf runtime is compatible before anything
 * else runs. The second parses the serialized descriptor, links it to four dependency descriptors,
 * fills each message's descriptor and accessor-table field by index, and binds the rpcAction
 * extension. Callers reach the result through getDescriptor and registerAllExtensions. The
 * internal_static fields are package-private so other code in this package can reach them.
 */
package com.fendarel.agent.proto;

import com.fendarel.agent.shadow.protobuf.GeneratedFile;
import com.fendarel.agent.shadow.protobuf.RuntimeVersion;

/**
 * Holds only static state. The JVM runs static initializers and static field initializers in
 * textual order: first the version check, then the rpcAction field initializer, then the
 * descriptor-building block. This order lets the descriptor block bind an extension object that
 * already exists. Any exception thrown during this sequence reaches the first user of the class as
 * an ExceptionInInitializerError, and later uses fail with NoClassDefFoundError.
 */
public final class Rpc extends GeneratedFile {
  /**
   * The private constructor blocks instantiation, because every member is static and no instance
   * state exists.
   */
  private Rpc() {}
  static {
    // Compares the protobuf runtime found at run time with the expected major 4, minor 35, patch
    // 1, and throws if they are incompatible. The last argument is the name put in the error
    // message. Because this runs first, an incompatible runtime stops initialization before any
    // descriptor parsing begins.
    RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC,
      /* major= */ 4,
      /* minor= */ 35,
      /* patch= */ 1,
      /* suffix= */ "",
      "Rpc");
  }
  /**
   * Adds the single extension this file declares to the given registry. A parser that uses this
   * registry then decodes field 50001 of MethodOptions as an RpcAction value instead of keeping it
   * as unknown bytes. This must be called before parsing method options whose action value is
   * needed. Touching rpcAction here also triggers class initialization, so the extension is
   * already bound when it is added.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite registry) {
    registry.add(rpcAction);
  }

  /**
   * ExtensionRegistry is a subclass of ExtensionRegistryLite, so the explicit cast makes overload
   * resolution pick the lite overload above. Without the cast, the call would resolve to this same
   * method and recurse until the stack overflows.
   */
  public static void registerAllExtensions(
      com.fendarel.agent.shadow.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
        (com.fendarel.agent.shadow.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Wire field number under which the rpc_action extension sits inside MethodOptions. It is a
   * compile-time constant, so other code can read it without triggering initialization of this
   * class or the descriptor parse. It has to agree with the number recorded in the serialized
   * descriptor.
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
   * Returns the file descriptor assigned in the second static block. The first call from outside
   * triggers class initialization, so that caller pays for the version check and the parse, and
   * sees any failure from them. After initialization completes normally, the returned value is
   * non-null and is the same object on every call.
   */
  public static com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned exactly once, in the static block below, before any getMessageType lookup reads it
   * through getDescriptor.
   */
  private static final com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      descriptor;

  /**
   * Each message in the file has a pair of fields: its Descriptor, looked up by position in the
   * file, and a FieldAccessorTable built from that descriptor. This pair covers the message at
   * index 0, and the pairs that follow take indices 1 through 9 in the same order.
   */
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcStatus_descriptor;
  /**
   * Maps the descriptor's fields and oneofs to accessor names for reflective get, set and has
   * operations. Resolving the names to actual methods happens later, when the table is first made
   * ready for a concrete message class.
   */
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcStatus_fieldAccessorTable;
  /**
   * Descriptor for message index 1, whose accessor table also lists a trailing oneof entry.
   */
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
  /**
   * Descriptor for message index 3, the only request-side HTTP frame. Its table has two fields and
   * no oneof.
   */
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
  /**
   * Descriptor for message index 5. Several other messages' accessor tables name a Payload entry.
   */
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcPayload_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcPayload_fieldAccessorTable;
  /**
   * Descriptor for message index 6. Its accessor table lists three call entries followed by a Body
   * oneof.
   */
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
  /**
   * Descriptor for message index 9, the last message type. Its accessor table has the same shape
   * as the HTTP response frame.
   */
  static final  com.fendarel.agent.shadow.protobuf.Descriptors.Descriptor
    internal_static_fendarel_protocol_RpcCallData_descriptor;
  static final
    com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_fendarel_protocol_RpcCallData_fieldAccessorTable;

  static {
    // Serialized form of the file's descriptor, written as string pieces joined at compile time,
    // with escapes carrying the raw bytes. The order of message types inside it fixes the indices
    // used by the getMessageType calls below. The field names inside it must match the accessor
    // name arrays, so the data and those lines have to change together.
    String[] descriptorData = {
      "\n\022fendarel/rpc.proto\022\021fendarel.protocol\032" +
      "\025fendarel/errors.proto\032\031google/protobuf/" +
      "any.proto\032 google/protobuf/descriptor.pr" +
      "oto\032\033google/protobuf/empty.proto\"o\n\tRpcS" +
      "tatus\022*\n\004code\030\001 \001(\0162\034.fendarel.protocol." +
      "ErrorCode\022\017\n\007message\030\002 \001(\t\022%\n\007details\030\003 " +
      "\003(\0132\024.google.protobuf.Any\"\234\001\n\016FramedRpcF" +
      "rame\022\022\n\nrequest_id\030\001 \001(\t\022\020\n\006packet\030\002 \001(\014" +
      "H\000\022\'\n\005close\030\003 \001(\0132\026.google.protobuf.Empt" +
      "yH\000\0222\n\005reset\030\004 \001(\0132!.fendarel.protocol.F" +
      "ramedRpcResetH\000B\007\n\005frame\"!\n\016FramedRpcRes" +
      "et\022\017\n\007message\030\001 \001(\t\"^\n\030HttpUnaryRpcReque" +
      "stFrame\022\022\n\nrequest_id\030\001 \001(\t\022.\n\007payload\030\002" +
      " \001(\0132\035.fendarel.protocol.RpcPayload\"\232\001\n\031" +
      "HttpUnaryRpcResponseFrame\022\022\n\nrequest_id\030" +
      "\001 \001(\t\0220\n\007payload\030\002 \001(\0132\035.fendarel.protoc" +
      "ol.RpcPayloadH\000\022.\n\006status\030\003 \001(\0132\034.fendar" +
      "el.protocol.RpcStatusH\000B\007\n\005frame\"\253\001\n\nRpc" +
      "Payload\022\016\n\004data\030\001 \001(\014H\000\022\'\n\005empty\030\002 \001(\0132\026" +
      ".google.protobuf.EmptyH\000\022A\n\021compression_" +
      "codec\030\003 \001(\0162&.fendarel.protocol.RpcCompr" +
      "essionCodec\022\031\n\021uncompressed_size\030\004 \001(\rB\006" +
      "\n\004body\"\264\001\n\tRpcPacket\0225\n\ncall_start\030\001 \001(\013" +
      "2\037.fendarel.protocol.RpcCallStartH\000\0223\n\tc" +
      "all_data\030\002 \001(\0132\036.fendarel.protocol.RpcCa" +
      "llDataH\000\0223\n\013call_cancel\030\003 \001(\0132\034.fendarel" +
      ".protocol.RpcCancelH\000B\006\n\004body\"X\n\tRpcCanc" +
      "el\022*\n\004code\030\001 \001(\0162\034.fendarel.protocol.Err" +
      "orCode\022\017\n\007message\030\002 \001(\t\022\016\n\006reason\030\003 \001(\t\"" +
      "g\n\014RpcCallStart\022\023\n\013rpc_service\030\001 \001(\t\022\022\n\n" +
      "rpc_method\030\002 \001(\t\022.\n\007payload\030\003 \001(\0132\035.fend" +
      "arel.protocol.RpcPayload\"\244\001\n\013RpcCallData" +
      "\0220\n\007payload\030\001 \001(\0132\035.fendarel.protocol.Rp" +
      "cPayloadH\000\022*\n\010complete\030\002 \001(\0132\026.google.pr" +
      "otobuf.EmptyH\000\022.\n\006status\030\003 \001(\0132\034.fendare" +
      "l.protocol.RpcStatusH\000B\007\n\005frame*\2121\n\tRpcA" +
      "ction\022\032\n\026RPC_ACTION_UNSPECIFIED\020\000\022\036\n\032RPC" +
      "_ACTION_CONSOLE_HISTORY\020\n\022\036\n\032RPC_ACTION_" +
      "CONSOLE_EXECUTE\020\013\022\037\n\033RPC_ACTION_CONSOLE_" +
      "COMPLETE\020\014\022 \n\034RPC_ACTION_CONSOLE_SUBSCRI" +
      "BE\020\r\022\026\n\022RPC_ACTION_FS_LIST\020\024\022 \n\034RPC_ACTI" +
      "ON_FS_LIST_SUBSCRIBE\020\025\022\026\n\022RPC_ACTION_FS_" +
      "READ\020\026\022\027\n\023RPC_ACTION_FS_WRITE\020\027\022\030\n\024RPC_A" +
      "CTION_FS_DELETE\020\030\022\027\n\023RPC_ACTION_FS_MKDIR" +
      "\020\031\022\030\n\024RPC_ACTION_FS_RENAME\020\032\022\026\n\022RPC_ACTI" +
      "ON_FS_HASH\020\033\022\025\n\021RPC_ACTION_FS_ZIP\020\034\022\027\n\023R" +
      "PC_ACTION_FS_UNZIP\020\035\022\026\n\022RPC_ACTION_FS_MO" +
      "VE\020\036\022\026\n\022RPC_ACTION_FS_COPY\020\037\022\030\n\024RPC_ACTI" +
      "ON_FS_SEARCH\020 \022\036\n\032RPC_ACTION_FS_UPLOAD_B" +
      "EGIN\020(\022\036\n\032RPC_ACTION_FS_UPLOAD_CHUNK\020)\022\037" +
      "\n\033RPC_ACTION_FS_UPLOAD_FINISH\020*\022\037\n\033RPC_A" +
      "CTION_FS_UPLOAD_CANCEL\020+\022 \n\034RPC_ACTION_F" +
      "S_DOWNLOAD_BEGIN\020,\022 \n\034RPC_ACTION_FS_DOWN" +
      "LOAD_CHUNK\020-\022\034\n\030RPC_ACTION_TERMINAL_OPEN" +
      "\020.\022\035\n\031RPC_ACTION_TERMINAL_INPUT\020/\022\036\n\032RPC" +
      "_ACTION_TERMINAL_RESIZE\0200\022\035\n\031RPC_ACTION_" +
      "TERMINAL_CLOSE\0201\022\033\n\027RPC_ACTION_PLAYERS_L" +
      "IST\0202\022 \n\034RPC_ACTION_PLAYERS_SUBSCRIBE\0203\022" +
      "!\n\035RPC_ACTION_TERMINAL_SUBSCRIBE\0204\022\033\n\027RP" +
      "C_ACTION_PROCESS_LIST\0205\022\035\n\031RPC_ACTION_PR" +
      "OCESS_SIGNAL\0206\022\033\n\027RPC_ACTION_SERVICE_LIS" +
      "T\0207\022\035\n\031RPC_ACTION_SERVICE_ACTION\0208\022\030\n\024RP" +
      "C_ACTION_USER_LIST\0209\022\032\n\026RPC_ACTION_USER_" +
      "ACTION\020:\022\035\n\031RPC_ACTION_CONTAINER_LIST\020;\022" +
      "\032\n\026RPC_ACTION_SERVER_INFO\020<\022#\n\037RPC_ACTIO" +
      "N_SERVER_STATS_HISTORY\020=\022\037\n\033RPC_ACTION_S" +
      "ERVER_SUBSCRIBE\020>\022\037\n\033RPC_ACTION_CONTAINE" +
      "R_ACTION\020?\022\035\n\031RPC_ACTION_CONTAINER_LOGS\020" +
      "@\022 \n\034RPC_ACTION_CONTAINER_INSPECT\020A\022\036\n\032R" +
      "PC_ACTION_CONTAINER_STATS\020B\022\'\n#RPC_ACTIO" +
      "N_CONTAINER_LOGS_SUBSCRIBE\020C\022(\n$RPC_ACTI" +
      "ON_CONTAINER_STATS_SUBSCRIBE\020D\022&\n\"RPC_AC" +
      "TION_DOCKER_EVENTS_SUBSCRIBE\020E\022\036\n\032RPC_AC" +
      "TION_PLAYERDATA_LIST\020F\022!\n\035RPC_ACTION_PLA" +
      "YERDATA_PROFILE\020G\022#\n\037RPC_ACTION_PLAYERDA" +
      "TA_SUBSCRIBE\020H\022+\n\'RPC_ACTION_PLAYERDATA_" +
      "PROFILE_SUBSCRIBE\020I\022\037\n\033RPC_ACTION_LUCKPE" +
      "RMS_LOOKUP\020P\022\"\n\036RPC_ACTION_LUCKPERMS_SUB" +
      "SCRIBE\020Q\022\037\n\033RPC_ACTION_LUCKPERMS_GROUPS\020" +
      "R\022\037\n\033RPC_ACTION_LUCKPERMS_TRACKS\020S\022\035\n\031RP" +
      "C_ACTION_LUCKPERMS_USER\020T\022$\n RPC_ACTION_" +
      "LUCKPERMS_USER_SEARCH\020U\022!\n\035RPC_ACTION_LU" +
      "CKPERMS_NODE_ADD\020V\022$\n RPC_ACTION_LUCKPER" +
      "MS_NODE_REMOVE\020W\022%\n!RPC_ACTION_LUCKPERMS" +
      "_GROUP_CREATE\020X\022%\n!RPC_ACTION_LUCKPERMS_" +
      "GROUP_DELETE\020Y\022\037\n\033RPC_ACTION_EVENTS_SUBS" +
      "CRIBE\020Z\022\'\n#RPC_ACTION_SUBSCRIPTION_UNSUB" +
      "SCRIBE\020d\022%\n!RPC_ACTION_LUCKPERMS_TRACK_C" +
      "REATE\020e\022%\n!RPC_ACTION_LUCKPERMS_TRACK_DE" +
      "LETE\020f\022%\n!RPC_ACTION_LUCKPERMS_TRACK_UPD" +
      "ATE\020g\022)\n%RPC_ACTION_LUCKPERMS_EDITOR_SUB" +
      "SCRIBE\020h\022\033\n\027RPC_ACTION_VAULT_LOOKUP\020n\022\036\n" +
      "\032RPC_ACTION_VAULT_SUBSCRIBE\020o\022 \n\034RPC_ACT" +
      "ION_ESSENTIALS_LOOKUP\020p\022#\n\037RPC_ACTION_ES" +
      "SENTIALS_SUBSCRIBE\020q\022\037\n\033RPC_ACTION_ESSEN" +
      "TIALS_WARPS\020r\022\037\n\033RPC_ACTION_ESSENTIALS_J" +
      "AILS\020s\022\034\n\030RPC_ACTION_CHUNKY_STATUS\020t\022\033\n\027" +
      "RPC_ACTION_CHUNKY_START\020u\022\033\n\027RPC_ACTION_" +
      "CHUNKY_PAUSE\020v\022\036\n\032RPC_ACTION_CHUNKY_CONT" +
      "INUE\020w\022\034\n\030RPC_ACTION_FOLIA_REGIONS\020x\022\036\n\032" +
      "RPC_ACTION_FOLIA_SUBSCRIBE\020y\022\"\n\036RPC_ACTI" +
      "ON_FOLIA_STATS_HISTORY\020z\022\036\n\032RPC_ACTION_R" +
      "UNTIME_DETAILS\020{\022\033\n\027RPC_ACTION_JVM_SNAPS" +
      "HOT\020|\022\036\n\032RPC_ACTION_JVM_THREAD_DUMP\020}\022\034\n" +
      "\030RPC_ACTION_JVM_DEADLOCKS\020~\022\034\n\030RPC_ACTIO" +
      "N_CHUNKY_CANCEL\020\177\022 \n\033RPC_ACTION_CHUNKY_S" +
      "UBSCRIBE\020\200\001\022 \n\033RPC_ACTION_FS_REMOTE_UPLO" +
      "AD\020\202\001\022!\n\034RPC_ACTION_DOCKER_IMAGE_LIST\020\203\001" +
      "\022\"\n\035RPC_ACTION_DOCKER_VOLUME_LIST\020\204\001\022#\n\036" +
      "RPC_ACTION_DOCKER_NETWORK_LIST\020\205\001\022\"\n\035RPC" +
      "_ACTION_DOCKER_DAEMON_INFO\020\206\001\022$\n\037RPC_ACT" +
      "ION_DOCKER_SYSTEM_ACTION\020\207\001\022#\n\036RPC_ACTIO" +
      "N_CONTAINER_EXEC_OPEN\020\210\001\022$\n\037RPC_ACTION_C" +
      "ONTAINER_EXEC_INPUT\020\211\001\022%\n RPC_ACTION_CON" +
      "TAINER_EXEC_RESIZE\020\212\001\022$\n\037RPC_ACTION_CONT" +
      "AINER_EXEC_CLOSE\020\213\001\022(\n#RPC_ACTION_CONTAI" +
      "NER_EXEC_SUBSCRIBE\020\214\001\022\'\n\"RPC_ACTION_KUBE" +
      "RNETES_CLUSTER_INFO\020\215\001\022#\n\036RPC_ACTION_KUB" +
      "ERNETES_POD_LIST\020\216\001\022*\n%RPC_ACTION_KUBERN" +
      "ETES_DEPLOYMENT_LIST\020\217\001\022\'\n\"RPC_ACTION_KU" +
      "BERNETES_SERVICE_LIST\020\220\001\022$\n\037RPC_ACTION_K" +
      "UBERNETES_NODE_LIST\020\221\001\022%\n RPC_ACTION_KUB" +
      "ERNETES_EVENT_LIST\020\222\001\022#\n\036RPC_ACTION_KUBE" +
      "RNETES_POD_LOGS\020\223\001\022)\n$RPC_ACTION_CONTAIN" +
      "ER_PROVIDER_STATUS\020\224\001\022#\n\036RPC_ACTION_DOCK" +
      "ER_IMAGE_ACTION\020\225\001\022\035\n\030RPC_ACTION_DATABAS" +
      "E_LIST\020\226\001\022\037\n\032RPC_ACTION_DATABASE_SCHEMA\020" +
      "\227\001\022#\n\036RPC_ACTION_DATABASE_TABLE_PAGE\020\230\001\022" +
      "\"\n\035RPC_ACTION_DATA_SOURCE_UPSERT\020\231\001\022\"\n\035R" +
      "PC_ACTION_DATA_SOURCE_DELETE\020\232\001\022\037\n\032RPC_A" +
      "CTION_DATABASE_INSERT\020\233\001\022\037\n\032RPC_ACTION_D" +
      "ATABASE_UPDATE\020\234\001\022\037\n\032RPC_ACTION_DATABASE" +
      "_DELETE\020\235\001\022%\n RPC_ACTION_DATABASE_EXPERT" +
      "_QUERY\020\236\001\022$\n\037RPC_ACTION_DOCKER_VOLUME_AC" +
      "TION\020\237\001\022#\n\036RPC_ACTION_PLAYERADMIN_PROFIL" +
      "E\020\240\001\022-\n(RPC_ACTION_PLAYERADMIN_PROFILE_S" +
      "UBSCRIBE\020\241\001\022\033\n\026RPC_ACTION_PLAYER_KICK\020\242\001" +
      "\022\032\n\025RPC_ACTION_PLAYER_BAN\020\243\001\022\035\n\030RPC_ACTI" +
      "ON_PLAYER_PARDON\020\244\001\022\037\n\032RPC_ACTION_PLAYER" +
      "_TELEPORT\020\245\001\022&\n!RPC_ACTION_PLAYER_CLEAR_" +
      "INVENTORY\020\246\001\022)\n$RPC_ACTION_PLAYER_SET_IN" +
      "VENTORY_SLOT\020\247\001\022\033\n\026RPC_ACTION_PLAYER_HEA" +
      "L\020\250\001\022\033\n\026RPC_ACTION_PLAYER_FEED\020\251\001\022%\n RPC" +
      "_ACTION_DOCKER_NETWORK_ACTION\020\252\001\022!\n\034RPC_" +
      "ACTION_AUTOMATION_CREATE\020\253\001\022!\n\034RPC_ACTIO" +
      "N_AUTOMATION_UPDATE\020\254\001\022!\n\034RPC_ACTION_AUT" +
      "OMATION_DELETE\020\255\001\022\"\n\035RPC_ACTION_AUTOMATI" +
      "ON_RUN_NOW\020\257\001\022$\n\037RPC_ACTION_AUTOMATION_S" +
      "UBSCRIBE\020\260\001\022!\n\034RPC_ACTION_KUBERNETES_ACT" +
      "ION\020\261\001\022\037\n\032RPC_ACTION_KUBERNETES_EXEC\020\262\001\022" +
      "(\n#RPC_ACTION_KUBERNETES_RESOURCE_LIST\020\263" +
      "\001\022 \n\033RPC_ACTION_PLUGIN_LINK_LIST\020\264\001\022\"\n\035R" +
      "PC_ACTION_PLUGIN_LINK_UPSERT\020\265\001\022\"\n\035RPC_A" +
      "CTION_PLUGIN_LINK_DELETE\020\266\001\022!\n\034RPC_ACTIO" +
      "N_AUDIENCE_OVERVIEW\020\276\001\022 \n\033RPC_ACTION_AUD" +
      "IENCE_SOURCES\020\277\001\022 \n\033RPC_ACTION_AUDIENCE_" +
      "QUALITY\020\300\001\022 \n\033RPC_ACTION_AUDIENCE_COHORT" +
      "S\020\301\001\022\"\n\035RPC_ACTION_AUDIENCE_INCIDENTS\020\302\001" +
      "\022&\n!RPC_ACTION_AUDIENCE_PLAYER_SEARCH\020\303\001" +
      "\022\'\n\"RPC_ACTION_AUDIENCE_PLAYER_PROFILE\020\304" +
      "\001\022\'\n\"RPC_ACTION_AUDIENCE_FILTER_OPTIONS\020" +
      "\305\001\022!\n\034RPC_ACTION_AUDIENCE_SEGMENTS\020\306\001\022.\n" +
      ")RPC_ACTION_AUDIENCE_PLAYER_LOGIN_ATTEMP" +
      "TS\020\307\001\022*\n%RPC_ACTION_AUDIENCE_ACTIVITY_SU" +
      "BJECTS\020\316\001\022,\n\'RPC_ACTION_KUBERNETES_PORT_" +
      "FORWARD_OPEN\020\317\001\022-\n(RPC_ACTION_KUBERNETES" +
      "_PORT_FORWARD_CLOSE\020\320\001\022*\n%RPC_ACTION_KUB" +
      "ERNETES_DEBUG_CONTAINER\020\321\001\022\037\n\032RPC_ACTION" +
      "_FACTIONS_PLAYER\020\310\001\022)\n$RPC_ACTION_FACTIO" +
      "NS_PLAYER_SUBSCRIBE\020\311\001\022 \n\033RPC_ACTION_FAC" +
      "TIONS_FACTION\020\312\001\022*\n%RPC_ACTION_FACTIONS_" +
      "FACTION_SUBSCRIBE\020\313\001\022\035\n\030RPC_ACTION_FACTI" +
      "ONS_LAND\020\314\001\022\035\n\030RPC_ACTION_FACTIONS_LIST\020" +
      "\315\001\022%\n RPC_ACTION_AGENT_UPDATER_TRIGGER\020\322" +
      "\001\022%\n RPC_ACTION_AGENT_UPDATER_HISTORY\020\323\001" +
      "\022%\n RPC_ACTION_AGENT_UPDATER_RESTART\020\324\001\022" +
      " \n\033RPC_ACTION_CONTAINER_CREATE\020\325\001\022%\n RPC" +
      "_ACTION_DOCKER_COMPOSE_ACTION\020\326\001\022&\n!RPC_" +
      "ACTION_KUBERNETES_DIAGNOSTICS\020\327\001\022.\n)RPC_" +
      "ACTION_MINECRAFT_SERVER_PRESET_CREATE\020\330\001" +
      "\022)\n$RPC_ACTION_DOCKER_SWARM_SERVICE_LIST" +
      "\020\331\001\022&\n!RPC_ACTION_DOCKER_SWARM_NODE_LIST" +
      "\020\332\001\022&\n!RPC_ACTION_DOCKER_SWARM_TASK_LIST" +
      "\020\333\001\022#\n\036RPC_ACTION_DOCKER_SWARM_ACTION\020\334\001" +
      "\022+\n&RPC_ACTION_DOCKER_COMPOSE_PROJECT_LI" +
      "ST\020\335\001\022-\n(RPC_ACTION_DOCKER_COMPOSE_PROJE" +
      "CT_ACTION\020\336\001\022#\n\036RPC_ACTION_KUBERNETES_CR" +
      "D_LIST\020\337\001\022%\n RPC_ACTION_KUBERNETES_CRD_D" +
      "ETAIL\020\340\001\022)\n$RPC_ACTION_KUBERNETES_ROLLOU" +
      "T_STATUS\020\341\001\022\"\n\035RPC_ACTION_KUBERNETES_MET" +
      "RICS\020\342\001\022&\n!RPC_ACTION_KUBERNETES_YAML_AC" +
      "TION\020\343\001\022\035\n\030RPC_ACTION_OAUTH_HISTORY\020\344\001\022$" +
      "\n\037RPC_ACTION_VERIFICATION_HISTORY\020\345\001*\277\001\n" +
      "\023RpcCompressionCodec\022%\n!RPC_COMPRESSION_" +
      "CODEC_UNSPECIFIED\020\000\022\036\n\032RPC_COMPRESSION_C" +
      "ODEC_NONE\020\001\022!\n\035RPC_COMPRESSION_CODEC_DEF" +
      "LATE\020\002\022\036\n\032RPC_COMPRESSION_CODEC_GZIP\020\003\022\036" +
      "\n\032RPC_COMPRESSION_CODEC_ZSTD\020\005:R\n\nrpc_ac" +
      "tion\022\036.google.protobuf.MethodOptions\030\321\206\003" +
      " \001(\0162\034.fendarel.protocol.RpcActionB\034\n\030co" +
      "m.fendarel.agent.protoP\001b\006proto3"
    };
    // Parses descriptorData and resolves its type references against the given dependency
    // descriptors. Calling each dependency's getDescriptor here initializes those classes first,
    // so their descriptors exist before linking. If any dependency fails to initialize, or a
    // referenced type cannot be resolved, the exception propagates and class initialization of Rpc
    // fails.
    descriptor = com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.fendarel.agent.shadow.protobuf.Descriptors.FileDescriptor[] {
          com.fendarel.agent.proto.Errors.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.AnyProto.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.DescriptorProtos.getDescriptor(),
          com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor(),
        });
    // Looks up the message type by its declaration position in the file, starting at zero. If an
    // index here were off by one, the field would hold another message's descriptor, and the
    // accessor names below would not match its fields.
    internal_static_fendarel_protocol_RpcStatus_descriptor =
      getDescriptor().getMessageType(0);
    // The names list the fields in declaration order, in camel case. Entries beyond the field
    // count are read as oneof names. This message has three entries and no oneof, so each entry
    // names a field: Code, Message and Details.
    internal_static_fendarel_protocol_RpcStatus_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcStatus_descriptor,
        new String[] { "Code", "Message", "Details", });
    internal_static_fendarel_protocol_FramedRpcFrame_descriptor =
      getDescriptor().getMessageType(1);
    // Five entries: four field names followed by the oneof name Frame. The table's length must
    // equal the descriptor's field count plus its oneof count, which is 4 plus 1, or a mismatch
    // surfaces when the table is first used.
    internal_static_fendarel_protocol_FramedRpcFrame_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_FramedRpcFrame_descriptor,
        new String[] { "RequestId", "Packet", "Close", "Reset", "Frame", });
    internal_static_fendarel_protocol_FramedRpcReset_descriptor =
      getDescriptor().getMessageType(2);
    // A single entry, Message, so this message has one field and no oneof group.
    internal_static_fendarel_protocol_FramedRpcReset_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_FramedRpcReset_descriptor,
        new String[] { "Message", });
    internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_descriptor =
      getDescriptor().getMessageType(3);
    // Two field entries with no oneof. RequestId appears here as in the other frame messages, but
    // each message has its own table, so the names are resolved separately.
    internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_HttpUnaryRpcRequestFrame_descriptor,
        new String[] { "RequestId", "Payload", });
    internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor =
      getDescriptor().getMessageType(4);
    // Four entries: RequestId, Payload and Status as fields, then Frame as the oneof name. That
    // gives 3 fields plus 1 oneof.
    internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_HttpUnaryRpcResponseFrame_descriptor,
        new String[] { "RequestId", "Payload", "Status", "Frame", });
    internal_static_fendarel_protocol_RpcPayload_descriptor =
      getDescriptor().getMessageType(5);
    // Five entries that break down as four fields (Data, Empty, CompressionCodec and
    // UncompressedSize) plus the oneof name Body.
    internal_static_fendarel_protocol_RpcPayload_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcPayload_descriptor,
        new String[] { "Data", "Empty", "CompressionCodec", "UncompressedSize", "Body", });
    internal_static_fendarel_protocol_RpcPacket_descriptor =
      getDescriptor().getMessageType(6);
    // Four entries: the three call fields, then Body as the oneof name.
    internal_static_fendarel_protocol_RpcPacket_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcPacket_descriptor,
        new String[] { "CallStart", "CallData", "CallCancel", "Body", });
    internal_static_fendarel_protocol_RpcCancel_descriptor =
      getDescriptor().getMessageType(7);
    // Three field entries and no oneof. The Code and Message names also appear in the table at
    // index 0, but they are resolved against this message's own descriptor.
    internal_static_fendarel_protocol_RpcCancel_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcCancel_descriptor,
        new String[] { "Code", "Message", "Reason", });
    internal_static_fendarel_protocol_RpcCallStart_descriptor =
      getDescriptor().getMessageType(8);
    // Three field entries: RpcService, RpcMethod and Payload. None of them is a oneof name.
    internal_static_fendarel_protocol_RpcCallStart_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcCallStart_descriptor,
        new String[] { "RpcService", "RpcMethod", "Payload", });
    internal_static_fendarel_protocol_RpcCallData_descriptor =
      getDescriptor().getMessageType(9);
    // Same shape as the HTTP response frame: three fields (Payload, Complete and Status) plus the
    // oneof name Frame.
    internal_static_fendarel_protocol_RpcCallData_fieldAccessorTable = new
      com.fendarel.agent.shadow.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_fendarel_protocol_RpcCallData_descriptor,
        new String[] { "Payload", "Complete", "Status", "Frame", });
    rpcAction.internalInit(descriptor.getExtension(0));
    // Runs last on the descriptor, after every message descriptor and the extension have been
    // taken from it. The file's feature settings are resolved once here, and the descriptor is
    // left in its final state.
    descriptor.resolveAllFeaturesImmutable();
    // The four results are discarded. These calls only touch each dependency class again after
    // this file's descriptor is complete, so every dependency is initialized by the time
    // initialization of Rpc finishes.
    com.fendarel.agent.proto.Errors.getDescriptor();
    com.fendarel.agent.shadow.protobuf.AnyProto.getDescriptor();
    com.fendarel.agent.shadow.protobuf.DescriptorProtos.getDescriptor();
    com.fendarel.agent.shadow.protobuf.EmptyProto.getDescriptor();
  }
}
