/*
 * Runs onExecuted only when the bean's timestamp is at most 6000 ms old on the uptime clock.
 * Otherwise it logs the session tag and drops the work.
 */
package com.fenrorex.universal.thread

import android.os.SystemClock
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.IndateBean

/**
 *      des   : 为了限定任务执行时间的prunnable
 */
abstract class IndateTask(private val params: IndateBean) : Runnable {

    override fun run() {
        // An age of exactly 6000 ms still runs.
        val t = SystemClock.uptimeMillis() - params.timestamp
        if (t <= 6000) {
            this.onExecuted(params)
        } else {
            Logger2.d("Beyond the effective execution time range, session : ${params.tags} ")
        }
    }

    abstract fun onExecuted(bean: IndateBean)
}
