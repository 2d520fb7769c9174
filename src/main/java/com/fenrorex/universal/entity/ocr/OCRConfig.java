/*
 * Ties an int language id to an OCR provider id and that engine's language code. langId and
 * provider are 0 when unset.
 */
package com.fenrorex.universal.entity.ocr;

/**
 * OCR engine of a language of mono_ocr_config.json.
 */
public class OCRConfig {
    private int langId;
    private int provider;
    private String language;

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
