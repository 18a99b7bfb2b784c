package com.fendarel.agent.shared.server

import com.fendarel.agent.proto.MemoryPressure
import com.fendarel.agent.proto.ServerInfo
import com.fendarel.agent.proto.ServerInfoEvent
import com.fendarel.agent.proto.ServerServiceRpc
import com.fendarel.agent.proto.ServerStatsHistoryParams
import com.fendarel.agent.proto.ServerStatsHistoryResult
import com.fendarel.agent.proto.ServerSubscribeParams
import com.fendarel.agent.proto.UpdaterStatus
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.FieldMask
import com.fendarel.agent.shadow.protobuf.util.Timestamps
import com.fendarel.agent.shared.host.PublicIpDiscoveryService
import com.fendarel.agent.shared.proto.ProtoFieldMasks
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Server info, its sampled history and its live stream, for every platform. The platform builds
 * the snapshot; this class adds the agent's own metadata, samples it into the telemetry store and
 * pushes each sample to the open streams. It is bound through CompositeServerService.
 */
abstract class AbstractServerInfoHandler(
    private val telemetryStore: AgentTelemetryStore,
    private val publicIpDiscoveryService: PublicIpDiscoveryService?,
) : ServerServiceRpc.ServerServiceImplBase() {

    @Volatile
    private var updaterStatusSupplier: (() -> UpdaterStatus)? = null

    @Volatile
    private var jvmMemoryPressureSnapshotSupplier: (() -> MemoryPressure)? = null

    @Volatile
    private var sampler: ScheduledExecutorService? = null

    @Volatile
    private var latestSample: ServerInfo? = null

    // streamId -> the open stream, with the field mask it asked for
    private val subscriptions: MutableMap<String, Pair<RpcServerStream<ServerInfoEvent>, FieldMask>> = ConcurrentHashMap()

    protected abstract fun buildServerInfo(): ServerInfo?

    fun setUpdaterStatusSupplier(supplier: () -> UpdaterStatus) {
        updaterStatusSupplier = supplier
    }

    fun setJvmMemoryPressureSnapshotSupplier(supplier: () -> MemoryPressure) {
        jvmMemoryPressureSnapshotSupplier = supplier
    }

    /** A failing supplier leaves the pressure out rather than failing the whole snapshot. */
    protected fun jvmMemoryPressureSnapshot(): MemoryPressure? = readOptional("JVM memory pressure", jvmMemoryPressureSnapshotSupplier)

    protected fun applyAgentMetadata(builder: ServerInfo.Builder) {
        readOptional("updater status", updaterStatusSupplier)?.let(builder::setUpdaterStatus)
        publicIpDiscoveryService?.publicIp()?.let(builder::setPublicIp)
    }

    /**
     * What the signaling client registers and publishes telemetry with: built fresh, so the counts
     * are current; if building fails, the last sample stands in.
     */
    fun snapshotForReconnect(): ServerInfo? =
        try {
            buildServerInfo()
        } catch (exception: RuntimeException) {
            logger.warn(exception) { "Failed to build server info; using the last sample" }
            latestSample
        }

    /** Only the first call starts a sampler; shutdown stops it. */
    @Synchronized
    fun startStatsSampler() {
        if (sampler != null) {
            return
        }
        sampler = FendaRelThreads.newSingleThreadScheduledExecutor("fendarel-server-stats").also {
            it.scheduleWithFixedDelay(::sampleOnce, 0, SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    fun shutdown() {
        sampler?.shutdownNow()
        sampler = null
        subscriptions.clear()
    }

    /** Each sample is stored, then pushed; a failing store still lets the push go out. */
    private fun sampleOnce() {
        try {
            val info = buildServerInfo() ?: return
            latestSample = info
            val now = System.currentTimeMillis()
            try {
                telemetryStore.recordServerStats(now, info, now - HISTORY_RETENTION_MS)
            } catch (exception: Exception) {
                logger.warn(exception) { "Failed to store a server stats sample" }
            }
            for ((stream, mask) in subscriptions.values) {
                stream.send(event(ProtoFieldMasks.apply(info, mask)))
            }
        } catch (exception: RuntimeException) {
            logger.warn(exception) { "Failed to sample server stats" }
        }
    }

    override suspend fun info(context: RpcInvocationContext, request: Empty): ServerInfo = RpcServerCalls.unary {
        buildServerInfo() ?: throw IllegalStateException("Server info is unavailable")
    }

    /** Without a range the whole kept history (one day) is returned. */
    override suspend fun statsHistory(
        context: RpcInvocationContext,
        request: ServerStatsHistoryParams,
    ): ServerStatsHistoryResult = RpcServerCalls.unary {
        val range = request.range
        val to = if (range.hasEndAt()) Timestamps.toMillis(range.endAt) else System.currentTimeMillis()
        val from = if (range.hasStartAt()) Timestamps.toMillis(range.startAt) else to - HISTORY_RETENTION_MS
        ServerStatsHistoryResult.newBuilder()
            .addAllPoints(telemetryStore.serverStatsBetween(from, to))
            .build()
    }

    /**
     * A fresh snapshot first, then every sample. Each event is a whole snapshot, so a resume cursor
     * has nothing to skip and is ignored. An unknown mask path fails the call before the stream
     * is kept.
     */
    override fun subscribe(
        context: RpcInvocationContext,
        request: ServerSubscribeParams,
        stream: RpcServerStream<ServerInfoEvent>,
    ) = RpcServerCalls.streaming {
        val mask = request.fieldMask
        stream.send(event(ProtoFieldMasks.apply(buildServerInfo(), mask)))
        subscriptions[stream.id()] = stream to mask
        stream.onCancel { subscriptions.remove(stream.id()) }
    }

    private fun event(info: ServerInfo?): ServerInfoEvent =
        ServerInfoEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("server"))
            .apply { info?.let(::setSnapshot) }
            .build()

    private fun <T> readOptional(what: String, supplier: (() -> T)?): T? =
        try {
            supplier?.invoke()
        } catch (exception: RuntimeException) {
            logger.debug(exception) { "Failed to read the $what" }
            null
        }

    companion object {
        private val logger = KotlinLogging.logger {}
        private const val SAMPLE_INTERVAL_MS = 15_000L
        private const val HISTORY_RETENTION_MS = 24L * 60 * 60 * 1000
    }
}
