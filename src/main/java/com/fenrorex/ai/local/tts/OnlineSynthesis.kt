/*
 * Online variant of BaseSynthesis, differing only in its log tag.
 */
package com.fenrorex.ai.local.tts

import android.content.Context

/**
 * 在线语音合成。
 */
class OnlineSynthesis(context: Context) : BaseSynthesis(context) {
    override val tag: String
        get() = "GG online tts"
}
