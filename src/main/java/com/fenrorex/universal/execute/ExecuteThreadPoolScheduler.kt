/*
 * Runs tasks on the shared common pool that ExecutorManager gives for threadCount 5. It delivers
 * results and error codes by calling the callback directly, on whichever thread reports them.
 */
package com.fenrorex.universal.execute

import com.fenrorex.universal.thread.ExecutorManager
import java.util.concurrent.ThreadPoolExecutor

class ExecuteThreadPoolScheduler : ExecuteScheduler {
    private val threadCount = 5

    override fun execute(runnable: Runnable) {
        getExecutor().execute(runnable);
    }

    override fun <V: IExecute.IResponse>  onResponse(response: V, callback: IExecute.ICallback<V>) {
        callback.onSuccess(response);
    }

    override fun <V : IExecute.IResponse>  onError(code: Int, callback: IExecute.ICallback<V>) {
        callback.onError(code);
    }

    private fun getExecutor(): ThreadPoolExecutor {
        return ExecutorManager.build().getCommonThread(threadCount);
    }
}
