/*
 * Request envelope holding command, body, token, version, system and language. The empty
 * constructor calls this(null), which reaches the body-only constructor, so cmd becomes 1.
 */
package com.fenrorex.universal.entity.http

import com.fenrorex.universal.utils.Utils

/**
 * BaseMsg
 */
class BaseMsg<T>(cmd: Int?, body: T?) {
    var token: String? = null
    var ver: String? = "1.0"
    var sys: String? = "Android"
    var sysVer: String? = "1.0"

    var cmd: Int? = null
    var lang: String? = Utils.getSystemLanguage()

    var body: T? = null

    init {
        this.cmd = cmd
        this.body = body
    }

    constructor() : this(null)

    constructor(body: T?) : this(1, body)
}
