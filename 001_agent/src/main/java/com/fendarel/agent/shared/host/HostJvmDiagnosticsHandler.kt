package com.fendarel.agent.shared.host

import com.fendarel.agent.proto.MemoryPressure
import java.lang.management.ManagementFactory

/**
 * JVM diagnostics read from the platform MX beans when asked. The JVM_* actions have no messages
 * in the schema, so the memory pressure that server info carries is what it serves.
 */
class HostJvmDiagnosticsHandler {
    private val memoryBean = ManagementFactory.getMemoryMXBean()

    /** Without a heap limit (-1) the share is taken of the committed heap. */
    fun memoryPressureSnapshot(): MemoryPressure {
        val heap = memoryBean.heapMemoryUsage
        val limit = if (heap.max > 0) heap.max else heap.committed
        return MemoryPressure.newBuilder()
            .setHeapUsed(heap.used)
            .setHeapMax(limit)
            .setRatio(if (limit > 0) heap.used.toDouble() / limit else 0.0)
            .build()
    }

    /** Nothing runs between calls, so there is nothing to stop. */
    fun shutdown() {
    }
}
