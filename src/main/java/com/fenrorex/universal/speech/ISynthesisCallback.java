/*
 * Receives a synthesis engine's events. Synthesis passes the one it holds to every registered
 * engine.
 */
package com.fenrorex.universal.speech;

public interface ISynthesisCallback {

    void onStarted(int session);

    void onFinished();

    void onError(int session, int code);

    void onPaused();

    void onResumed();

    void onPCMAudio(byte[] audio);

    void onMP3Audio(byte[] audio);
}
