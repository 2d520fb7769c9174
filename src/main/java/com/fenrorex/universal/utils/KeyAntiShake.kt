/*
 * Debounces key presses with a single shared last key and time, so a key is ignored when it
 * repeats within the interval, which is 500 ms unless given.
 */
package com.fenrorex.universal.utils

import android.os.SystemClock

object KeyAntiShake {
    private var lastClickTime: Long = 0
    private var lastKeyCode: Int = 0

    fun isFastDoubleClick(keyCode: Int): Boolean {
        return isFastDoubleClick(keyCode, 500)
    }

    /**
     * Returns true when the same key code comes again within [interval] milliseconds.
     */
    fun isFastDoubleClick(keyCode: Int, interval: Long): Boolean {
        val time = SystemClock.uptimeMillis()
        val timeD = time - lastClickTime
        // The lastClickTime > 0 check lets the first press through. A press that is ignored does
        // not reset the time, so the window counts from the last press that was accepted.
        if (lastKeyCode == keyCode && lastClickTime > 0 && timeD < interval) {
            return true
        }
        lastClickTime = time
        lastKeyCode = keyCode
        return false
    }
}
