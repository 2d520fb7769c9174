/*
 * Holds a translation reply for a session: from and to strings, error fields, and optional Result
 * pairs.
 */
package com.fenrorex.universal.entity.translate

data class TransResult(var session: Int = 0,
                       var from: String = "",
                       var to: String = "",
                       var error_code: Int = 0,
                       var error_msg: String = "",
                       var trans_result: Array<Result>? = null) {
}
