/*
 * Contract for submitting OCR requests, cancelling one by id, and setting where results go.
 */
package com.fenrorex.universal.ocr

import com.fenrorex.universal.entity.ocr.OCRRequest

interface IOCRRecognizer {

    fun recognize(config: OCRRequest)

    fun cancle(id: Int)

    fun callback(callback: IOCRCallback)
}
