/*
 * Base bean that records its creation time on the uptime clock and carries an integer tags value.
 */
package com.fenrorex.universal.entity

import android.os.SystemClock

/**
 * Main Bean for indate
 */
open class IndateBean {
    val timestamp = SystemClock.uptimeMillis()
    var tags: Int = 0

    constructor()
    constructor(tags: Int) : this(){
        this@IndateBean.tags = tags
    }


}
