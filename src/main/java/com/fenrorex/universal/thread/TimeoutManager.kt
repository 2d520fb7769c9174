/*
 * Schedules one timeout per session on a timer executor and calls onTimeout with that session
 * unless it is cancelled first. A map keyed by session holds each pending task. A new addTask for
 * the same session therefore replaces and cancels the earlier one. cancel and destroy remove
 * entries and cancel their scheduled futures.
 */
package com.fenrorex.universal.thread

import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 *      des   : 任务超时管理
 */
class TimeoutManager<T> constructor(private val callback: ICallback<in T>) {

    interface ICallback<T>{
        fun onTimeout(session: T)
    }

    private val pendingTasks = ConcurrentHashMap<T, TimeoutManager<T>.RequestTask>()
    private val scheduler = ExecutorManager.build().getTimerThread()

    private val timeoutValue: Long = 1
    private var cancelValue: Long = 0
    private val timeoutCallable = Callable<Long> { timeoutValue }
    fun addTask(session: T, delay: Int) {
        val task = RequestTask(session)
        // A repeated session replaces the entry and cancels the earlier task.
        pendingTasks.put(session, task)?.remove()
        task.future = scheduler.schedule(task, delay.toLong(), TimeUnit.MILLISECONDS)
    }

    fun cancel(session: T){
        val task: RequestTask? = pendingTasks.remove(session)
        task?.remove()
    }

    fun destroy(){
        // ConcurrentHashMap iteration tolerates the removals that cancel makes.
        for (entry in pendingTasks) {
            cancel(entry.key)
        }
    }

    /**
     * The task is both the scheduled Runnable and a FutureTask whose own result is 1 after running
     * or cancelValue after remove.
     */
    private inner class RequestTask(val session: T) : FutureTask<Long>(timeoutCallable), Runnable {

        var future: Future<*>? = null

        override fun run() {
            super.run()
            // The entry is dropped before onTimeout is called.
            pendingTasks.remove(session)
            callback.onTimeout(session)

        }

        fun remove() {
            // Passing true interrupts the scheduled run if it is already executing.
            future?.cancel(true)
            set(cancelValue)
        }
    }
}
