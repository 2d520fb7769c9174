/*
 * Reports synthesis progress with engine type and file, or an error with id and code.
 */
package educate.fenrorex.common.listener;

/**
 * Description:  TTS合成回调
 */

public interface ISynthesisAudioCallback {

    void onSynthesisResult(int engineType, int progress, String file);

    void onSynthesisError(int id, int errorCode);

}
