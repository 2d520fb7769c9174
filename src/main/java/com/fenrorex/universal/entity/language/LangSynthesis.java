/*
 * Holds what a synthesis engine needs for one language: its language code, a voice name, an int
 * gender and the int provider id.
 */
package com.fenrorex.universal.entity.language;

/**
 * Synthesis part of a language: the engine's language code, voice and the provider id.
 */
public class LangSynthesis {
    private String language;
    /**
     * voicer is a plain string kept as given, and gender is an unchecked int that is 0 when unset.
     */
    private String voicer;
    private int gender;
    private int provider;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getVoicer() {
        return voicer;
    }

    public void setVoicer(String voicer) {
        this.voicer = voicer;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }
}
