/*
 * Receives the code and message answering a sendHttpProxy call.
 */
package com.fenrorex.universal.push

interface HttpReply {
    fun onResponse(code: Int, message: String)
}
