// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the service was retired): the event interface, under the name the code writes.
package com.microsoft.cognitiveservices.speechrecognition;

public interface ISpeechRecognitionServerEvents {
    void onPartialResponseReceived(String response);

    void onFinalResponseReceived(e response);

    void onIntentReceived(String payload);

    void onError(int errorCode, String errorText);

    void onAudioEvent(boolean recording);
}
