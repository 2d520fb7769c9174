/*
 * Holds one recognition client and the isRecognizing flag that gates every audio call to it. The
 * protected startRecognizer(mode, events) builds the client through RecognitionFactory with the
 * configured recognizer key, or ApiKeys' key when none is configured, then pushes the audio format
 * and sets the flag. While the flag is set, writeAudio reports each chunk's volume and forwards
 * it. finishRecognizer or phraseFinishRecognizer clear the flag before ending the audio, so either
 * ends the session only once. Subclasses supply the public session entry points and the result,
 * error and volume callbacks.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import com.fenrorex.device.ApiKeys
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.RecognitionResult
import com.fenrorex.universal.utils.ConfigUtils
import com.fenrorex.universal.utils.Utils
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.h
import com.microsoft.cognitiveservices.speechrecognition.i

abstract class IMSRecognizer(private val context: Context,  language : Language) {


    /*push any audio, must use the specify audio format*/
    private val RECOGNITION_AUDIO_FORMAT = h.a(16000)

    val SHORT_MODE : i = i.ShortPhrase

    var isRecognizing : Boolean = false

    val LONG_MODE : i = i.LongDictation

    var language = language

    private fun writeFormat(){
        // The format goes out before any audio chunk, and the flag is set even if no client
        // exists, in which case later pushes are skipped by the safe call.
        mClient?.pushAudioFormat(RECOGNITION_AUDIO_FORMAT)
        isRecognizing = true
    }

    protected fun writeAudio(audio : ByteArray){
        if(isRecognizing){
            measureVolume(audio)
            mClient?.pushAudio(audio, audio.size)
        }
    }

    /**
     * The flag check makes repeated calls harmless: finishAudio is sent at most once per started
     * session.
     */
    protected fun finishRecognizer(){
        if(isRecognizing) {
            Logger2.info("finish microsoft short recognizer")
            isRecognizing = false
            mClient?.finishAudio()
        }

    }

    /**
     * Same as finishRecognizer but ends the audio with phraseFinishAudio instead of finishAudio.
     */
    protected fun phraseFinishRecognizer(){
        if(isRecognizing) {
            Logger2.info("finish microsoft short recognizer")
            isRecognizing = false
            mClient?.phraseFinishAudio()
        }
    }

    /**
     * 关闭短语识别
     */
    protected fun phraseCloseAudio() {
        mClient?.phraseCloseAudio()
    }

    protected fun  flushAudio(){
        if (isRecognizing) {
            mClient?.flushAudio()
        }
    }

    private var mClient : RecognitionClient? = null

    /**
     * Replaces any previous client without finishing it, so callers stop the old session first.
     */
    protected fun startRecognizer(recognitionMode : i, events : ISpeechRecognitionServerEvents){
        mClient = RecognitionFactory.createDataClient(context.applicationContext, recognitionMode, this.language.recognition.language,
                ConfigUtils.getKey(context, 2)?.recognizer?.key ?: ApiKeys.getMicrosoftSpeechKey(),
                     events = events)
        writeFormat()
        Logger2.info("start microsoft short recognizer : ${this.language.recognition.language}")
    }

     abstract fun startRecognizer()

    abstract fun stopRecognizer()

    /*push normal audio*/
    abstract fun pushAudio(audio : ByteArray)

    /*receive recognition result*/
    abstract fun onResult(result: RecognitionResult)

    abstract fun onError(code: Int)

    abstract fun onVolume(volume : Int)

    private fun pushNullAudio(){
        val nullAudio = ByteArray(3200)
        for(index in 0..10){
            pushAudio(nullAudio)
        }
    }

    /**
     * Volume is measured on every chunk just before it is pushed, so onVolume fires once per
     * written chunk.
     */
    private fun measureVolume(audio: ByteArray){
        onVolume(Utils.volumeMeasure(audio))
    }
}
