/*
 * Integer codes for download lifecycle stages, stored in Downinfo.state.
 */
package com.fenrorex.universal.download

object State {
    val START = 0
    val DOWNLOAD = 1
    val PAUSE = 2
    val STOP = 3
    val ERROR = 4
    val FINISH = 5
}
