package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.HostUser
import com.fendarel.agent.proto.HostUserServiceRpc
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.UserAction
import com.fendarel.agent.proto.UserActionParams
import com.fendarel.agent.proto.UserListResult
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException

/**
 * The host's user accounts through getent and passwd -S, locked, unlocked and deleted through
 * usermod and userdel. Where passwd -S may not read an account (it needs root), it shows unlocked.
 */
class HostUserHandler : HostUserServiceRpc.HostUserServiceImplBase() {

    fun register(dispatcher: RpcServiceDispatcher) {
        dispatcher.registerService(this)
    }

    override suspend fun list(context: RpcInvocationContext, request: Empty): UserListResult = RpcServerCalls.unary {
        val passwd = HostCommands.find("passwd")
        // A group line reads "name:x:gid:member,member".
        val groups = entries("group").map { it.split(":") }.filter { it.size >= 4 }
        // A passwd line reads "name:x:uid:gid:gecos:home:shell".
        val users = entries("passwd").map { it.split(":") }.filter { it.size >= 7 }.map { fields ->
            val name = fields[0]
            HostUser.newBuilder()
                .setName(name)
                .setUid(fields[2].toLongOrNull() ?: -1)
                .addAllGroups(groups.filter { it[2] == fields[3] || name in it[3].split(",") }.map { it[0] })
                .setHome(fields[5])
                .setShell(fields[6])
                // "name L …" for a locked password, "name LK …" from the Red Hat family's passwd.
                .setLocked(passwd != null && HostCommands.run(passwd, "-S", name).output.split(" ").getOrNull(1) in LOCKED)
                .build()
        }
        UserListResult.newBuilder().addAllUsers(users).build()
    }

    override suspend fun action(context: RpcInvocationContext, request: UserActionParams): OperationOutcome = RpcServerCalls.unary {
        val name = HostCommands.argument(request.name, "user name")
        val command = when (request.action) {
            UserAction.USER_ACTION_LOCK -> listOf("usermod", "-L", name)
            UserAction.USER_ACTION_UNLOCK -> listOf("usermod", "-U", name)
            UserAction.USER_ACTION_DELETE -> listOf("userdel", name)
            else -> return ProtoMetadata.operation(false, "Unsupported user action ${request.action}")
        }
        val program = HostCommands.find(command[0]) ?: throw RpcServiceUnavailableException("${command[0]} is not available on this host")
        val result = HostCommands.run(program, *command.drop(1).toTypedArray())
        ProtoMetadata.operation(result.exitCode == 0, result.output.trim().ifEmpty { null })
    }

    private fun entries(database: String): List<String> {
        val getent = HostCommands.find("getent") ?: throw RpcServiceUnavailableException("getent is not available on this host")
        return HostCommands.run(getent, database).output.lines().filter(String::isNotBlank)
    }

    private companion object {
        val LOCKED = setOf("L", "LK")
    }
}
