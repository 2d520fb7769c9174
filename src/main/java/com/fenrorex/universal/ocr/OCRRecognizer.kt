/*
 * Routes OCR requests to recognizers kept per provider id in a sparse array. Registering the same
 * provider twice replaces the earlier recognizer. recognize records the request's provider and
 * forwards the request to it, or drops it silently if none is registered. callback reaches only
 * the recognizers registered at that moment, so register them first.
 */
package com.fenrorex.universal.ocr

import android.util.SparseArray
import com.fenrorex.universal.entity.ocr.OCRRequest

/**
 * describe : dispatches OCR requests to the recognizer registered for the request's provider
 *
 */
class OCRRecognizer : IOCRRecognizer {

    private val recognizers = SparseArray<IOCRRecognizer>()
    private var currentProvider = -1

    fun register(provider: Int, recognizer: IOCRRecognizer) {
        recognizers.put(provider, recognizer)
    }

    fun unregister(provider: Int) {
        recognizers.remove(provider)
    }

    override fun cancle(id: Int) {
        // Only the provider of the latest recognize is asked; before any recognize this looks up
        // -1.
        recognizers[currentProvider]?.cancle(id)
    }

    override fun callback(callback: IOCRCallback) {
        for (index in 0 until recognizers.size()) {
            recognizers[recognizers.keyAt(index)]?.callback(callback)
        }
    }

    override fun recognize(config: OCRRequest) {
        currentProvider = config.config.provider
        recognizers[currentProvider]?.recognize(config)
    }
}
