package com.fendarel.agent.shared.handler

import com.fendarel.agent.proto.FileServiceRpc
import com.fendarel.agent.proto.FsLocator
import com.fendarel.agent.proto.FsSourceTarget
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.zip.ZipEntry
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
            TestBrowser(dispatcher, RpcAction.RPC_ACTION_FS_UNZIP).unary(FileServiceRpc.SERVICE_NAME, "Unzip", request)
        }
        dispatcher.shutdown()

        assertTrue("ERROR_CODE_INVALID_ARGUMENT" in failure.message!!, failure.message)
        assertEquals(listOf(archive), Files.list(dir).use { it.toList() })
    }
}
