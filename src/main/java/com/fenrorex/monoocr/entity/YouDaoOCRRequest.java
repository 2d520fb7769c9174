/*
 * Builds the form fields of one OCR call and signs them in the constructor, so fields changed
 * afterwards are not covered by sign.
 */
package com.fenrorex.monoocr.entity;

import com.fenrorex.universal.utils.MD5;

/**
 * 有道 OCR 表单参数；签名 sign = md5(appKey + img + salt + secret)
 */
public class YouDaoOCRRequest {
    public String img;
    public String langType;
    public String detectType;
    /** 1：图片为 Base64 */
    public String imageType = "1";
    public String appKey;
    public String salt;
    public String sign;
    public String docType = "json";

    public YouDaoOCRRequest(String appKey, String img, String langType, String secret, String detectType) {
        this.appKey = appKey;
        this.img = img;
        this.langType = langType;
        this.detectType = detectType;
        // The current time in milliseconds, so two requests built in the same millisecond share a
        // salt.
        this.salt = String.valueOf(System.currentTimeMillis());
        // Java string concatenation turns a null argument into the text "null" inside the signed
        // string.
        this.sign = MD5.INSTANCE.md5(appKey + img + salt + secret);
    }
}
