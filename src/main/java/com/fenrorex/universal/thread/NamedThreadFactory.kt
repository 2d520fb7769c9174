/*
 * Creates non-daemon threads named with the prefix plus a counter from 1, so "worker-" gives
 * worker-1, then worker-2.
 */
package com.fenrorex.universal.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(namePrefix: String) : ThreadFactory {

    /**
     * Atomic, so concurrent requests get distinct numbers.
     */
    private val threadNumber = AtomicInteger(1)

    private val group: ThreadGroup

    private var namePrefix: String = ""

    init {
        group = Thread.currentThread().threadGroup
        this.namePrefix = namePrefix
    }

    /**
     * Uses the name as given, with no prefix and no daemon change.
     */
    fun newThread(name: String, runnable: Runnable): Thread {
        return Thread(runnable, name)
    }

    override fun newThread(runnable: Runnable): Thread {
        val t = newThread(namePrefix + threadNumber.getAndIncrement(), runnable)
        // New threads inherit daemon status from their creator, so it is switched off here.
        if (t.isDaemon())
            t.setDaemon(false)
        return t
    }

}
