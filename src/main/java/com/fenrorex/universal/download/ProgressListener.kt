package com.fenrorex.universal.download

interface ProgressListener {

    /**
     * 进度
     * @param bytesRead
     * @param contentLength
     * @param done
     */
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean);

}
