package com.fenrorex.microsoft.recognizer.java;

import android.content.Context;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.speech.RecognitionResult;
import com.microsoft.bing.speech.a;
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.e;
import com.microsoft.cognitiveservices.speechrecognition.g;

/**
 * Engine listener that sends the first hypothesis of each successful final response, tagged with
 * sourceId, through onResult.
 */
abstract class FileRecognizer extends IMSRecognizer implements ISpeechRecognitionServerEvents {

    private int sourceId;

    public FileRecognizer(Context context, Language language, int sourceId) {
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
    }

    /**
     * Called when a final response is received
     *
     * @param response The final result
     */
    @Override
    public void onFinalResponseReceived(e response) {
        if (response != null) {
            switch (response.a) {
                case RecognitionSuccess:
                    g[] results = response.b;
                    if (results != null && results.length > 0) {
                        // Only the first hypothesis is sent. It counts as last once
                        // finishRecognizer has cleared isRecognizing, so a response arriving after
                        // finish closes the result stream.
                        RecognitionResult result = new RecognitionResult(mLanguage, results[0].a, sourceId, false, !isRecognizing);
                        onResult(result);
                        // Every hypothesis is logged with the same isLast flag, including those
                        // that are not sent.
                        for (g r : results) {
                            if (r != null) {
                                Logger2.info("microsoft recognizer isLast : " + result.getLast() + " text " + r.a);
                            }
                        }
                    }
                    break;
                // Any status other than success is only logged and never reaches onError(int).
                default:
                    Logger2.error("onFinalResponseReceived error: " + response.a);
                    break;
            }
        }
    }

    /**
     * Called when an error is received
     *
     * @param errorCode The error code
     * @param errorMessage The error message
     */
    @Override
    public void onError(final int errorCode, final String errorMessage) {
        Logger2.error("onError code = " + a.fromInt(errorCode) + " describe : " + errorMessage);
        // Overload resolution sends this to the abstract onError(int), which passes the raw code
        // to the subclass.
        onError(errorCode);
    }

}
