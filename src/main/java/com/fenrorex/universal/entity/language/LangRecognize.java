package com.fenrorex.universal.entity.language;

/**
 * Recognition part of a language: the engine's language code and the provider id.
 */
public class LangRecognize {
    private String language;
    private int provider;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }
}
