/*
 * Checks FileHandler and FileTransferHandler through a TestBrowser granted only the actions a test
 * needs, each test working in its own JUnit temp folder. Both handlers are built with File("*")
 * and a lambda returning null. Refusals surface as IllegalStateException messages containing the
 * error code. Results are checked on disk, by listing the folder or reading the archive's entries.
 */
package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.FileServiceRpc
import com.fendarel.agent.proto.FileTransferServiceRpc
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.FsReadParams
import com.fendarel.agent.proto.FsRemoteUploadParams
import com.fendarel.agent.proto.FsSourceTarget
import com.fendarel.agent.proto.FsZipParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FileHandlerTest {
    @Test
    fun `an archive with an entry that would land outside its folder is refused and writes nothing`(@TempDir dir: Path) {
        val archive = dir.resolve("archive.zip")
        // Two one-byte entries. "../outside.txt" would resolve from dir/out to dir/outside.txt.
        ZipOutputStream(Files.newOutputStream(archive)).use { zip ->
            for (name in listOf("inside.txt", "../outside.txt")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(1)
                zip.closeEntry()
            }
        }
        val dispatcher = RpcServiceDispatcher(RpcStreamManager())
        FileHandler(File("*")) { null }.register(dispatcher)
        val request = FsSourceTarget.newBuilder()
            .setSource(FsLocator.newBuilder().setPath(archive.toString()))
            .setTarget(FsLocator.newBuilder().setPath(dir.resolve("out").toString()))
            .build()

        val failure = assertFailsWith<IllegalStateException> {
            // The browser holds only the unzip action.
            TestBrowser(dispatcher, RpcAction.RPC_ACTION_FS_UNZIP).unary(FileServiceRpc.SERVICE_NAME, "Unzip", request)
        }
        dispatcher.shutdown()

        assertTrue("ERROR_CODE_INVALID_ARGUMENT" in failure.message!!, failure.message)
        // The folder holds only the archive, so neither dir/out nor dir/outside.txt was written,
        // not even the harmless inside.txt.
        assertEquals(listOf(archive), Files.list(dir).use { it.toList() })
    }

    @Test
    fun `zipping a folder again into its own archive leaves the earlier archive out`(@TempDir dir: Path) {
        Files.writeString(dir.resolve("a.txt"), "a")
        val archive = dir.resolve("backup.zip")
        val dispatcher = RpcServiceDispatcher(RpcStreamManager())
        FileHandler(File("*")) { null }.register(dispatcher)
        // The archive's target lies inside the very folder being zipped.
        val request = FsZipParams.newBuilder().addSources(FsLocator.newBuilder().setPath(dir.toString()))
            .setTarget(FsLocator.newBuilder().setPath(archive.toString())).build()

        val browser = TestBrowser(dispatcher, RpcAction.RPC_ACTION_FS_ZIP)
        // After the first run, backup.zip sits in the folder, so the second run must skip it.
        repeat(2) { browser.unary(FileServiceRpc.SERVICE_NAME, "Zip", request) }
        dispatcher.shutdown()

        // Entries are named under the folder's own name and sorted, so their order does not
        // matter. Exactly the folder entry and a.txt must be present.
        assertEquals(listOf("${dir.fileName}/", "${dir.fileName}/a.txt"), ZipFile(archive.toFile()).use { zip -> zip.entries().toList().map { it.name }.sorted() })
    }

    @Test
    fun `a folder read is a bad argument and a remote upload into a missing folder is not found`(@TempDir dir: Path) {
        val dispatcher = RpcServiceDispatcher(RpcStreamManager())
        FileHandler(File("*")) { null }.register(dispatcher)
        FileTransferHandler(File("*")) { null }.register(dispatcher)
        val browser = TestBrowser(dispatcher, RpcAction.RPC_ACTION_FS_READ, RpcAction.RPC_ACTION_FS_REMOTE_UPLOAD)
        // Returns the message of the expected failure. A call that succeeds fails the test.
        fun failure(service: String, method: String, request: Message) =
            assertFailsWith<IllegalStateException> { browser.unary(service, method, request) }.message!!

        // Reading a folder, even with length 1, is INVALID_ARGUMENT.
        val read = failure(FileServiceRpc.SERVICE_NAME, "Read", FsReadParams.newBuilder().setLocator(FsLocator.newBuilder().setPath(dir.toString())).setLength(1).build())
        // The target's parent "no" does not exist, and the expected code is NOT_FOUND, not a
        // failure to reach the local URL on port 0.
        val upload = failure(
            FileTransferServiceRpc.SERVICE_NAME,
            "RemoteUpload",
            FsRemoteUploadParams.newBuilder().setUrl("http://127.0.0.1:0/a").setLocator(FsLocator.newBuilder().setPath(dir.resolve("no/a").toString())).build(),
        )
        dispatcher.shutdown()

        assertTrue("ERROR_CODE_INVALID_ARGUMENT" in read, read)
        assertTrue("ERROR_CODE_NOT_FOUND" in upload, upload)
    }
}
