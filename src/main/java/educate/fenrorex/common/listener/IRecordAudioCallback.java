/*
 * Receives recognizer results carrying language, error code and an isLast flag, recognizer errors,
 * and a WAV file path.
 */
package educate.fenrorex.common.listener;

public interface IRecordAudioCallback {

    void onRecognizerResult(int language, int errorCode, boolean isLast, String result, String params);

    void onRecognizerError(int errorCode);

    void onRecognizeEncodeFile(String wavPath);

}
