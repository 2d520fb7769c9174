/*
 * Decides where tasks run and how results or error codes reach callbacks.
 */
package com.fenrorex.universal.execute

interface ExecuteScheduler {

    fun execute(runnable: Runnable)

    fun <V : IExecute.IResponse> onResponse(response: V, callback: IExecute.ICallback<V>)

    fun <V : IExecute.IResponse> onError(code: Int, callback: IExecute.ICallback<V>)

}
