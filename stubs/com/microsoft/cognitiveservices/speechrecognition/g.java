// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name g): RecognizedPhrase.
package com.microsoft.cognitiveservices.speechrecognition;

public class g {
    /** DisplayText */
    public String a;

    public g(String displayText) {
        this.a = displayText;
    }
}
