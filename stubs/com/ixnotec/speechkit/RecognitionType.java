// Stand-in for Nuance SpeechKit 2.x (not served by any registry): RecognitionType.
package com.ixnotec.speechkit;

public class RecognitionType {
    public static final RecognitionType DICTATION = new RecognitionType("dictation");
    public static final RecognitionType SEARCH = new RecognitionType("search");
    public static final RecognitionType TV = new RecognitionType("tv");

    private final String name;

    private RecognitionType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
