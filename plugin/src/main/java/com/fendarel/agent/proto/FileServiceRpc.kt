/*
 * Describes the file service's RPC contract over the Files schema: thirteen method descriptors, an
 * AsyncService interface with a handler for each, and a base class that wires descriptors to
 * handlers in bindService. Every method is unary except ListSubscribe, which streams FsListEvent
 * updates for the FsLocator it is given. Write, Delete, Mkdir, Rename, Zip, Unzip, Move and Copy
 * all answer with the shared OperationOutcome, so those eight calls have one response type and
 * differ only in request and method name.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object FileServiceRpc {
  /**
   * The short name after the package prefix must match the FileService entry every descriptor
   * looks up in the Files schema, which also holds FileTransferService.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.FileService"

  /**
   * List and ListSubscribe take the same FsLocator: List answers once with FsListResult,
   * ListSubscribe keeps pushing FsListEvent messages for it.
   */
  val METHOD_LIST: RpcMethodDescriptor<FsLocator, FsListResult> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "List",
      FsLocator.getDefaultInstance(),
      FsListResult.getDefaultInstance(),
    )

  val METHOD_LIST_SUBSCRIBE: RpcMethodDescriptor<FsLocator, FsListEvent> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "ListSubscribe",
      FsLocator.getDefaultInstance(),
      FsListEvent.getDefaultInstance(),
    )

  /**
   * Read returns one FsChunk per call, the same message type FileTransferService uses for its
   * chunked upload and download.
   */
  val METHOD_READ: RpcMethodDescriptor<FsReadParams, FsChunk> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Read",
      FsReadParams.getDefaultInstance(),
      FsChunk.getDefaultInstance(),
    )

  /**
   * Write takes FsWriteParams and answers with OperationOutcome rather than a file-specific result
   * type.
   */
  val METHOD_WRITE: RpcMethodDescriptor<FsWriteParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Write",
      FsWriteParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Delete and Mkdir take only an FsLocator, the same request as List, ListSubscribe and Hash, so
   * the method name alone decides the effect.
   */
  val METHOD_DELETE: RpcMethodDescriptor<FsLocator, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Delete",
      FsLocator.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_MKDIR: RpcMethodDescriptor<FsLocator, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Mkdir",
      FsLocator.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Rename has its own FsRenameParams while Move below uses FsSourceTarget, so the two are not
   * interchangeable at the type level.
   */
  val METHOD_RENAME: RpcMethodDescriptor<FsRenameParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Rename",
      FsRenameParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * Hash shares FsLocator with four other methods here, so the descriptor, not the request type,
   * selects it.
   */
  val METHOD_HASH: RpcMethodDescriptor<FsLocator, FsHashResult> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Hash",
      FsLocator.getDefaultInstance(),
      FsHashResult.getDefaultInstance(),
    )

  /**
   * Zip uses a dedicated FsZipParams, whereas Unzip, Move and Copy all share FsSourceTarget.
   */
  val METHOD_ZIP: RpcMethodDescriptor<FsZipParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Zip",
      FsZipParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_UNZIP: RpcMethodDescriptor<FsSourceTarget, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Unzip",
      FsSourceTarget.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_MOVE: RpcMethodDescriptor<FsSourceTarget, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Move",
      FsSourceTarget.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_COPY: RpcMethodDescriptor<FsSourceTarget, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Copy",
      FsSourceTarget.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * FsSearchParams and FsSearchResult are used by no other method in this service.
   */
  val METHOD_SEARCH: RpcMethodDescriptor<FsSearchParams, FsSearchResult> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileService"),
      "Search",
      FsSearchParams.getDefaultInstance(),
      FsSearchResult.getDefaultInstance(),
    )

  /**
   * Twelve handlers suspend and return their response; listSubscribe alone returns Unit and emits
   * results through its stream.
   */
  interface AsyncService {
    suspend fun list(context: RpcInvocationContext, request: FsLocator): FsListResult
    fun listSubscribe(context: RpcInvocationContext, request: FsLocator, stream: RpcServerStream<FsListEvent>)
    suspend fun read(context: RpcInvocationContext, request: FsReadParams): FsChunk
    suspend fun write(context: RpcInvocationContext, request: FsWriteParams): OperationOutcome
    suspend fun delete(context: RpcInvocationContext, request: FsLocator): OperationOutcome
    suspend fun mkdir(context: RpcInvocationContext, request: FsLocator): OperationOutcome
    suspend fun rename(context: RpcInvocationContext, request: FsRenameParams): OperationOutcome
    suspend fun hash(context: RpcInvocationContext, request: FsLocator): FsHashResult
    suspend fun zip(context: RpcInvocationContext, request: FsZipParams): OperationOutcome
    suspend fun unzip(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome
    suspend fun move(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome
    suspend fun copy(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome
    suspend fun search(context: RpcInvocationContext, request: FsSearchParams): FsSearchResult
  }

  /**
   * bindService is final and registers the thirteen routes in descriptor order, each through a
   * method reference on this instance, so subclass overrides are what the definition calls.
   */
  abstract class FileServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_LIST, ::list)
        .addServerStreaming(METHOD_LIST_SUBSCRIBE, ::listSubscribe)
        .addUnary(METHOD_READ, ::read)
        .addUnary(METHOD_WRITE, ::write)
        .addUnary(METHOD_DELETE, ::delete)
        .addUnary(METHOD_MKDIR, ::mkdir)
        .addUnary(METHOD_RENAME, ::rename)
        .addUnary(METHOD_HASH, ::hash)
        .addUnary(METHOD_ZIP, ::zip)
        .addUnary(METHOD_UNZIP, ::unzip)
        .addUnary(METHOD_MOVE, ::move)
        .addUnary(METHOD_COPY, ::copy)
        .addUnary(METHOD_SEARCH, ::search)
        .build()
    }

    /**
     * Default handlers: each passes its own descriptor to RpcServerCalls and returns that helper's
     * result, so a subclass needs to override only the methods it serves.
     */
    override suspend fun list(context: RpcInvocationContext, request: FsLocator): FsListResult {
      return RpcServerCalls.unimplementedUnary(METHOD_LIST)
    }

    /**
     * The streaming default ignores its stream argument entirely.
     */
    override fun listSubscribe(context: RpcInvocationContext, request: FsLocator, stream: RpcServerStream<FsListEvent>) {
      RpcServerCalls.unimplementedServerStreaming(METHOD_LIST_SUBSCRIBE)
    }

    override suspend fun read(context: RpcInvocationContext, request: FsReadParams): FsChunk {
      return RpcServerCalls.unimplementedUnary(METHOD_READ)
    }

    override suspend fun write(context: RpcInvocationContext, request: FsWriteParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_WRITE)
    }

    override suspend fun delete(context: RpcInvocationContext, request: FsLocator): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_DELETE)
    }

    override suspend fun mkdir(context: RpcInvocationContext, request: FsLocator): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_MKDIR)
    }

    override suspend fun rename(context: RpcInvocationContext, request: FsRenameParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_RENAME)
    }

    override suspend fun hash(context: RpcInvocationContext, request: FsLocator): FsHashResult {
      return RpcServerCalls.unimplementedUnary(METHOD_HASH)
    }

    override suspend fun zip(context: RpcInvocationContext, request: FsZipParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_ZIP)
    }

    override suspend fun unzip(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_UNZIP)
    }

    override suspend fun move(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_MOVE)
    }

    override suspend fun copy(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_COPY)
    }

    /**
     * Last of the thirteen defaults; adding a method takes a descriptor, an interface entry, a
     * route in bindService and a default here.
     */
    override suspend fun search(context: RpcInvocationContext, request: FsSearchParams): FsSearchResult {
      return RpcServerCalls.unimplementedUnary(METHOD_SEARCH)
    }
  }
}
