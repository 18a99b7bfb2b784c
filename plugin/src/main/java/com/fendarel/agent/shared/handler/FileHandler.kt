package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.FileServiceRpc
import com.fendarel.agent.proto.FsChunk
import com.fendarel.agent.proto.FsEntry
import com.fendarel.agent.proto.FsHashResult
import com.fendarel.agent.proto.FsListEvent
import com.fendarel.agent.proto.FsListResult
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.FsReadParams
import com.fendarel.agent.proto.FsRenameParams
import com.fendarel.agent.proto.FsSearchParams
import com.fendarel.agent.proto.FsSearchResult
import com.fendarel.agent.proto.FsSourceTarget
import com.fendarel.agent.proto.FsWriteParams
import com.fendarel.agent.proto.FsZipParams
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.ByteString
import com.fendarel.agent.shared.auth.AuthorizationEvaluator
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStatusException
import com.fendarel.agent.shared.util.FendaRelThreads
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.ClosedWatchServiceException
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.NoSuchFileException
import java.nio.file.NotDirectoryException
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.StandardWatchEventKinds
import java.nio.file.WatchService
import java.nio.file.attribute.BasicFileAttributes
import java.security.DigestOutputStream
import java.security.MessageDigest
import java.util.HexFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * The host's files. The root `*` the platforms pass is no fixed root: a path is the host's own
 * path. authorizationResolver gives a session's current authorization by its id, or null once
 * the connection no longer holds the session.
 */
class FileHandler(
    private val root: File,
    private val authorizationResolver: (sessionId: String?) -> AuthorizationEvaluator?,
) : FileServiceRpc.FileServiceImplBase() {
    private val watchers: MutableSet<WatchService> = ConcurrentHashMap.newKeySet()

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun list(context: RpcInvocationContext, request: FsLocator): FsListResult =
        RpcServerCalls.unary { found { listing(locate(root, request)) } }

    /** The listing, then each change in the folder until the stream ends or the folder goes. */
    override fun listSubscribe(context: RpcInvocationContext, request: FsLocator, stream: RpcServerStream<FsListEvent>) =
        RpcServerCalls.streaming {
            val folder = locate(root, request)
            val watcher = folder.fileSystem.newWatchService()
            watchers += watcher
            stream.onCancel {
                watchers -= watcher
                watcher.close()
            }
            // Registered before the listing is read, so that no change falls between the two.
            found {
                folder.register(
                    watcher,
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                )
            }
            stream.send(event().setSnapshot(found { listing(folder) }).build())
            FendaRelThreads.start("fendarel-fs-watch-${stream.id()}") { watch(folder, watcher, stream) }
        }

    override suspend fun read(context: RpcInvocationContext, request: FsReadParams): FsChunk = RpcServerCalls.unary {
        if (request.offset < 0 || request.length <= 0) {
            throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "The offset must not be negative and the length must be positive")
        }
        val data = found { readAt(fileAt(locate(root, request.locator)), request.offset, minOf(request.length, CHUNK_SIZE)) }
        FsChunk.newBuilder().setData(ByteString.copyFrom(data)).build()
    }

    override suspend fun write(context: RpcInvocationContext, request: FsWriteParams): OperationOutcome =
        RpcServerCalls.unary {
            val path = locate(root, request.locator)
            outcome { Files.write(path, request.data.toByteArray()) }
        }

    override suspend fun delete(context: RpcInvocationContext, request: FsLocator): OperationOutcome = RpcServerCalls.unary {
        val path = locate(root, request)
        outcome { Files.walk(path).use { it.toList() }.asReversed().forEach(Files::delete) }
    }

    override suspend fun mkdir(context: RpcInvocationContext, request: FsLocator): OperationOutcome = RpcServerCalls.unary {
        val path = locate(root, request)
        outcome { Files.createDirectories(path) }
    }

    override suspend fun rename(context: RpcInvocationContext, request: FsRenameParams): OperationOutcome =
        RpcServerCalls.unary {
            val path = locate(root, request.locator)
            val target = path.resolveSibling(request.name)
            if (request.name in setOf("", ".", "..") || target.parent != path.parent) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Not a plain name: ${request.name}")
            }
            outcome { Files.move(path, target) }
        }

    override suspend fun hash(context: RpcInvocationContext, request: FsLocator): FsHashResult = RpcServerCalls.unary {
        val path = fileAt(locate(root, request))
        val digest = MessageDigest.getInstance("SHA-256")
        found { Files.newInputStream(path).use { it.transferTo(DigestOutputStream(OutputStream.nullOutputStream(), digest)) } }
        FsHashResult.newBuilder().setSha256(HexFormat.of().formatHex(digest.digest())).build()
    }

    /** Each source goes in under its own name, a folder with everything in it. */
    override suspend fun zip(context: RpcInvocationContext, request: FsZipParams): OperationOutcome = RpcServerCalls.unary {
        val sources = request.sourcesList.map { locate(root, it) }
        val target = locate(root, request.target)
        if (sources.isEmpty()) {
            throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "No path to zip")
        }
        outcome {
            // Walked before the archive is created, so a missing source leaves no archive behind.
            // An earlier archive at the target inside a source is left out: it is overwritten as it would be read.
            val paths = sources.flatMap { source -> Files.walk(source).use { it.toList() }.filter { it != target }.map { (source.parent ?: source) to it } }
            ZipOutputStream(Files.newOutputStream(target)).use { zip ->
                for ((base, path) in paths) {
                    val directory = Files.isDirectory(path)
                    zip.putNextEntry(ZipEntry(base.relativize(path).joinToString("/") + if (directory) "/" else ""))
                    if (!directory) Files.copy(path, zip)
                    zip.closeEntry()
                }
            }
        }
    }

    override suspend fun unzip(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome =
        RpcServerCalls.unary {
            val archive = locate(root, request.source)
            val folder = locate(root, request.target)
            outcome {
                ZipFile(archive.toFile()).use { zip ->
                    // Every entry is placed before any is written, so a refused archive writes nothing.
                    val entries = zip.entries().toList().map { it to within(folder, it.name) }
                    for ((entry, path) in entries) {
                        if (entry.isDirectory) {
                            Files.createDirectories(path)
                        } else {
                            Files.createDirectories(path.parent)
                            zip.getInputStream(entry).use { Files.copy(it, path, StandardCopyOption.REPLACE_EXISTING) }
                        }
                    }
                }
            }
        }

    override suspend fun move(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome =
        RpcServerCalls.unary {
            val source = locate(root, request.source)
            val target = locate(root, request.target)
            outcome { Files.move(source, target) }
        }

    override suspend fun copy(context: RpcInvocationContext, request: FsSourceTarget): OperationOutcome =
        RpcServerCalls.unary {
            val source = locate(root, request.source)
            val target = locate(root, request.target)
            // The walk would go on into the copies it makes.
            if (target.startsWith(source)) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "$target is inside $source")
            }
            // Parents come before their entries in the walk; copying a folder makes it empty.
            outcome { Files.walk(source).use { it.toList() }.forEach { Files.copy(it, target.resolve(source.relativize(it).toString())) } }
        }

    override suspend fun search(context: RpcInvocationContext, request: FsSearchParams): FsSearchResult =
        RpcServerCalls.unary {
            if (request.query.isEmpty() || request.limit <= 0) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "A query and a positive limit are required")
            }
            val folder = locate(root, request.locator)
            val query = request.query.lowercase()
            val paths = found {
                Files.walk(folder).use { walk ->
                    walk.filter { it != folder && query in it.fileName.toString().lowercase() }
                        .limit(request.limit.toLong())
                        .map(Path::toString)
                        .toList()
                }
            }
            FsSearchResult.newBuilder().addAllPaths(paths).build()
        }

    /** Closing the watchers ends their threads. */
    fun shutdown() {
        watchers.toList().forEach(WatchService::close)
    }

    private fun watch(folder: Path, watcher: WatchService, stream: RpcServerStream<FsListEvent>) {
        try {
            while (true) {
                val key = watcher.take()
                for (change in key.pollEvents()) {
                    // Asked per change: a session that left, or lost the action, follows the folder no more.
                    val authorizer = authorizationResolver(stream.sessionId())
                    if (authorizer?.hasPlayerListAccess(RpcAction.RPC_ACTION_FS_LIST_SUBSCRIBE) != true) {
                        return stream.fail(ErrorCode.ERROR_CODE_PERMISSION_DENIED, "The session may no longer follow $folder")
                    }
                    val name = change.context() as Path?
                    // No name: the watcher overflowed and lost changes, so the whole listing goes again.
                    val update = if (name == null) {
                        event().setSnapshot(listing(folder))
                    } else {
                        entry(folder.resolve(name))?.let { event().setChanged(it) } ?: event().setRemoved(name.toString())
                    }
                    stream.send(update.build())
                }
                if (!key.reset()) {
                    return stream.fail(ErrorCode.ERROR_CODE_NOT_FOUND, "$folder is gone")
                }
            }
        } catch (_: ClosedWatchServiceException) {
            // The stream ended or the handler shut down.
        } catch (_: InterruptedException) {
            // Likewise.
        } catch (exception: IOException) {
            stream.fail(ErrorCode.ERROR_CODE_INTERNAL, exception.toString())
        }
    }

    private fun event() = FsListEvent.newBuilder().setMeta(ProtoMetadata.snapshot("files"))

    private fun listing(folder: Path): FsListResult = Files.list(folder).use { paths ->
        FsListResult.newBuilder().addAllEntries(paths.toList().mapNotNull(::entry).sortedBy { it.name }).build()
    }

    /** Null when the path is gone. */
    private fun entry(path: Path): FsEntry? {
        val attributes = try {
            Files.readAttributes(path, BasicFileAttributes::class.java)
        } catch (_: NoSuchFileException) {
            return null
        }
        return FsEntry.newBuilder()
            .setName(path.fileName.toString())
            .setDirectory(attributes.isDirectory)
            .setSize(attributes.size())
            .setModifiedAt(ProtoMetadata.timestamp(attributes.lastModifiedTime().toMillis()))
            .build()
    }
}

/** The most bytes one read or download chunk carries, so that one message stays small. */
internal const val CHUNK_SIZE = 64 * 1024

/** The host path a locator names: as given under the root `*`, else inside the root. */
internal fun locate(root: File, locator: FsLocator): Path {
    if (locator.path.isEmpty()) {
        throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "A path is required")
    }
    return try {
        if (root.path == "*") Path.of(locator.path).toAbsolutePath().normalize() else within(root.toPath().toAbsolutePath(), locator.path)
    } catch (exception: InvalidPathException) {
        throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, exception.message ?: "Invalid path")
    }
}

/** [relative] under [base]; one that leads out of it (`..`, an absolute path) is refused. */
internal fun within(base: Path, relative: String): Path {
    val path = base.resolve(relative).normalize()
    if (!path.startsWith(base.normalize())) {
        throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "$relative leads out of $base")
    }
    return path
}

/** A folder where a file is read is a bad argument; reading it would fail only with an IOException. */
internal fun fileAt(path: Path): Path = path.also {
    if (Files.isDirectory(it)) throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "$it is a folder")
}

/** A missing path is not found, and a file where a folder is needed a bad argument. */
internal inline fun <T> found(block: () -> T): T = try {
    block()
} catch (exception: NoSuchFileException) {
    throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No such file or folder: ${exception.file}")
} catch (exception: NotDirectoryException) {
    throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Not a folder: ${exception.file}")
}

/** An action that ran on paths that exist but failed (already exists, not empty, denied…) answers a failed outcome. */
internal inline fun outcome(block: () -> Unit): OperationOutcome = try {
    found(block)
    ProtoMetadata.operation(true)
} catch (exception: IOException) {
    ProtoMetadata.operation(false, "${exception.javaClass.simpleName}: ${exception.message}")
}

/** Up to [length] bytes from [offset]; fewer at the end of the file, none past it. */
internal fun readAt(path: Path, offset: Long, length: Int): ByteArray = FileChannel.open(path).use { channel ->
    val buffer = ByteBuffer.allocate(minOf(length.toLong(), (channel.size() - offset).coerceAtLeast(0)).toInt())
    while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) >= 0) {
        // Reads until the buffer is full.
    }
    buffer.array()
}
