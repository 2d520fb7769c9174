// Stand-in for Nuance SpeechKit 2.x (not served by any registry): Language.
package com.ixnotec.speechkit;

public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
