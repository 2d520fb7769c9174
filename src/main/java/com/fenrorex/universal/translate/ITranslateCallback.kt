/*
 * Receives translation outcomes: either a finished response, or an error code for a session, split
 * into ordinary errors and exceptions.
 */
package com.fenrorex.universal.translate

import com.fenrorex.universal.entity.translate.TransRespone

interface ITranslateCallback {

    fun onResult(respone: TransRespone)

    fun onError(session: Int, errCode: Int)

    fun onException(session: Int, errCode: Int)
}
