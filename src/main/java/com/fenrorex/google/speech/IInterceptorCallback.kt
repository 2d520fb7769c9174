/*
 * A single-method hook that GoogleToken passes to GCInterceptor to force a token refresh.
 */
package com.fenrorex.google.speech

interface IInterceptorCallback {

    fun onException()
}
