/*
 * Serves chunked file uploads and downloads under root, plus server-side fetches of an http or
 * https URL into a file. Each begin call stores a Transfer in the shared transfers map under a
 * fresh random id and returns that id. Later chunk, finish and cancel calls must present that id
 * from the same session and for the same kind of transfer, or they get NOT_FOUND. Uploads and
 * remote fetches write into a hidden temporary file in the target's folder and move it over the
 * target only on success. Disconnects, shutdown and each new begin drop transfers and delete their
 * temporary files.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FileTransferServiceRpc
import com.fendarel.agent.proto.FsChunk
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.FsRemoteUploadParams
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.TransferRef
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStatusException
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption
import java.nio.file.attribute.BasicFileAttributes
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Chunked uploads and downloads, each owned by the browser session that began it. An upload is
 * written to a temporary file beside its target and put in place only when it finishes.
 */
class FileTransferHandler(
    private val root: File,
    private val authorizationResolver: (sessionId: String?) -> AuthorizationEvaluator?,
) : FileTransferServiceRpc.FileTransferServiceImplBase() {
    /** An upload has its temporary file; a download reads on from its offset. */
    private class Transfer(val sessionId: String, val path: Path, val temporary: Path?) {
        /**
         * Bytes already returned by downloadChunk; it is read and advanced only while holding the
         * Transfer's monitor, and uploads leave it at zero.
         */
        var offset = 0L
    }

    /**
     * Keyed by the id string that begin issues; entries are removed by identity through the values
     * view, since a Transfer does not keep its own id.
     */
    private val transfers: MutableMap<String, Transfer> = ConcurrentHashMap()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun uploadBegin(context: RpcInvocationContext, request: FsLocator): TransferRef = RpcServerCalls.unary {
        val target = locate(root, request)
        val id = UUID.randomUUID().toString()
        // The temporary file sits in the target's own folder, so the final move in uploadFinish
        // stays on one file system and can be atomic.
        val temporary = temporaryBeside(target, id)
        // Created empty now, so a missing target folder fails in this call rather than on the
        // first chunk, and uploadChunk always has a file to append to.
        found { Files.createFile(temporary) }
        begin(id, Transfer(context.session.sessionId, target, temporary))
    }

    override suspend fun uploadChunk(context: RpcInvocationContext, request: FsChunk): OperationOutcome = RpcServerCalls.unary {
        val upload = owned(context, request.transfer, upload = true)
        // Chunks are appended in the order the calls arrive. The !! holds because owned with
        // upload = true only returns transfers that have a temporary file.
        outcome { Files.write(upload.temporary!!, request.data.toByteArray(), StandardOpenOption.APPEND) }
    }

    override suspend fun uploadFinish(context: RpcInvocationContext, request: TransferRef): OperationOutcome = RpcServerCalls.unary {
        val upload = owned(context, request, upload = true)
        // Removed before the move, so the transfer is gone whether the move succeeds or throws,
        // and a repeated finish with the same id gets NOT_FOUND.
        transfers.values.remove(upload)
        outcome {
            try {
                Files.move(upload.temporary!!, upload.path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            } finally {
                // After a successful move the temporary path no longer exists and nothing is
                // deleted; after a failed move this removes the partial file.
                Files.deleteIfExists(upload.temporary!!)
            }
        }
    }

    override suspend fun uploadCancel(context: RpcInvocationContext, request: TransferRef): OperationOutcome = RpcServerCalls.unary {
        // An unknown id, or another session's id, throws NOT_FOUND from owned before anything is
        // dropped.
        drop(owned(context, request, upload = true))
        ProtoMetadata.operation(true)
    }

    override suspend fun downloadBegin(context: RpcInvocationContext, request: FsLocator): TransferRef = RpcServerCalls.unary {
        val path = locate(root, request)
        // readAttributes also throws for a path that does not exist, so a missing file fails here
        // before any id is issued.
        if (found { Files.readAttributes(path, BasicFileAttributes::class.java) }.isDirectory) {
            throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "$path is a folder")
        }
        // A null temporary marks this Transfer as a download for owned.
        begin(UUID.randomUUID().toString(), Transfer(context.session.sessionId, path, null))
    }

    /** The next chunk; an empty one ends the download. */
    override suspend fun downloadChunk(context: RpcInvocationContext, request: TransferRef): FsChunk = RpcServerCalls.unary {
        val download = owned(context, request, upload = false)
        // Reading and advancing under one lock gives concurrent requests for the same download
        // consecutive ranges. For example, if readAt returns 3 bytes at offset 10, the offset
        // becomes 13 before the next caller reads.
        val data = synchronized(download) {
            found { readAt(download.path, download.offset, CHUNK_SIZE) }.also { download.offset += it.size }
        }
        if (data.isEmpty()) {
            // The end of the file has been reached, so the download is forgotten; any further
            // chunk request gets NOT_FOUND.
            transfers.values.remove(download)
        }
        FsChunk.newBuilder().setData(ByteString.copyFrom(data)).build()
    }

    override suspend fun remoteUpload(context: RpcInvocationContext, request: FsRemoteUploadParams): OperationOutcome =
        RpcServerCalls.unary {
            val target = locate(root, request.locator)
            val uri = try {
                URI(request.url)
            } catch (exception: URISyntaxException) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, exception.message ?: "Invalid URL")
            }
            if (uri.scheme !in setOf("http", "https") || uri.host == null) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Not an http or https URL: ${request.url}")
            }
            val temporary = temporaryBeside(target, UUID.randomUUID().toString())
            outcome {
                try {
                    // Made before the fetch: the client would report a missing folder only as an IOException, after the download.
                    Files.createFile(temporary)
                    // A client is built per call and closed by use. NORMAL follows redirects
                    // except from https to http, and the body is streamed straight into the
                    // temporary file.
                    val status = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build().use { client ->
                        client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofFile(temporary)).statusCode()
                    }
                    if (status !in 200..299) {
                        // This returns from remoteUpload itself, and the finally below still
                        // deletes whatever body the error response wrote.
                        return ProtoMetadata.operation(false, "HTTP $status from ${request.url}")
                    }
                    // Reached only for a 2xx status, so the target is replaced only by a complete,
                    // successful response.
                    Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                } finally {
                    Files.deleteIfExists(temporary)
                }
            }
        }

    /** Drops the session's unfinished transfers and their temporary files. */
    fun onPeerDisconnect(sessionId: String?) {
        // A Transfer's sessionId is never null, so a null argument drops nothing.
        transfers.values.filter { it.sessionId == sessionId }.forEach(::drop)
    }

    fun shutdown() {
        // It loops over a copy of the values, so drop's removals do not change the view being
        // walked.
        transfers.values.toList().forEach(::drop)
    }

    /** Transfers of sessions the connection no longer holds (a disconnect missed) go as a new one begins. */
    private fun begin(id: String, transfer: Transfer): TransferRef {
        // Each begin asks the resolver about the session of every stored transfer. A null
        // evaluator drops that transfer together with its temporary file.
        transfers.values.filter { authorizationResolver(it.sessionId) == null }.forEach(::drop)
        transfers[id] = transfer
        return TransferRef.newBuilder().setId(ProtocolUuid.toMessage(id)).build()
    }

    /** Another session's transfer is as unknown as one that never was. */
    private fun owned(context: RpcInvocationContext, ref: TransferRef, upload: Boolean): Transfer =
        ProtocolUuid.normalizeOrNull(ref.id)?.let(transfers::get)
            ?.takeIf { it.sessionId == context.session.sessionId && (it.temporary != null) == upload }
            ?: throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No such ${if (upload) "upload" else "download"}: ${ref.id.value}")

    private fun drop(transfer: Transfer) {
        transfers.values.remove(transfer)
        // Downloads have no temporary file, so only their map entry is removed.
        transfer.temporary?.let(Files::deleteIfExists)
    }

    /**
     * For target plugins/a.yml and id u, the temporary file is plugins/.a.yml.u.part. The leading
     * dot hides it on Unix-like systems, and the id keeps concurrent uploads to one target apart.
     */
    private fun temporaryBeside(target: Path, id: String): Path = target.resolveSibling(".${target.fileName}.$id.part")
}
