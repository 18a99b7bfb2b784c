package com.fendarel.agent.shared.handler

import com.fendarel.agent.bukkit.BukkitSchedulerBridge
import com.fendarel.agent.proto.ChunkyEvent
import com.fendarel.agent.proto.ChunkyServiceRpc
import com.fendarel.agent.proto.ChunkyStartParams
import com.fendarel.agent.proto.ChunkyStatus
import com.fendarel.agent.proto.ChunkyTask
import com.fendarel.agent.proto.ChunkyWorldParams
import com.fendarel.agent.proto.ErrorCode
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shared.proto.ProtoMetadata
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServerStream
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcServiceUnavailableException
import com.fendarel.agent.shared.rpc.RpcStatusException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.bukkit.Bukkit
import org.popcraft.chunky.api.ChunkyAPI

/**
 * Chunky's pre-generation tasks (CHUNKY_*), through the ChunkyAPI service Chunky registers with Bukkit. Chunky's
 * types appear only inside method bodies, so this object loads on a server without Chunky.
 */
object ChunkyHandler {
    /** Each world's task as Chunky last reported it. */
    private val tasks = ConcurrentHashMap<String, ChunkyTask>()
    private val subscribers = CopyOnWriteArraySet<(ChunkyTask) -> Unit>()

    /** The Chunky instance the listeners were added to (typed Any to keep Chunky's type out of this object). */
    @Volatile
    private var listenedTo: Any? = null

    /** False while Chunky has not registered its API. */
    fun register(dispatcher: RpcServiceDispatcher, executor: BukkitSchedulerBridge): Boolean {
        val chunky = Bukkit.getServicesManager().load(ChunkyAPI::class.java) ?: return false
        synchronized(this) {
            // Chunky cannot remove a listener, so each Chunky instance gets them once, however often the agent
            // reloads; they feed whichever streams are open at the time.
            if (listenedTo !== chunky) {
                listenedTo = chunky
                tasks.clear()
                chunky.onGenerationProgress { event ->
                    report(
                        ChunkyTask.newBuilder().setWorld(event.world).setRunning(!event.complete).setChunks(event.chunks)
                            .setProgress(event.progress).setComplete(event.complete).build(),
                    )
                }
                chunky.onGenerationComplete { event ->
                    // The last progress event may have told the completion already.
                    val last = tasks[event.world] ?: ChunkyTask.newBuilder().setWorld(event.world).build()
                    if (!last.complete) {
                        report(last.toBuilder().setRunning(false).setComplete(true).setProgress(100f).build())
                    }
                }
            }
        }
        dispatcher.registerService(Service(executor))
        return true
    }

    private fun report(task: ChunkyTask) {
        tasks[task.world] = task
        subscribers.forEach { it(task) }
    }

    private class Service(private val executor: BukkitSchedulerBridge) : ChunkyServiceRpc.ChunkyServiceImplBase() {
        override suspend fun status(context: RpcInvocationContext, request: Empty): ChunkyStatus =
            RpcServerCalls.unary { executor.callSyncSuspending(::status) }

        override suspend fun start(context: RpcInvocationContext, request: ChunkyStartParams): OperationOutcome =
            RpcServerCalls.unary {
                if (request.radius <= 0) {
                    throw RpcStatusException(ErrorCode.ERROR_CODE_INVALID_ARGUMENT, "The radius must be positive")
                }
                val shape = request.shape.ifEmpty { "square" }
                executor.callSyncSuspending {
                    requireWorld(request.world)
                    val started = chunky().startTask(
                        request.world, shape, request.centerX, request.centerZ, request.radius, request.radius, "concentric",
                    )
                    if (started) {
                        tasks.remove(request.world)
                    }
                    ProtoMetadata.operation(started, if (started) null else "Chunky did not start a $shape task in ${request.world}")
                }
            }

        override suspend fun pause(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome =
            act(request.world, "pause") { it.pauseTask(request.world) }

        override suspend fun `continue`(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome =
            act(request.world, "continue") { it.continueTask(request.world) }

        override suspend fun cancel(context: RpcInvocationContext, request: ChunkyWorldParams): OperationOutcome =
            act(request.world, "cancel") { chunky -> chunky.cancelTask(request.world).also { if (it) tasks.remove(request.world) } }

        /** The status first, then each task's progress and completion as Chunky reports them. */
        override fun subscribe(context: RpcInvocationContext, request: Empty, stream: RpcServerStream<ChunkyEvent>) =
            RpcServerCalls.streaming {
                val subscriber: (ChunkyTask) -> Unit = { task ->
                    stream.send(ChunkyEvent.newBuilder().setMeta(ProtoMetadata.snapshot("chunky")).setProgress(task).build())
                }
                subscribers += subscriber
                stream.onCancel { subscribers -= subscriber }
                stream.send(ChunkyEvent.newBuilder().setMeta(ProtoMetadata.snapshot("chunky")).setSnapshot(executor.callSync(::status)).build())
            }

        private suspend fun act(world: String, verb: String, action: (ChunkyAPI) -> Boolean): OperationOutcome =
            executor.callSyncSuspending {
                requireWorld(world)
                val done = action(chunky())
                ProtoMetadata.operation(done, if (done) null else "Chunky has no task to $verb in $world")
            }

        /** Every world, with its task where Chunky has reported one; running is asked of Chunky, so a paused task shows. */
        private fun status(): ChunkyStatus {
            val chunky = chunky()
            return ChunkyStatus.newBuilder().addAllTasks(
                Bukkit.getServer().worlds.map { world ->
                    (tasks[world.name]?.toBuilder() ?: ChunkyTask.newBuilder().setWorld(world.name)).setRunning(chunky.isRunning(world.name)).build()
                },
            ).build()
        }

        private fun requireWorld(world: String) {
            if (Bukkit.getServer().worlds.none { it.name == world }) {
                throw RpcStatusException(ErrorCode.ERROR_CODE_NOT_FOUND, "No world named $world")
            }
        }

        private fun chunky(): ChunkyAPI = Bukkit.getServicesManager().load(ChunkyAPI::class.java)
            ?: throw RpcServiceUnavailableException("Chunky is not enabled")
    }
}
