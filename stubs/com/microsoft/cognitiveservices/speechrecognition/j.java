// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name j): SpeechRecognitionServiceFactory.
package com.microsoft.cognitiveservices.speechrecognition;

public class j {
    /** createMicrophoneClient */
    public static d a(i mode, String locale, ISpeechRecognitionServerEvents events, String subscriptionKey) {
        a prefs = new a(null);
        prefs.setLocale(locale);
        prefs.b(subscriptionKey);
        prefs.a(mode == i.LongDictation
                ? "https://websockets.platform.bing.com/ws/speech/recognize/continuous"
                : "https://websockets.platform.bing.com/ws/speech/recognize");
        return new d(prefs, mode, events);
    }
}
