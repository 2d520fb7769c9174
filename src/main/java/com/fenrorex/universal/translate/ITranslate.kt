/*
 * Defines one translation engine: it translates text for a session between two language ids,
 * accepts a retry count, and releases its resources when destroyed.
 */
package com.fenrorex.universal.translate

import com.fenrorex.universal.entity.translate.TransResult

interface ITranslate {

    fun translate(session: Int, text: String, srcID: Int, dstID: Int): TransResult

    fun retryCount(count: Int)

    fun onDestroy()
}
