/*
 * Groups under one int provider id the Key of each engine kind: recognition, synthesis,
 * translation and OCR.
 */
package com.fenrorex.universal.entity.key;

/**
 * The keys of one provider of mono_key_config.json.
 */
public class KeyConfig {
    private int provider;
    /**
     * Any of the four Keys stays null when not set, so a provider can carry keys for some engine
     * kinds only.
     */
    private Key recognizer;
    private Key synthesis;
    private Key translate;
    private Key ocr;

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public Key getRecognizer() {
        return recognizer;
    }

    public void setRecognizer(Key recognizer) {
        this.recognizer = recognizer;
    }

    public Key getSynthesis() {
        return synthesis;
    }

    public void setSynthesis(Key synthesis) {
        this.synthesis = synthesis;
    }

    public Key getTranslate() {
        return translate;
    }

    public void setTranslate(Key translate) {
        this.translate = translate;
    }

    public Key getOcr() {
        return ocr;
    }

    public void setOcr(Key ocr) {
        this.ocr = ocr;
    }
}
