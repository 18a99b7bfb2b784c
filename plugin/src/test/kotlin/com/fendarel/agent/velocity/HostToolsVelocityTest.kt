package com.fendarel.agent.velocity

import com.fendarel.agent.proto.ContainerExecOpenParams
import com.fendarel.agent.proto.ContainerListResult
import com.fendarel.agent.proto.ContainerLogsParams
import com.fendarel.agent.proto.ContainerLogsResult
import com.fendarel.agent.proto.ContainerRef
import com.fendarel.agent.proto.ContainerScope
import com.fendarel.agent.proto.ContainerServiceRpc
import com.fendarel.agent.proto.HostServiceServiceRpc
import com.fendarel.agent.proto.HostUserServiceRpc
import com.fendarel.agent.proto.JvmSnapshot
import com.fendarel.agent.proto.JvmThreadDump
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.RuntimeDetails
import com.fendarel.agent.proto.ServerServiceRpc
import com.fendarel.agent.proto.ServiceAction
import com.fendarel.agent.proto.ServiceActionParams
import com.fendarel.agent.proto.ServiceListEvent
import com.fendarel.agent.proto.ServiceListParams
import com.fendarel.agent.proto.TerminalSessionEvent
import com.fendarel.agent.proto.TerminalSessionInfo
import com.fendarel.agent.proto.UserAction
import com.fendarel.agent.proto.UserActionParams
import com.fendarel.agent.proto.UserListResult
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import com.fendarel.agent.stubs.velocity.VelocityHost
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

/**
 * A browser peer using the host's users, containers, services and JVM through the plug-in on the Velocity host
 * stand-in, with the stand-in host commands of stubs/bin first on PATH (the test JVM's environment).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
@Timeout(60)
class HostToolsVelocityTest {
    /**
     * The key listed here is the same one written as agentKey into config.yml below. start()
     * returns the port actually bound, which becomes the signaling URL.
     */
    private val dashboard = DashboardStandIn(0, listOf("good-key"))
    private val host = VelocityHost()

    @BeforeAll
    fun start(@TempDir dir: Path) {
        // Clears what the stub host commands remember, so every run starts from their initial
        // users, containers and services. If FENDAREL_STUB_STATE is unset, File gets null and
        // throws NullPointerException.
        File(System.getenv("FENDAREL_STUB_STATE")).deleteRecursively()
        val port = dashboard.start()
        // The data directory lives under plugins/fendarel inside the temporary directory, and
        // host.start is given it directly.
        val dataDir = Files.createDirectories(dir.resolve("plugins/fendarel"))
        Files.writeString(dataDir.resolve("config.yml"), "agentKey: good-key\nsignalingUrl: ws://127.0.0.1:$port/ws\n")
        host.start(dataDir)
        // Polls every 50 ms for up to 30 s. check throws IllegalStateException with the message if
        // no dashboard output line starts with "signaling stream open" in time, so no test runs
        // before the plug-in is connected.
        val deadline = System.currentTimeMillis() + 30_000
        while (dashboard.output.none { it.startsWith("signaling stream open") }) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for the signaling stream" }
            Thread.sleep(50)
        }
    }

    @AfterAll
    fun stop() {
        host.stop()
        dashboard.stop()
    }

    private fun browser(vararg actions: RpcAction): TestBrowser {
        // Reads the private dispatcher field of the running plug-in by reflection, so calls go
        // through the same dispatcher the signaling side uses.
        val dispatcher = FendaRelVelocity::class.java.getDeclaredField("dispatcher").apply { isAccessible = true }
        // Each test passes only the RpcAction values its own calls use.
        return TestBrowser(dispatcher.get(host.plugin) as RpcServiceDispatcher, *actions)
    }

    @Test
    @Order(170)
    fun `a browser peer lists the host's users and locks one`() {
        val browser = browser(RpcAction.RPC_ACTION_USER_LIST, RpcAction.RPC_ACTION_USER_ACTION)
        // A lambda rather than a value, so every call asks the host again and sees the latest
        // state. single throws if alice is missing or listed twice.
        val list = { UserListResult.parseFrom(browser.unary(HostUserServiceRpc.SERVICE_NAME, "List", Empty.getDefaultInstance())).usersList.single { it.name == "alice" } }
        // Groups are sorted first, so the order in which the host reports them does not matter.
        assertEquals(listOf("alice", "minecraft"), list().groupsList.sorted())
        assertEquals(false, list().locked)

        val lock = UserActionParams.newBuilder().setName("alice").setAction(UserAction.USER_ACTION_LOCK).build()
        assertEquals(OperationStatus.OPERATION_STATUS_OK, OperationOutcome.parseFrom(browser.unary(HostUserServiceRpc.SERVICE_NAME, "Action", lock)).status)
        // Re-listing after the Action call checks that the lock actually reached the host, not
        // just that OK was returned.
        assertTrue(list().locked)
    }

    @Test
    @Order(171)
    fun `a browser peer lists containers, reads logs and reads an exec session's output`() {
        val browser = browser(RpcAction.RPC_ACTION_CONTAINER_LIST, RpcAction.RPC_ACTION_CONTAINER_LOGS, RpcAction.RPC_ACTION_CONTAINER_EXEC_OPEN, RpcAction.RPC_ACTION_CONTAINER_EXEC_SUBSCRIBE)
        val web = ContainerListResult.parseFrom(browser.unary(ContainerServiceRpc.SERVICE_NAME, "List", ContainerScope.getDefaultInstance())).containersList.single { it.name == "web" }
        assertTrue(web.running)
        // Tail 1 asks for only the last log line, so just "GET / 200\n" is expected.
        val logs = ContainerLogsParams.newBuilder().setContainer(ContainerRef.newBuilder().setContainerId(web.id)).setTail(1).build()
        assertEquals("GET / 200\n", ContainerLogsResult.parseFrom(browser.unary(ContainerServiceRpc.SERVICE_NAME, "Logs", logs)).text)

        val exec = TerminalSessionInfo.parseFrom(
            browser.unary(ContainerServiceRpc.SERVICE_NAME, "ExecOpen", ContainerExecOpenParams.newBuilder().setContainerId("web").addAllCommand(listOf("echo", "in web")).build()),
        )
        val call = browser.open(ContainerServiceRpc.SERVICE_NAME, "ExecSubscribe", ContainerExecOpenParams.newBuilder().setReconnectToken(exec.reconnectToken).build())
        val events = mutableListOf<TerminalSessionEvent>()
        // Reads events until one carries an exit. If none ever arrives, the class-level 60 s
        // timeout ends the test.
        do events += TerminalSessionEvent.parseFrom(browser.next(call)) while (!events.last().hasExit())
        // The echoed text may already sit in the first event's snapshot backlog or arrive in later
        // output events. Joining both gives "in web\n" either way. An unset snapshot reads as an
        // empty backlog, as protobuf getters do.
        assertEquals("in web\n", events.first().snapshot.backlog + events.filter { it.hasOutput() }.joinToString("") { it.output.data })
        assertEquals(0, events.last().exit.exitCode)
    }

    @Test
    @Order(172)
    fun `a browser peer lists the host services and restarts one`() {
        val browser = browser(RpcAction.RPC_ACTION_SERVICE_LIST, RpcAction.RPC_ACTION_SERVICE_ACTION)
        // Only the first event of the subscription is read, and its snapshot carries the full
        // service list.
        val services = ServiceListEvent.parseFrom(browser.next(browser.open(HostServiceServiceRpc.SERVICE_NAME, "Subscribe", ServiceListParams.getDefaultInstance())))
        assertEquals(false, services.snapshot.servicesList.single { it.name == "backup.service" }.running)

        val restart = ServiceActionParams.newBuilder().setName("backup.service").setAction(ServiceAction.SERVICE_ACTION_RESTART).build()
        assertEquals(OperationStatus.OPERATION_STATUS_OK, OperationOutcome.parseFrom(browser.unary(HostServiceServiceRpc.SERVICE_NAME, "Action", restart)).status)
        // A fresh subscription is opened, so its first snapshot shows the state after the restart.
        val after = ServiceListEvent.parseFrom(browser.next(browser.open(HostServiceServiceRpc.SERVICE_NAME, "Subscribe", ServiceListParams.getDefaultInstance())))
        assertTrue(after.snapshot.servicesList.single { it.name == "backup.service" }.running)
    }

    @Test
    @Order(173)
    fun `a browser peer reads the runtime details, a JVM snapshot and a thread dump`() {
        val browser = browser(RpcAction.RPC_ACTION_RUNTIME_DETAILS, RpcAction.RPC_ACTION_JVM_SNAPSHOT, RpcAction.RPC_ACTION_JVM_THREAD_DUMP)
        val runtime = RuntimeDetails.parseFrom(browser.unary(ServerServiceRpc.SERVICE_NAME, "RuntimeDetails", Empty.getDefaultInstance()))
        // Equality with this JVM's java.version holds because the plug-in runs inside the test
        // JVM.
        assertEquals(System.getProperty("java.version"), runtime.javaInfo.version)
        val snapshot = JvmSnapshot.parseFrom(browser.unary(ServerServiceRpc.SERVICE_NAME, "JvmSnapshot", Empty.getDefaultInstance()))
        assertTrue(snapshot.heap.used > 0 && snapshot.poolsCount > 0 && snapshot.threadCount > 0)
        val dump = JvmThreadDump.parseFrom(browser.unary(ServerServiceRpc.SERVICE_NAME, "JvmThreadDump", Empty.getDefaultInstance()))
        // The dump is taken while this test thread is inside the unary call. So its own thread
        // must appear with a stack frame naming this test class.
        assertTrue(dump.threadsList.any { it.name == Thread.currentThread().name && it.stackList.any { "HostToolsVelocityTest" in it } })
    }
}
