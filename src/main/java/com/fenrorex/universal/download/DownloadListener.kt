/*
 * Callbacks for one download, each keyed by the Downinfo id; Download calls onProgress and
 * onStoped.
 */
package com.fenrorex.universal.download

interface DownloadListener {

    fun onStarted(id: Long)

    fun onProgress(id: Long, readBytes: Long, totalBytes: Long)

    fun onNext(id: Long, info: Downinfo)

    fun onStoped(id: Long)

    fun onCompleted(id: Long)

    fun onError(id: Long, e: Throwable)
}
