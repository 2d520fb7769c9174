// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: RecognitionType.
package com.ixnotec.speechkit;

public class i {
    /** DICTATION */
    public static final i a = new i("dictation");
    /** SEARCH */
    public static final i b = new i("search");
    /** TV */
    public static final i c = new i("tv");

    private final String name;

    private i(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
