/*
 * Callbacks for connection changes and for coded recognition and synthesis responses.
 */
package com.fenrorex.library.cloud

import com.fenrorex.universal.entity.language.Speech

interface ISpeechCallback {
    fun onConnected()
    fun onDisconnected()
    fun onRecognition(code: Int, speech: Speech)
    fun onSynthesis(code: Int, speech: Speech)
}
