/*
 * Holds one recognised line's text and boundingBox string, with getters only. toString shows the
 * text but not the box.
 */
package com.fenrorex.monoocr.entity;

/**
 * 有道 OCR 返回的一行文字
 */
public class YouDaoOcrLines {
    private String boundingBox;
    private String text;

    public String getBoundingBox() {
        return boundingBox;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "YouDaoOcrLines{text='" + text + "'}";
    }
}
