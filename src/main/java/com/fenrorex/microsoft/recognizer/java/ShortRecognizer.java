/*
 * Handles the final responses of a continuous session. Each RecognitionSuccess delivers its first
 * result as not last. EndOfDictation delivers a last result, empty when no text came back, and
 * NoMatch falls back to the latest partial text. lastPartialText carries that partial text between
 * callbacks and is cleared after a success or once it is used. Other statuses are only logged, and
 * server errors go to the abstract onError(int).
 */
package com.fenrorex.microsoft.recognizer.java;

import android.content.Context;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.speech.RecognitionResult;
import com.microsoft.bing.speech.a;
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.e;
import com.microsoft.cognitiveservices.speechrecognition.g;

abstract class ShortRecognizer extends IMSRecognizer implements ISpeechRecognitionServerEvents {

    private int sourceId;
    private String lastPartialText;

    public ShortRecognizer(Context context, Language language, int sourceId) {
        super(context, language);
        this.sourceId = sourceId;
    }

    /**
     * Called when an audio event is received.
     *
     * @param recording The audio state
     */
    @Override
    public void onAudioEvent(boolean recording) {
        Logger2.info("onAudioEvent " + recording);
    }

    /**
     * Called when an intent is received
     *
     * @param result The intent as a string
     */
    @Override
    public void onIntentReceived(String result) {
        Logger2.info("onIntentReceived " + result);
    }

    /**
     * Called when a partial response is received
     *
     * @param response The partial response
     */
    @Override
    public void onPartialResponseReceived(String response) {
        Logger2.info("onPartialResponseReceived " + response);
        lastPartialText = response;
    }

    /**
     * Called when a final response is received
     *
     * @param response The final result
     */
    @Override
    public void onFinalResponseReceived(e response) {
        if (response != null) {
            Logger2.info("onFinalResponseReceived : " + response.a);

            switch (response.a) {
                case RecognitionSuccess:
                    g[] results = response.b;
                    if (results != null && results.length > 0) {
                        notifyResult(results[0].a, false);
                        Logger2.info("microsoft recognizer text " + results[0].a);
                    }
                    // Cleared so that a later NoMatch does not resend text this success already
                    // covered.
                    lastPartialText = null;
                    break;
                case EndOfDictation:
                    Logger2.info("microsoft recognizer, end of dictation");
                    g[] texts = response.b;
                    // EndOfDictation is the one status here that emits a last result, so the
                    // consumer gets it even when no text came back.
                    notifyResult(texts != null && texts.length > 0 ? texts[0].a : "", true);
                    break;
                case NoMatch:
                    Logger2.info("microsoft recognizer, no match text " + lastPartialText);
                    // Example: a partial "turn left" followed by NoMatch reports "turn left" as
                    // not last; a second NoMatch reports nothing because the text was cleared.
                    if (lastPartialText != null && lastPartialText.length() > 0) {
                        notifyResult(lastPartialText, false);
                        lastPartialText = null;
                    }
                    break;
                default:
                    Logger2.error("onFinalResponseReceived error: " + response.a);
                    break;
            }
        }
    }

    /**
     * 提交识别结果
     */
    private void notifyResult(String text, boolean last) {
        onResult(new RecognitionResult(mLanguage, text, sourceId, false, last));
    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        Logger2.error("onError code = " + a.fromInt(errorCode) + " describe : " + errorMessage);
        // With a single int argument this resolves to the abstract onError(int), not back to this
        // two-argument method.
        onError(errorCode);
    }
}
