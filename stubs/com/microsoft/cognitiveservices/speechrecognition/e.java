// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name e): one recognition result.
package com.microsoft.cognitiveservices.speechrecognition;

public class e {
    /** RecognitionStatus */
    public f a;
    /** Results */
    public g[] b;

    public e(f status, g[] results) {
        this.a = status;
        this.b = results;
    }
}
