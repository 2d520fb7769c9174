/*
 * Successes arrive through onResult and failures through onError with the request's session; both
 * scene classes call onResult only with a non-null result.
 */
package com.fenrorex.scene.ocr;

import android.support.annotation.Nullable;

import com.fenrorex.scene.entity.OCRAnalysisResult;

public interface IOCRSceneCallback {
    //结果
    void onResult(@Nullable OCRAnalysisResult result);

    //错误
    void onError(int session, String error);
}
