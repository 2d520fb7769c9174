/*
 * Saves, reads and deletes a DownObject's file path, read bytes and total bytes in private shared
 * preferences, under three keys made of the url plus a suffix. A record counts as present only
 * when its path key exists; its byte counts then default to 0.
 */
package com.fenrorex.upgrade

import android.content.Context
import com.fenrorex.upgrade.entity.DownObject

/**
 * Keeps the progress of stopped upgrade downloads, one record per package url.
 */
internal class DownObjectStore(context: Context) {

    private val prefs = context.getSharedPreferences("upgrade_download", Context.MODE_PRIVATE)

    fun save(downObject: DownObject) {
        // An object without a url is not saved, because the url forms every key.
        val url = downObject.url ?: return
        prefs.edit()
                .putString(url + "|path", downObject.filePath)
                .putLong(url + "|read", downObject.readBytes)
                .putLong(url + "|total", downObject.totalBytes)
                .apply()
    }

    fun findByUrl(url: String): DownObject? {
        val path = prefs.getString(url + "|path", null) ?: return null
        val downObject = DownObject()
        downObject.url = url
        downObject.filePath = path
        downObject.readBytes = prefs.getLong(url + "|read", 0)
        downObject.totalBytes = prefs.getLong(url + "|total", 0)
        return downObject
    }

    fun deleteByUrl(url: String) {
        prefs.edit().remove(url + "|path").remove(url + "|read").remove(url + "|total").apply()
    }
}
