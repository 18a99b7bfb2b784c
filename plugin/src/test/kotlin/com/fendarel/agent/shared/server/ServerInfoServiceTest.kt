/*
 * Tests the server service end to end: a handler built the way a platform handler is, joined with
 * runtime and JVM details in a CompositeServerService, answers Info and StatsHistory calls and a
 * Subscribe stream through a dispatcher that a TestBrowser talks to. The handler's stats sampler
 * writes to the telemetry store that StatsHistory reads from. In the Subscribe test the second
 * event on the stream is read only after the sampler is started. JUnit makes a new instance per
 * test, so each test gets its own store, handler and dispatcher, and all three are torn down after
 * it.
 */
package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.AgentKind
import com.fendarel.agent.proto.JavaInfo
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerInfoEvent
import com.fendarel.agent.proto.ServerServiceRpc
import com.fendarel.agent.proto.ServerStatsHistoryParams
import com.fendarel.agent.proto.ServerStatsHistoryResult
import com.fendarel.agent.proto.ServerSubscribeParams
import com.fendarel.agent.proto.UpdaterStatus
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.FieldMask
import com.fendarel.agent.shared.host.HostJvmDiagnosticsHandler
import com.fendarel.agent.shared.host.HostMetadata
import com.fendarel.agent.shared.host.HostRuntimeDetailsHandler
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentTelemetryStore
import java.lang.management.ManagementFactory
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir

@Timeout(30)
class ServerInfoServiceTest {
    @TempDir
    lateinit var dir: Path

    private val telemetry by lazy { AgentTelemetryStore.open(dir.resolve("telemetry.sqlite3")) }
    private val jvm = HostJvmDiagnosticsHandler()

    /** A platform's handler as the Velocity one builds it: its own facts, then the shared metadata. */
    private val handler by lazy {
        // The second constructor argument is passed as null.
        object : AbstractServerInfoHandler(telemetry, null) {
            override fun buildServerInfo(): ServerInfo {
                val builder = ServerInfo.newBuilder()
                    .setName("test-proxy")
                    .setUptime(ProtoMetadata.duration(ManagementFactory.getRuntimeMXBean().uptime))
                    .setJavaInfo(JavaInfo.newBuilder().setVersion(System.getProperty("java.version")))
                // HostMetadata.apply is given the proxy agent kind, the base host capabilities and
                // the handler's own memory pressure snapshot; the assertion on heapUsed later
                // depends on that snapshot being filled in.
                HostMetadata.apply(builder, AgentKind.AGENT_KIND_MINECRAFT_PROXY, HostMetadata.baseHostCapabilities(), jvmMemoryPressureSnapshot())
                // Runs after the platform's own fields and HostMetadata have been set on the
                // builder.
                applyAgentMetadata(builder)
                return builder.build()
            }
        }.apply {
            // Both suppliers are set in the apply block, so they are in place before any test
            // method can reach the handler.
            setJvmMemoryPressureSnapshotSupplier { jvm.memoryPressureSnapshot() }
            // Download enabled is set to true so that the first test can see this status come back
            // in the Info reply.
            setUpdaterStatusSupplier { UpdaterStatus.newBuilder().setDownloadEnabled(true).build() }
        }
    }
    /**
     * Not lazy: it has no dependency on dir, so it is built together with the test instance.
     */
    private val dispatcher = RpcServiceDispatcher(RpcStreamManager())

    @AfterEach
    fun stop() {
        // Touching handler here creates it, and opens the telemetry store, even in a test that
        // never used it. It is shut down before the store is closed because its sampler writes
        // into that store.
        handler.shutdown()
        dispatcher.shutdown()
        telemetry.close()
    }

    private fun browser(action: RpcAction): TestBrowser {
        // Registers the service again each time it is called, so each test calls it only once, to
        // get one browser with the single action that test needs.
        dispatcher.registerService(CompositeServerService(handler, HostRuntimeDetailsHandler(), jvm))
        return TestBrowser(dispatcher, action)
    }

    @Test
    fun `server info answers through the composite service with runtime, JVM and agent details`() {
        val info = ServerInfo.parseFrom(
            browser(RpcAction.RPC_ACTION_SERVER_INFO).unary(ServerServiceRpc.SERVICE_NAME, "Info", Empty.getDefaultInstance()),
        )

        assertEquals("test-proxy", info.name)
        assertEquals(System.getProperty("java.version"), info.javaInfo.version)
        // The lower bound of 1 fails if the memory pressure was never filled in and heapUsed stays
        // 0.
        assertTrue(info.memoryPressure.heapUsed in 1..info.memoryPressure.heapMax)
        assertTrue(info.updaterStatus.downloadEnabled)
    }

    @Test
    fun `the stats sampler writes samples to the telemetry store that the stats history returns`() {
        handler.startStatsSampler()
        // Waits for the first sample to land in the store. The class-level 30 second @Timeout is
        // the only limit on this loop.
        while (telemetry.serverStatsBetween(0, Long.MAX_VALUE).isEmpty()) {
            Thread.sleep(20)
        }

        val history = ServerStatsHistoryResult.parseFrom(
            browser(RpcAction.RPC_ACTION_SERVER_STATS_HISTORY)
                .unary(ServerServiceRpc.SERVICE_NAME, "StatsHistory", ServerStatsHistoryParams.getDefaultInstance()),
        )

        // single() requires exactly one stored point, the one written by the sampler before the
        // call.
        assertEquals("test-proxy", history.pointsList.single().serverInfo.name)
        assertTrue(history.pointsList.single().serverInfo.hasMemoryPressure())
    }

    @Test
    fun `a subscription gets a snapshot, then each sample, trimmed to its field mask`() {
        val browser = browser(RpcAction.RPC_ACTION_SERVER_SUBSCRIBE)
        val call = browser.open(
            ServerServiceRpc.SERVICE_NAME,
            "Subscribe",
            ServerSubscribeParams.newBuilder().setFieldMask(FieldMask.newBuilder().addPaths("name")).build(),
        )

        // The first event is the snapshot sent when the subscription opens, before any sampler is
        // running.
        val first = ServerInfoEvent.parseFrom(browser.next(call)).snapshot
        // Starting the sampler is what produces the second event read below.
        handler.startStatsSampler()
        val sampled = ServerInfoEvent.parseFrom(browser.next(call)).snapshot

        for (info in listOf(first, sampled)) {
            assertEquals("test-proxy", info.name)
            // The mask lists only "name", so java_info must be removed from the snapshot and from
            // each sampled event.
            assertFalse(info.hasJavaInfo())
        }
    }
}
