/*
 * Listener a recognizer notifies with an encoded file path, error codes and recognition replies.
 */
package com.fenrorex.model.ai.recognizer

interface ICallback {

    fun onEncodeFile(path: String)

    fun onError(code: Int)

    /**
     * 识别结果反馈
     */
    fun onResult(reply: RecognizerReply)
}
