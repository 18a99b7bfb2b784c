package com.fendarel.agent.shared.server

/** Runs a task on the platform's main thread and blocks the caller for its result. */
interface PlatformTaskExecutor {
    fun <T> callSync(task: () -> T): T
}
