/*
 * Ties each scene result language to a short code: getLanguage returns "zh" for CHINESE and "en"
 * for ENGLISH.
 */
package com.fenrorex.scene.language;

/**
 * 场景识别结果的语种
 */
public enum LanguageState {
    CHINESE("zh"),
    ENGLISH("en");

    private final String language;

    LanguageState(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
