/*
 * Contract shared by both scene classes: set a callback, start an analysis, cancel.
 */
package com.fenrorex.scene.ocr;

import com.fenrorex.scene.entity.OCRBody;

public interface IOCRScene {
    void callback(IOCRSceneCallback callback);

    void analysisImage(OCRBody body);

    void cancel(int session);

}
