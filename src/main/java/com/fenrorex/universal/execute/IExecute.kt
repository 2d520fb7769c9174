/*
 * Base class for a task: ExecuteHandler fills mRequest and mCallback, then run() passes mRequest
 * to execute(), which reports through mCallback.
 */
package com.fenrorex.universal.execute

abstract class IExecute<Q : IExecute.IRequest, R : IExecute.IResponse> {

    var mRequest: Q? = null
    var mCallback: ICallback<R>? = null

    abstract fun execute(r: Q?)

    internal fun run() {
        execute(mRequest);
    }

    interface IRequest

    interface IResponse

    interface ICallback<C> {
        fun onSuccess(c: C)

        fun onError(i: Int)
    }
}
