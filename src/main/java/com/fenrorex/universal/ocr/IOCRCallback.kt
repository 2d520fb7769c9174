/*
 * Receives OCR outcomes: a result on success, or an error code with a sub-code.
 */
package com.fenrorex.universal.ocr

import com.fenrorex.universal.entity.ocr.OCRRespond

interface IOCRCallback {

    fun onResult(result: OCRRespond)

    fun onError(code: Int, subCode: Int)
}
