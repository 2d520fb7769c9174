/*
 * Carries what one text-reading call needs: a config object, the picture file's path, and two
 * ints, session and mode. It is a plain holder, so nothing here checks the path or the ints, and
 * an unset int reads as 0.
 */
package com.fenrorex.universal.entity.ocr;

/**
 * A picture to read text from.
 */
public class OCRRequest {
    private OCRConfig config;
    private String imagePath;
    private int session;
    private int mode;

    public OCRConfig getConfig() {
        return config;
    }

    public void setConfig(OCRConfig config) {
        this.config = config;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
