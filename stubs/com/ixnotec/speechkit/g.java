// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: Recognition (one result).
package com.ixnotec.speechkit;

public class g {
    private final String text;

    public g(String text) {
        this.text = text;
    }

    /** getText */
    public String a() {
        return text;
    }
}
