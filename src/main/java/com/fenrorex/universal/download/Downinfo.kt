package com.fenrorex.universal.download

/**
 * One download: the file at url is written to savePath; readBytes of totalBytes are there, and
 * a later start goes on from readBytes.
 */
class Downinfo(var id: Long,
               var url: String,
               var savePath: String,
               var readBytes: Long = 0,
               var totalBytes: Long = 0,
               var state: Int = State.START,
               var listener: DownloadListener? = null) {

    constructor(url: String, path: String, downloadId: Long, downloadListener: DownloadListener?)
            : this(downloadId, url, path, listener = downloadListener)

    override fun toString(): String {
        return "Downinfo(id=$id, url='$url', savePath='$savePath', readBytes=$readBytes, totalBytes=$totalBytes, state=$state)"
    }
}
