/*
 * Holds, for one language, its code in each of several translation engines, with one string field
 * per engine, plus an int provider id.
 */
package com.fenrorex.universal.entity.language;

/**
 * Translate part of a language: each engine's language code and the provider id.
 */
public class LangTranslate {
    private int provider;
    /**
     * An engine field stays null when no code is set for that engine. Nothing in this class maps
     * the provider id to one of the fields, so callers choose which field to read.
     */
    private String google;
    private String microsoft;
    private String baidu;
    private String youdao;
    private String hcicloud;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getGoogle() {
        return google;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    public String getMicrosoft() {
        return microsoft;
    }

    public void setMicrosoft(String microsoft) {
        this.microsoft = microsoft;
    }

    public String getBaidu() {
        return baidu;
    }

    public void setBaidu(String baidu) {
        this.baidu = baidu;
    }

    public String getYoudao() {
        return youdao;
    }

    public void setYoudao(String youdao) {
        this.youdao = youdao;
    }

    public String getHcicloud() {
        return hcicloud;
    }

    public void setHcicloud(String hcicloud) {
        this.hcicloud = hcicloud;
    }
}
