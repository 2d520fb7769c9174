/*
 * Runs an IExecute task on the scheduler's threads and sends its result back through the
 * scheduler. execute() stores the request and a wrapping Callback on the task before queuing it.
 * When the task reports success or an error code, the wrapper hands it to scheduler.onResponse or
 * onError, and the scheduler then calls the caller's callback.
 */
package com.fenrorex.universal.execute

/**
 *
 * Executing [IExecute] with multiple threads.
 */
class ExecuteHandler private constructor(private val scheduler: ExecuteScheduler) {


    fun <Q : IExecute.IRequest, R : IExecute.IResponse> execute(execute: IExecute<Q, R>,
                                                                request: Q,
                                                                callback: IExecute.ICallback<R>) {
        // Both fields are set before the task is queued, because run() reads mRequest on the
        // worker thread and the task reports through mCallback.
        execute.mRequest=request
        execute.mCallback = Callback(callback, this)
        scheduler.execute(Runnable { execute.run() })
    }

    private fun <V : IExecute.IResponse> notifyResponse(response: V, callback: IExecute.ICallback<V>) {
        scheduler.onResponse(response, callback)
    }

    private fun <V : IExecute.IResponse> notifyError(code: Int, callback: IExecute.ICallback<V>) {
        scheduler.onError(code, callback)
    }

    private class Callback<V : IExecute.IResponse> internal constructor(
        private val callback: IExecute.ICallback<V>,
        private val handler: ExecuteHandler
    ) :
        IExecute.ICallback<V> {

        override fun onSuccess(response: V) {
            handler.notifyResponse(response, callback)
        }

        override fun onError(i: Int) {
            handler.notifyError(i, callback)
        }
    }

    companion object {
        @Volatile
        private var instance: ExecuteHandler? = null

        fun build(): ExecuteHandler {
            if (instance == null) {
                synchronized(ExecuteHandler::class.java) {
                    if (instance == null) {
                        instance = ExecuteHandler(ExecuteThreadPoolScheduler())
                    }
                }
            }
            return instance!!
        }


    }
}
