package com.fenrorex.universal.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Shared Gson for the config tables, push packets and http bodies.
 */
object GsonFactory {

    /** the shared instance, also read as the property GsonFactory.gson */
    @get:JvmName("sharedGson")
    val gson: Gson by lazy { newGson() }

    @JvmStatic
    fun getGson(): Gson = gson

    /** a fresh instance each call */
    @JvmStatic
    fun newGson(): Gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .disableHtmlEscaping()
            .create()
}
