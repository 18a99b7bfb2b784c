/*
 * Declares the chunked file transfer RPC contract from the Files schema: seven unary descriptors,
 * the matching AsyncService interface and a base class that binds them. No method streams, so a
 * transfer is carried by separate calls linked through TransferRef values. Within this service a
 * TransferRef is produced only by UploadBegin and DownloadBegin and consumed by UploadFinish,
 * UploadCancel and DownloadChunk, while RemoteUpload stands alone with its own
 * FsRemoteUploadParams request.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object FileTransferServiceRpc {
  /**
   * Shares the Files schema with FileService; only the short name after the package differs.
   */
  const val SERVICE_NAME: String = "fendarel.protocol.FileTransferService"

  /**
   * UploadBegin and DownloadBegin both turn an FsLocator into a TransferRef, the handle that later
   * calls refer to.
   */
  val METHOD_UPLOAD_BEGIN: RpcMethodDescriptor<FsLocator, TransferRef> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "UploadBegin",
      FsLocator.getDefaultInstance(),
      TransferRef.getDefaultInstance(),
    )

  /**
   * UploadChunk takes a bare FsChunk, not a TransferRef, so whatever links a chunk to an open
   * upload must travel inside FsChunk or the invocation context.
   */
  val METHOD_UPLOAD_CHUNK: RpcMethodDescriptor<FsChunk, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "UploadChunk",
      FsChunk.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * UploadFinish and UploadCancel take the same TransferRef and both answer with OperationOutcome;
   * only the method name separates completing an upload from dropping it.
   */
  val METHOD_UPLOAD_FINISH: RpcMethodDescriptor<TransferRef, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "UploadFinish",
      TransferRef.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_UPLOAD_CANCEL: RpcMethodDescriptor<TransferRef, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "UploadCancel",
      TransferRef.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  val METHOD_DOWNLOAD_BEGIN: RpcMethodDescriptor<FsLocator, TransferRef> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "DownloadBegin",
      FsLocator.getDefaultInstance(),
      TransferRef.getDefaultInstance(),
    )

  /**
   * DownloadChunk mirrors UploadChunk: it sends a TransferRef and receives one FsChunk per call,
   * so a download is pulled chunk by chunk.
   */
  val METHOD_DOWNLOAD_CHUNK: RpcMethodDescriptor<TransferRef, FsChunk> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "DownloadChunk",
      TransferRef.getDefaultInstance(),
      FsChunk.getDefaultInstance(),
    )

  /**
   * RemoteUpload needs no TransferRef and finishes in a single unary call returning
   * OperationOutcome.
   */
  val METHOD_REMOTE_UPLOAD: RpcMethodDescriptor<FsRemoteUploadParams, OperationOutcome> =
    RpcMethodDescriptor.create(
      Files.getDescriptor().findServiceByName("FileTransferService"),
      "RemoteUpload",
      FsRemoteUploadParams.getDefaultInstance(),
      OperationOutcome.getDefaultInstance(),
    )

  /**
   * All seven handlers are suspend functions returning one response; none receives a stream.
   */
  interface AsyncService {
    suspend fun uploadBegin(context: RpcInvocationContext, request: FsLocator): TransferRef
    suspend fun uploadChunk(context: RpcInvocationContext, request: FsChunk): OperationOutcome
    suspend fun uploadFinish(context: RpcInvocationContext, request: TransferRef): OperationOutcome
    suspend fun uploadCancel(context: RpcInvocationContext, request: TransferRef): OperationOutcome
    suspend fun downloadBegin(context: RpcInvocationContext, request: FsLocator): TransferRef
    suspend fun downloadChunk(context: RpcInvocationContext, request: TransferRef): FsChunk
    suspend fun remoteUpload(context: RpcInvocationContext, request: FsRemoteUploadParams): OperationOutcome
  }

  /**
   * bindService is final and adds only unary routes, in declaration order, bound to this
   * instance's handlers.
   */
  abstract class FileTransferServiceImplBase : RpcBindableService, AsyncService {
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_UPLOAD_BEGIN, ::uploadBegin)
        .addUnary(METHOD_UPLOAD_CHUNK, ::uploadChunk)
        .addUnary(METHOD_UPLOAD_FINISH, ::uploadFinish)
        .addUnary(METHOD_UPLOAD_CANCEL, ::uploadCancel)
        .addUnary(METHOD_DOWNLOAD_BEGIN, ::downloadBegin)
        .addUnary(METHOD_DOWNLOAD_CHUNK, ::downloadChunk)
        .addUnary(METHOD_REMOTE_UPLOAD, ::remoteUpload)
        .build()
    }

    /**
     * Each default passes its own descriptor to RpcServerCalls, so a subclass overrides just the
     * steps it supports.
     */
    override suspend fun uploadBegin(context: RpcInvocationContext, request: FsLocator): TransferRef {
      return RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_BEGIN)
    }

    override suspend fun uploadChunk(context: RpcInvocationContext, request: FsChunk): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_CHUNK)
    }

    override suspend fun uploadFinish(context: RpcInvocationContext, request: TransferRef): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_FINISH)
    }

    override suspend fun uploadCancel(context: RpcInvocationContext, request: TransferRef): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_UPLOAD_CANCEL)
    }

    override suspend fun downloadBegin(context: RpcInvocationContext, request: FsLocator): TransferRef {
      return RpcServerCalls.unimplementedUnary(METHOD_DOWNLOAD_BEGIN)
    }

    override suspend fun downloadChunk(context: RpcInvocationContext, request: TransferRef): FsChunk {
      return RpcServerCalls.unimplementedUnary(METHOD_DOWNLOAD_CHUNK)
    }

    override suspend fun remoteUpload(context: RpcInvocationContext, request: FsRemoteUploadParams): OperationOutcome {
      return RpcServerCalls.unimplementedUnary(METHOD_REMOTE_UPLOAD)
    }
  }
}
