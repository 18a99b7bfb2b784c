package com.fendarel.agent.shared.util

import java.util.concurrent.TimeUnit

object StartupTiming {

    /** The time since [startNanos], a `System.nanoTime()` reading, as "412 ms". */
    fun formatSince(startNanos: Long): String =
        "${TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos)} ms"
}
