/*
 * Base for the speech recognizers. startRecognizer builds a client through RecognitionFactory from
 * the language's recognition locale and the stored key, pushes the fixed audio format and sets
 * isRecognizing. While that flag is true, writeAudio reports the buffer's volume through onVolume
 * and forwards the buffer to the client. finishRecognizer clears the flag and finishes the
 * client's audio. Subclasses supply result, volume and error delivery plus their own start, push
 * and stop entry points.
 */
package com.fenrorex.microsoft.recognizer.java;

import android.content.Context;

import com.fenrorex.device.ApiKeys;
import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.speech.RecognitionResult;
import com.fenrorex.universal.utils.Utils;
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.h;
import com.microsoft.cognitiveservices.speechrecognition.i;

public abstract class IMSRecognizer {

    private static h RECOGNITION_AUDIO_FORMAT = h.a(16000);
    private static i RECOGNITION_MODE = i.LongDictation;

    Context mContext;
    Language mLanguage;
    private RecognitionClient mClient = null;
    /**
     * Set true in writeFormat and false in finishRecognizer; it gates writeAudio, so no audio is
     * pushed before a client exists or after its stream was finished.
     */
    boolean isRecognizing = false;

    public IMSRecognizer(Context context, Language language) {
        mContext = context;
        this.mLanguage = language;
    }

    /**
     * 说话开始，创建客户端
     */
    protected void startRecognizer(final i recognitionMode, final ISpeechRecognitionServerEvents listener) {
        // Each call builds a new client and replaces mClient; the previous client is not finished
        // here.
        mClient = RecognitionFactory.createDataClient(mContext.getApplicationContext(), recognitionMode, mLanguage.getRecognition().getLanguage(), ApiKeys.getMicrosoftSpeechKey(), listener);
        writeFormat();
        Logger2.info("start microsoft short recognizer : " + mLanguage.getRecognition().getLanguage());
    }

    /**
     * 初始化音频格式
     */
    private void writeFormat() {
        mClient.pushAudioFormat(RECOGNITION_AUDIO_FORMAT);
        isRecognizing = true;
    }

    /**
     * 传递音频数据
     *
     * @param buffer 音频数据
     */
    protected void writeAudio(byte[] buffer) {
        if (isRecognizing) {
            measureVolume(buffer);
            mClient.pushAudio(buffer, buffer.length);
        }
    }

    /**
     * 停止本次识别
     */
    protected void finishRecognizer() {
        if (isRecognizing) {
            Logger2.info("finish microsoft short recognizer");
            // The flag is cleared before finishAudio, so writeAudio calls arriving meanwhile are
            // dropped.
            isRecognizing = false;
            mClient.finishAudio();
        }
    }

    /**
     * 分发结果
     */
    abstract void onResult(RecognitionResult result);

    /**
     * 传出音量
     */
    abstract void onVolume(int volume);

    /**
     * 传出错误
     */
    abstract void onError(int errorCode);

    /**
     * 测量音量大小
     */
    private void measureVolume(byte[] buffer) {
        onVolume(Utils.INSTANCE.volumeMeasure(buffer));
    }

    abstract void startRecognizer();

    abstract void pushAudio(byte[] buffer);

    abstract void stopRecognizer();

}
