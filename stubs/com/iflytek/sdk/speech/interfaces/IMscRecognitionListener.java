// Stand-in for the listener of iFlytek's device speech SDK (com.iflytek.sdk.speech, not public and
// not served by any registry).
package com.iflytek.sdk.speech.interfaces;

public interface IMscRecognitionListener {
    void onSessionId(String sessionId);

    void onError(int errorCode);

    void onResults(String results);

    void onPartialResults(String partialResults);
}
