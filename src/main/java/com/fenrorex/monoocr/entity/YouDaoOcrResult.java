/*
 * Top-level OCR reply with getters only. The field spelled Result, with a capital R, holds the
 * recognised content, and toString shows it together with errorCode.
 */
package com.fenrorex.monoocr.entity;

/**
 * 有道 OCR 接口返回：errorCode 为 "0" 时 Result 有效
 */
public class YouDaoOcrResult {
    private String errorCode;
    private YouDaoWordResult Result;

    public String getErrorCode() {
        return errorCode;
    }

    public YouDaoWordResult getResult() {
        return Result;
    }

    @Override
    public String toString() {
        return "YouDaoOcrResult{errorCode='" + errorCode + "', Result=" + Result + "}";
    }
}
