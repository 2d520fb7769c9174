/*
 * Watches a download stream of Downinfo items and passes each start, item, error and completion to
 * the listener taken from the current Downinfo. It also writes the matching State code back into
 * that Downinfo. setDowninfo swaps in a new record and its listener. unsubscribe disposes the
 * subscription saved by onSubscribe.
 */
package com.fenrorex.universal.download

import com.fenrorex.logger.Logger2
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.SoftReference

class DownloadSubscriber(private var downinfo: Downinfo) : ProgressListener, Observer<Downinfo> {

    private var disposable: Disposable? = null
    /**
     * Held as a soft reference, so once the listener has been collected every callback is skipped
     * silently.
     */
    private var listenerRef: SoftReference<DownloadListener?> = SoftReference(downinfo.listener)
    /**
     * Copied here and refreshed by setDowninfo, but nothing in this class reads it.
     */
    private var readBytes = downinfo.readBytes

    fun setDowninfo(downinfo: Downinfo) {
        this.downinfo = downinfo
        readBytes = downinfo.readBytes
        listenerRef = SoftReference(downinfo.listener)
    }

    fun unsubscribe() {
        try {
                // Disposes only when a subscription exists and is still live, so repeated calls do
                // nothing.
                if (disposable?.isDisposed == false) {
                disposable?.dispose()
                Logger2.info("download unsubscribe")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onProgress(read: Long, count: Long, done: Boolean) {
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        Logger2.info("onSubscribe ${disposable?.isDisposed}")
        val listener = listenerRef.get()
        listener?.onStarted(downinfo.id)
        downinfo.state = State.START
    }

    override fun onError(t: Throwable) {
        val listener = listenerRef.get()
        listener?.onError(downinfo.id, t)
        downinfo.state = State.ERROR
    }

    override fun onComplete() {
        val listener = listenerRef.get()
        listener?.onCompleted(downinfo.id)
        downinfo.state = State.FINISH
    }

    override fun onNext(t: Downinfo) {
        val listener = listenerRef.get()
        listener?.onNext(downinfo.id, t)
    }
}
