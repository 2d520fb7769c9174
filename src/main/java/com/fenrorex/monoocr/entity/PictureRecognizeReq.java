/*
 * Bean carrying only the source language id, which reads 0 until set.
 */
package com.fenrorex.monoocr.entity;

/**
 * 图片文字识别翻译请求参数
 */
public class PictureRecognizeReq {
    /** 图片文字的语言 id */
    private int from;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}
