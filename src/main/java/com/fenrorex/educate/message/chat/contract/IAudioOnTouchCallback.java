/*
 * Hooks for a touch-driven recording: a permission check, then start, progress, cancel or stop.
 */
package com.fenrorex.educate.message.chat.contract;

public interface IAudioOnTouchCallback {
    boolean hasPermission();
    void onRecordStart();
    void onRecording();
    void onRecordCancel();
    void onRecordStop();
}
