package com.fendarel.agent.shared.connection

/** Doubles the wait after each failed attempt, up to [maxDelayMillis]; a success starts over. */
class ReconnectBackoff(
    private val initialDelayMillis: Long = 500,
    private val maxDelayMillis: Long = 60_000,
) {
    @Volatile
    private var delayMillis = initialDelayMillis

    fun currentDelayMillis(): Long = delayMillis

    fun recordFailure() {
        delayMillis = (delayMillis * 2).coerceAtMost(maxDelayMillis)
    }

    fun reset() {
        delayMillis = initialDelayMillis
    }
}
