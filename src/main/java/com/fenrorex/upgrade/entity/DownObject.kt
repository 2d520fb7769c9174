package com.fenrorex.upgrade.entity

/**
 * How far the download of one upgrade package got, kept so that it resumes where it stopped.
 */
class DownObject {
    var url: String? = null
    var filePath: String = ""
    var readBytes: Long = 0
    var totalBytes: Long = 0

    override fun toString(): String {
        return "DownObject(url=$url, filePath=$filePath, readBytes=$readBytes, totalBytes=$totalBytes)"
    }
}
