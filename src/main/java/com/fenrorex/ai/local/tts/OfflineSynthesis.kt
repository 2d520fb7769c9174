/*
 * Offline variant of BaseSynthesis that differs only in its log tag.
 */
package com.fenrorex.ai.local.tts

import android.content.Context

/**
 * 离线语音合成
 *
 * @see ISynthesis
 */
class OfflineSynthesis(context: Context) : BaseSynthesis(context) {
    override val tag: String
        get() = "GG offline tts"
}
