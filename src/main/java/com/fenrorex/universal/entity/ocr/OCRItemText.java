/*
 * Pairs one read string with its OCRItemRect box. Both fields start null and the setters store
 * whatever they are given, so callers must check either one for null.
 */
package com.fenrorex.universal.entity.ocr;

/**
 * One text read from the picture.
 */
public class OCRItemText {
    private String text;
    private OCRItemRect boundingBox;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public OCRItemRect getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(OCRItemRect boundingBox) {
        this.boundingBox = boundingBox;
    }
}
