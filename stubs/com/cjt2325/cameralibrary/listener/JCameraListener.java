package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

/**
 * Stand-in for JCameraView's JCameraListener (com.cjt2325.cameralibrary, not served): told the
 * photo taken, or the path and first frame of the video recorded.
 */
public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
