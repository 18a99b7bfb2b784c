package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.shared.rpc.RpcStatusException
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** The host programs the host handlers run, found on PATH as a shell finds them. */
internal object HostCommands {
    private const val TIMEOUT_SECONDS = 60L

    class Result(val exitCode: Int, val output: String)

    fun find(name: String, path: String? = System.getenv("PATH")): String? = path.orEmpty().split(File.pathSeparator)
        .map { File(it, name) }
        .firstOrNull { it.canExecute() }
        ?.path

    /** Output and errors come merged; a command still running at the timeout is killed. */
    fun run(vararg command: String): Result {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        process.outputStream.close()
        // Read apart from the wait, so a command that hangs with its output open still meets the timeout.
        val output = CompletableFuture.supplyAsync { process.inputStream.bufferedReader().use { it.readText() } }
        if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly()
            return Result(-1, "${File(command[0]).name} timed out")
        }
        return Result(process.exitValue(), output.join())
    }

    /** A value handed to a command as an argument: one that starts with '-' would reach it as an option. */
    fun argument(value: String, what: String): String {
        if (value.isBlank() || value.startsWith("-")) {
            throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "Invalid $what: $value")
        }
        return value
    }
}
