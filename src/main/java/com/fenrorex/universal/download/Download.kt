/*
 * Keeps at most one running download per save path in a single shared instance. start cancels any
 * earlier download of that path, then on an io thread either emits a Downinfo whose file is
 * already complete or requests the remaining bytes. The body goes to write, which advances
 * readBytes, fixes totalBytes, sets the state and reports progress to the listener. stop cancels
 * the subscriber and reports the stop. A subscriber removes its own map entry when its stream
 * ends.
 */
package com.fenrorex.universal.download

import com.fenrorex.logger.Logger2
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Resumable download: a GET with "RANGE: bytes=<readBytes>-" whose body is written into the
 * file at readBytes; the listener hears the progress. A failed connection is tried again
 * (RetryWhenException), going on from what was written.
 */
class Download private constructor() {

    companion object {
        @Volatile
        private var instance: Download? = null

        /**
         * Double-checked locking on the volatile field, so concurrent first calls still build one
         * instance.
         */
        fun build(): Download {
            if (instance == null) {
                synchronized(Download::class.java) {
                    if (instance == null) instance = Download()
                }
            }
            return instance!!
        }
    }

    private val subscribers = ConcurrentHashMap<String, DownloadSubscriber>()

    private val service: IService by lazy {
        val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        Retrofit.Builder()
                .client(client)
                // every call names its own url (@Url)
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(IService::class.java)
    }

    private fun keyOf(info: Downinfo) = info.savePath

    fun start(info: Downinfo) {
        val key = keyOf(info)
        // The earlier download of the same file is cancelled first, and the later doFinally
        // removes the entry only if it still maps to its own subscriber, so an old stream cannot
        // drop the new entry.
        subscribers.remove(key)?.unsubscribe()
        val subscriber = DownloadSubscriber(info)
        subscribers[key] = subscriber
        Observable.defer {
            // For example, totalBytes 1000, readBytes 1000 and a 1000-byte file emit info at once.
            // A file shorter than 1000 bytes goes to the network instead.
            if (info.totalBytes > 0 && info.readBytes >= info.totalBytes && File(info.savePath).length() >= info.totalBytes) {
                // already whole
                Observable.just(info)
            } else {
                service.download("bytes=${info.readBytes}-", info.url).map { response ->
                    // a server that ignores the range sends the whole file, written from the start
                    if (response.code() == 200) info.readBytes = 0
                    // A reply with no body becomes an HttpException, which is passed on to
                    // retryWhen and the subscriber.
                    write(info, response.body() ?: throw HttpException(response))
                }
            }
        }
                .retryWhen(RetryWhenException())
                .subscribeOn(Schedulers.io())
                .doFinally { subscribers.remove(key, subscriber) }
                .subscribe(subscriber)
    }

    fun stop(info: Downinfo) {
        subscribers.remove(keyOf(info))?.unsubscribe()
        info.state = State.STOP
        info.listener?.onStoped(info.id)
    }

    @Throws(IOException::class)
    private fun write(info: Downinfo, body: ResponseBody): Downinfo {
        body.use {
            val file = File(info.savePath)
            file.parentFile?.mkdirs()
            val length = it.contentLength()
            // For a ranged reply, contentLength counts only the remaining bytes: resuming at 4096
            // with length 6000 gives totalBytes 10096. An unknown length of -1 keeps the old total
            // until the stream ends.
            info.totalBytes = if (length >= 0) info.readBytes + length else info.totalBytes
            info.state = State.DOWNLOAD
            RandomAccessFile(file, "rw").use { raf ->
                raf.seek(info.readBytes)
                val input = it.byteStream()
                val buffer = ByteArray(8 * 1024)
                var reported = info.readBytes
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    raf.write(buffer, 0, read)
                    info.readBytes += read
                    // Progress goes out per 64 KiB written, not per 8 KiB read, and once more
                    // after the loop with the final counts.
                    if (info.readBytes - reported >= 64 * 1024) {
                        reported = info.readBytes
                        info.listener?.onProgress(info.id, info.readBytes, info.totalBytes)
                    }
                }
                raf.setLength(info.readBytes)
            }
            if (length < 0) info.totalBytes = info.readBytes
            Logger2.debug("download ${info.url}: ${info.readBytes}/${info.totalBytes}")
        }
        info.listener?.onProgress(info.id, info.readBytes, info.totalBytes)
        return info
    }
}
