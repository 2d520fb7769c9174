// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: Language.
package com.ixnotec.speechkit;

public class f {
    private final String code;

    public f(String code) {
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
