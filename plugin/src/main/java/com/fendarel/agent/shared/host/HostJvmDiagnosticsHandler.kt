/*
 * Reads JVM memory, collector, thread and class-loading figures from the platform MX beans on each
 * call and turns them into proto messages. memoryPressureSnapshot and snapshot both read the
 * memory bean, while threadDump and deadlocks pass ThreadInfo lists through dump. Nothing is
 * cached, so every call reflects the JVM at that moment.
 */
package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.JvmCollector
import com.fendarel.agent.proto.JvmMemoryPool
import com.fendarel.agent.proto.JvmMemoryUsage
import com.fendarel.agent.proto.JvmSnapshot
import com.fendarel.agent.proto.JvmThread
import com.fendarel.agent.proto.JvmThreadDump
import com.fendarel.agent.proto.MemoryPressure
import java.lang.management.ManagementFactory
import java.lang.management.MemoryUsage
import java.lang.management.ThreadInfo

/** JVM diagnostics read from the platform MX beans when asked; CompositeServerService binds them. */
class HostJvmDiagnosticsHandler {
    private val memoryBean = ManagementFactory.getMemoryMXBean()
    private val threadBean = ManagementFactory.getThreadMXBean()

    /** Without a heap limit (-1) the share is taken of the committed heap. */
    fun memoryPressureSnapshot(): MemoryPressure {
        val heap = memoryBean.heapMemoryUsage
        // With max -1 and 512 MiB committed, 384 MiB used gives a limit of 512 MiB and a ratio of
        // 0.75; the limit check keeps a zero committed heap from dividing by zero.
        val limit = if (heap.max > 0) heap.max else heap.committed
        return MemoryPressure.newBuilder()
            .setHeapUsed(heap.used)
            .setHeapMax(limit)
            .setRatio(if (limit > 0) heap.used.toDouble() / limit else 0.0)
            .build()
    }

    fun snapshot(): JvmSnapshot = JvmSnapshot.newBuilder()
        .setHeap(usage(memoryBean.heapMemoryUsage))
        .setNonHeap(usage(memoryBean.nonHeapMemoryUsage))
        .addAllPools(ManagementFactory.getMemoryPoolMXBeans().map { JvmMemoryPool.newBuilder().setName(it.name).setUsage(usage(it.usage)).build() })
        .addAllCollectors(
            ManagementFactory.getGarbageCollectorMXBeans().map {
                // Both figures are totals since the JVM started, and the MX bean gives -1 where a
                // collector does not define them.
                JvmCollector.newBuilder().setName(it.name).setCount(it.collectionCount).setTimeMillis(it.collectionTime).build()
            },
        )
        .setThreadCount(threadBean.threadCount)
        .setDaemonThreadCount(threadBean.daemonThreadCount)
        .setLoadedClassCount(ManagementFactory.getClassLoadingMXBean().loadedClassCount)
        .build()

    /**
     * The two true flags also gather locked monitors and ownable synchronizers, though dump copies
     * only the stack and lock fields.
     */
    fun threadDump(): JvmThreadDump = dump(threadBean.dumpAllThreads(true, true).toList())

    /** No deadlock gives an empty dump. */
    fun deadlocks(): JvmThreadDump =
        dump(threadBean.findDeadlockedThreads()?.let { threadBean.getThreadInfo(it, true, true).filterNotNull() }.orEmpty())

    /** Nothing runs between calls, so there is nothing to stop. */
    fun shutdown() {
    }

    /**
     * max stays -1 for a pool with no defined limit; it is passed on as is.
     */
    private fun usage(usage: MemoryUsage): JvmMemoryUsage =
        JvmMemoryUsage.newBuilder().setUsed(usage.used).setCommitted(usage.committed).setMax(usage.max).build()

    private fun dump(threads: List<ThreadInfo>): JvmThreadDump = JvmThreadDump.newBuilder().addAllThreads(
        threads.map { info ->
            JvmThread.newBuilder()
                .setId(info.threadId)
                .setName(info.threadName)
                .setState(info.threadState.name)
                .addAllStack(info.stackTrace.map(StackTraceElement::toString))
                .also { builder -> info.lockName?.let(builder::setLockName) }
                .also { builder -> info.lockOwnerName?.let(builder::setLockOwnerName) }
                .build()
        },
    ).build()
}
