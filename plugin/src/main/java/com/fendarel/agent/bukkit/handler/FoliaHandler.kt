package com.fendarel.agent.bukkit.handler

import com.fendarel.agent.proto.FoliaRegion
import com.fendarel.agent.proto.FoliaRegionsEvent
import com.fendarel.agent.proto.FoliaRegionsResult
import com.fendarel.agent.proto.FoliaServiceRpc
import com.fendarel.agent.proto.FoliaStatsHistoryParams
import com.fendarel.agent.proto.FoliaStatsHistoryResult
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.util.Timestamps
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.store.AgentTelemetryStore
import com.fendarel.agent.shared.util.FendaRelThreads
import io.github.oshai.kotlinlogging.KotlinLogging
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Folia's regions (FOLIA_*). The region server is a Folia internal, absent from the API the
 * plug-in compiles against, so it is read by reflection; the plug-in creates this handler only
 * when that class is present. A sampler started here stores each reading in the telemetry store
 * and pushes it to the open streams until shutdown.
 */
class FoliaHandler(
    private val streamManager: RpcStreamManager,
    private val telemetryStore: AgentTelemetryStore,
) : FoliaServiceRpc.FoliaServiceImplBase() {

    private val subscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val sampler = FendaRelThreads.newSingleThreadScheduledExecutor("fendarel-folia-stats").also {
        it.scheduleWithFixedDelay(::sampleOnce, 0, SAMPLE_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    fun shutdown() {
        sampler.shutdownNow()
        subscriptions.clear()
    }

    override suspend fun regions(context: RpcInvocationContext, request: Empty): FoliaRegionsResult =
        RpcServerCalls.unary { readRegions() }

    override fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<FoliaRegionsEvent>) =
        RpcServerCalls.streaming {
            stream.send(event(readRegions()))
            subscriptions += stream.id()
            stream.onCancel { subscriptions -= stream.id() }
        }

    /** Without a range the whole kept history (one day) is returned. */
    override suspend fun statsHistory(
        context: RpcInvocationContext,
        request: FoliaStatsHistoryParams,
    ): FoliaStatsHistoryResult = RpcServerCalls.unary {
        val range = request.range
        val to = if (range.hasEndAt()) Timestamps.toMillis(range.endAt) else System.currentTimeMillis()
        val from = if (range.hasStartAt()) Timestamps.toMillis(range.startAt) else to - HISTORY_RETENTION_MS
        FoliaStatsHistoryResult.newBuilder()
            .addAllPoints(telemetryStore.foliaRegionStatsBetween(from, to))
            .build()
    }

    /** Each sample is stored, then pushed; a failing store still lets the push go out. */
    private fun sampleOnce() {
        try {
            val regions = readRegions()
            val now = System.currentTimeMillis()
            try {
                telemetryStore.recordFoliaRegionStats(now, regions, now - HISTORY_RETENTION_MS)
            } catch (exception: Exception) {
                logger.warn(exception) { "Failed to store a Folia region sample" }
            }
            subscriptions.forEach { streamManager.sendMessage(it, event(regions)) }
        } catch (exception: Exception) {
            // A failure ending the task would stop the sampler for good.
            logger.warn(exception) { "Failed to read the Folia regions" }
        }
    }

    private fun readRegions(): FoliaRegionsResult {
        val regions = Class.forName(REGIONIZED_SERVER).getMethod("regions").invoke(null) as List<*>
        return FoliaRegionsResult.newBuilder().apply {
            for (region in regions) {
                fun read(name: String) = region!!.javaClass.getMethod(name).invoke(region)
                addRegions(
                    FoliaRegion.newBuilder()
                        .setWorld(read("world") as String)
                        .setChunks(read("chunks") as Int)
                        .setPlayers(read("players") as Int)
                        .setTps(read("tps") as Double)
                        .setMspt(read("mspt") as Double),
                )
            }
        }.build()
    }

    private fun event(regions: FoliaRegionsResult): FoliaRegionsEvent =
        FoliaRegionsEvent.newBuilder()
            .setMeta(ProtoMetadata.snapshot("folia:regions"))
            .setSnapshot(regions)
            .build()

    private companion object {
        private val logger = KotlinLogging.logger {}
        const val REGIONIZED_SERVER = "io.papermc.paper.threadedregions.RegionizedServer"
        const val SAMPLE_INTERVAL_MS = 15_000L
        const val HISTORY_RETENTION_MS = 24L * 60 * 60 * 1000
    }
}
