package com.fenrorex.google.speech

import java.util.Collections

internal object GoogleConstant {

    val SCOPE: List<String> = Collections.singletonList("https://www.googleapis.com/auth/cloud-platform")

    //google credential refresh
    const val ACCESS_TOKEN_EXPIRATION_TOLERANCE = (1200 * 1000).toInt()
    /**
     * These are millisecond durations: the fetch margin is one minute and the validity ten
     * minutes.
     */
    const val ACCESS_TOKEN_FETCH_MARGIN = 60 * 1000
    const val ACCESS_TOKEN_VALIDITY = 600 * 1000

    //输入音量的基值
    const val VOLUME_MEASURE_MAX = 4 * 1024
    const val SHORT_MODE_MAX_BUFF = 1921000

    /**
     * These are also milliseconds: one second, two seconds, and a 55 second cap held as Long.
     */
    const val EOS_TIME_MS = 1 * 1000
    const val MUTE_TIME_MS = 2 * 1000
    const val MAX_STT_MS = 55 * 1000L

    // Settings: a stand-in server on this machine is reached by pointing these at it
    @JvmField var HOSTNAME = "speech.googleapis.com"
    @JvmField var PORT = 443
    @JvmField var PLAINTEXT = false
    const val TIMEOUT = 6000
}
