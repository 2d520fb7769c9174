package com.fenrorex.universal.speech;

public interface ITTSAudioCallback {

    /**
     * @param audioType 1: mp3, 2: pcm
     * @param audioPath the file the engine wrote
     */
    void onTTSAudio(int session, int audioType, String audioPath);
}
