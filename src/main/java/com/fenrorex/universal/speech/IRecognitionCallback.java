/*
 * Receives a recognition engine's events. Recognition passes the one it holds to every registered
 * engine, and again to each engine it starts.
 */
package com.fenrorex.universal.speech;

public interface IRecognitionCallback {

    void onBeginSpeech();

    void onEndSpeech();

    void onResult(RecognitionResult result);

    void onVolume(int volume);

    void onError(int code);

    void onException(int code);

    void onFinished();

    void onAudio(byte[] data);
}
