// Stand-in for Nuance SpeechKit 2.x (not served by any registry): Recognition (one result).
package com.ixnotec.speechkit;

public class Recognition {
    private final String text;

    public Recognition(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
