/*
 * Hands out shared thread pools from one lazily made instance, which build creates with
 * double-checked locking on a volatile field. Each getter is synchronized and builds its pool
 * again when the pool is null or shut down, so a reference kept by a caller may point at a dead
 * pool. The record, translate, recognition and synthesis pools each run one thread over an
 * unbounded queue, so their jobs run in the order they were submitted. The timer is a
 * single-thread scheduler.
 */
package com.fenrorex.universal.thread

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Shared pools of the speech, translate and record jobs. A pool that was shut down is built
 * again on the next access.
 */
class ExecutorManager private constructor() {

    companion object {
        @Volatile
        private var instance: ExecutorManager? = null

        fun build(): ExecutorManager {
            if (instance == null) {
                synchronized(ExecutorManager::class.java) {
                    // The second check inside the lock stops two threads that both saw null from
                    // each making an instance.
                    if (instance == null) {
                        instance = ExecutorManager()
                    }
                }
            }
            return instance!!
        }
    }

    private var commonThread: ThreadPoolExecutor? = null
    private var record: ThreadPoolExecutor? = null
    private var translate: ThreadPoolExecutor? = null
    private var recognition: ThreadPoolExecutor? = null
    private var synthesis: ThreadPoolExecutor? = null
    private var timerThread: ScheduledExecutorService? = null

    private fun newSingle(name: String) = ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            LinkedBlockingQueue<Runnable>(), NamedThreadFactory(name))

    private fun alive(pool: ThreadPoolExecutor?) = pool != null && !pool.isShutdown

    @Synchronized
    fun getCommonThread(threadCount: Int): ThreadPoolExecutor {
        if (!alive(commonThread)) {
            // threadCount matters only when the pool is built; e.g. getCommonThread(4) followed by
            // getCommonThread(8) returns the same four-thread pool.
            commonThread = ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue<Runnable>(), NamedThreadFactory("common-"))
        }
        return commonThread!!
    }

    val recordThread: ThreadPoolExecutor
        @Synchronized get() {
            if (!alive(record)) record = newSingle("record-")
            return record!!
        }

    val translateThread: ThreadPoolExecutor
        @Synchronized get() {
            if (!alive(translate)) translate = newSingle("translate-")
            return translate!!
        }

    val recognitionThread: ThreadPoolExecutor
        @Synchronized get() {
            if (!alive(recognition)) recognition = newSingle("recognition-")
            return recognition!!
        }

    val synthesisThread: ThreadPoolExecutor
        @Synchronized get() {
            if (!alive(synthesis)) synthesis = newSingle("synthesis-")
            return synthesis!!
        }

    @Synchronized
    fun getTimerThread(): ScheduledExecutorService {
        if (timerThread == null || timerThread!!.isShutdown) {
            timerThread = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory("timer-"))
        }
        return timerThread!!
    }

    @Synchronized
    fun shutdownRecordThread() {
        record?.shutdown()
        // Clearing the field after shutdown makes the next recordThread access build a new pool,
        // while jobs already queued on the old pool still run.
        record = null
    }

    @Synchronized
    fun shutdownTranslateThread() {
        translate?.shutdown()
        translate = null
    }
}
