/*
 * Recognizes speech phrase by phrase, driven by voice activity. The VAD callback opens a
 * ShortPhrase session when speech begins and finishes it when speech ends, and isSpeaking keeps
 * starts and stops from repeating. Each final response delivers its first result and restarts a
 * fresh session. Once stopRecognizer has set isLastResult, the result is delivered as last and no
 * restart follows. Initial-silence timeouts also restart, or emit an empty last result after a
 * stop; other statuses are logged and routed to the abstract onError(int).
 */
package com.fenrorex.microsoft.recognizer.java;

import android.content.Context;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.speech.RecognitionResult;
import com.fenrorex.universal.speech.VADDetection;
import com.microsoft.bing.speech.a;
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.e;
import com.microsoft.cognitiveservices.speechrecognition.g;
import com.microsoft.cognitiveservices.speechrecognition.i;

public abstract class PhraseRecognizer extends IMSRecognizer implements ISpeechRecognitionServerEvents {

    private int sourceId;
    /**
     * No shown code resets this once it is true; it then blocks VAD starts and stops and ends the
     * restart loop in onFinalResponseReceived.
     */
    private boolean isLastResult = false;
    private boolean isSpeaking = false;

    public PhraseRecognizer(Context context, Language language, int sourceId) {
        super(context, language);
        this.sourceId = sourceId;
    }

    /**
     * vad监听
     */
    private VADDetection.ICallback vadCallback = new VADDetection.ICallback() {
        @Override
        public void onMute() {

        }

        @Override
        public void onVolume(int volume) {

        }

        @Override
        public void onBeginSpeak() {
            Logger2.info("onBeginSpeak");
            // 防重复启动
            if (!isSpeaking && !isLastResult) {
                startPhraseRecognition();
            }
        }

        @Override
        public void onEndSpeak() {
            Logger2.info("onEndSpeak");
            // 防重复停止
            if (isSpeaking && !isLastResult) {
                finishPhraseRecognition();
            }
        }
    };

    /**
     * 开始识别，记录状态，启动识别
     */
    private void startPhraseRecognition() {
        isSpeaking = true;
        startRecognizer(i.ShortPhrase, this);
    }

    /**
     * 终止识别，记录状态，停止识别
     */
    private void finishPhraseRecognition() {
        isSpeaking = false;
        finishRecognizer();
    }

    /**
     * Set before finishing, so the final response that follows is marked last and starts no new
     * session.
     */
    @Override
    void stopRecognizer() {
        isLastResult = true;
        finishPhraseRecognition();
    }

    /**
     * 重新开始识别
     */
    private void restartRecognition() {
        Logger2.info("restart recognizer");
        // If onEndSpeak already finished the session, finishRecognizer does nothing because
        // isRecognizing is false. The start then replaces mClient and sets isSpeaking, so a
        // session is open again before any new speech.
        finishPhraseRecognition();
        startPhraseRecognition();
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
     * @param raw The final result
     */
    @Override
    public void onFinalResponseReceived(e raw) {
        if (raw != null) {
            Logger2.info("onFinalResponseReceived : " + raw.a);

            switch (raw.a) {
                case RecognitionSuccess:
                    g[] raws = raw.b;
                    if (raws != null && raws.length > 0) {
                        // Only the first result is delivered, marked last when stopRecognizer has
                        // already run.
                        notifyResult(raws[0].a, isLastResult);
                        Logger2.info("microsoft recognizer last " + isLastResult + " text " + raws[0].a);
                    }
                    if (!isLastResult) {
                        restartRecognition();
                    }
                    break;
                // After a stop that met no speech, an empty result marked last is still emitted,
                // so the consumer receives a final last result.
                case InitialSilenceTimeout:
                    if (!isLastResult) {
                        restartRecognition();
                    } else {
                        notifyResult("", true);
                    }
                    break;
                default:
                    Logger2.error("onFinalResponseReceived error: " + raw.a);
                    // raw.a.getValue() becomes the error code for onError(int, String), which logs
                    // it and calls the abstract onError(int).
                    onError(raw.a.getValue(), "microsoft recognizer error");
                    break;
            }
        }
    }

    /**
     * 提交识别结果
     */
    private void notifyResult(String text, boolean last) {
        // Every result carries the constructor's sourceId and a false fourth argument; only the
        // last flag varies between calls.
        onResult(new RecognitionResult(mLanguage, text, sourceId, false, last));
    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        Logger2.error("onError code = " + a.fromInt(errorCode) + " describe : " + errorMessage);
        // With a single int argument this resolves to the abstract onError(int) of IMSRecognizer,
        // not back to this method.
        onError(errorCode);
    }

}
