/*
 * Holds the result of reading one picture: the session int, the list of read OCRItemText entries
 * and the multiples int. The list starts null, and the setter keeps the passed reference rather
 * than a copy.
 */
package com.fenrorex.universal.entity.ocr;

import java.util.List;

/**
 * The texts read from a picture.
 */
public class OCRRespond {
    private int session;
    private List<OCRItemText> words;
    private int multiples;

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public List<OCRItemText> getWords() {
        return words;
    }

    public void setWords(List<OCRItemText> words) {
        this.words = words;
    }

    public int getMultiples() {
        return multiples;
    }

    public void setMultiples(int multiples) {
        this.multiples = multiples;
    }
}
