/*
 * Plain data holder for one translation record: source and target language ids and names, the
 * original text, its translation and an mid value, with a getter and setter for each field and a
 * toString for logging.
 */
package com.fenrorex.library.cloud.entity;

/**
 * 翻译结果的实体类
 */
public class MonoTransData {
    /**
     * sourceTid : 源语言ID
     * sourceLang : 源语言
     * targetTid : 目标语言ID
     * tragetLang : 目标语言
     * sourceText : 原文
     * translateText : 译文
     */

    private Integer mid;
    /**
     * Every id field is a boxed Integer, so an id that was never set stays null rather than 0.
     */
    private Integer sourceTid;
    private String sourceLang;
    private Integer targetTid;
    /**
     * The field and its accessors are spelled tragetLang, so bean-style tools see the property as
     * tragetLang, not targetLang.
     */
    private String tragetLang;
    private String sourceText;
    private String translateText;

    public Integer getMid() {
        return mid;
    }

    public void setMid(Integer mid) {
        this.mid = mid;
    }

    public Integer getSourceTid() {
        return sourceTid;
    }

    public void setSourceTid(Integer sourceTid) {
        this.sourceTid = sourceTid;
    }

    public String getSourceLang() {
        return sourceLang;
    }

    public void setSourceLang(String sourceLang) {
        this.sourceLang = sourceLang;
    }

    public Integer getTargetTid() {
        return targetTid;
    }

    public void setTargetTid(Integer targetTid) {
        this.targetTid = targetTid;
    }

    public String getTragetLang() {
        return tragetLang;
    }

    public void setTragetLang(String tragetLang) {
        this.tragetLang = tragetLang;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    /**
     * Text fields are wrapped in single quotes and nulls print as the word null; for example, mid
     * 3 with no source text gives "mid=3, ..., sourceText='null', ...".
     */
    @Override
    public String toString() {
        return "MonoTransData{" +
                "mid=" + mid +
                ", sourceTid=" + sourceTid +
                ", sourceLang='" + sourceLang + '\'' +
                ", targetTid=" + targetTid +
                ", tragetLang='" + tragetLang + '\'' +
                ", sourceText='" + sourceText + '\'' +
                ", translateText='" + translateText + '\'' +
                '}';
    }
}
