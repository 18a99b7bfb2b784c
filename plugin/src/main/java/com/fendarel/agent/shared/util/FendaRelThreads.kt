package com.fendarel.agent.shared.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * The agent's threads. Every one is a daemon or virtual thread, so the plug-in never keeps the
 * server's JVM from exiting, and every one is named, so a thread dump shows what it belongs to.
 */
object FendaRelThreads {

    fun newSingleThreadExecutor(threadName: String?): ExecutorService =
        Executors.newSingleThreadExecutor(daemonFactory(threadName))

    fun newSingleThreadScheduledExecutor(name: String): ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(daemonFactory(name))

    // One virtual thread a task, named prefix0, prefix1, …
    fun newThreadPerTaskExecutor(namePrefix: String): ExecutorService =
        Executors.newThreadPerTaskExecutor(Thread.ofVirtual().name(namePrefix, 0).factory())

    fun start(name: String, block: () -> Unit): Thread = Thread.ofVirtual().name(name).start(block)

    private fun daemonFactory(name: String?) =
        Thread.ofPlatform().name(name ?: "fendarel-worker").daemon(true).factory()
}
