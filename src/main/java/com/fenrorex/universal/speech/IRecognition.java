package com.fenrorex.universal.speech;

import com.fenrorex.universal.entity.language.Language;

/**
 * A speech recognition engine, registered in {@link Recognition} under its provider id.
 */
public interface IRecognition {

    IRecognition callback(IRecognitionCallback callback);

    /** engines that take their audio from one source only keep the default */
    default IRecognition audioSourceBy(int source) {
        return this;
    }

    IRecognition languageSwitcher(Language language);

    /** mode 0: short sentence, 1: stream */
    void startRecognition(int mode, Language language);

    void stopRecognition();

    void writeFileAudio(int session, String audioFile);

    /** status 1: segment start, 2: audio, 3: segment end (audio is null for 1 and 3) */
    void writeShortAudio(int status, int session, byte[] audio);

    void writeStreamAudio(byte[] audio);

    int getRecognitionMode();

    boolean isRecognition();

    void destroy();
}
