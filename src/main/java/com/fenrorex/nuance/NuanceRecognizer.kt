/*
 * Adapts a speechkit Session to IRecognition, running dictation as a series of transactions.
 * startRecognition with mode 1, or writeShortAudio with type 1, opens a transaction, and the
 * listener relays recording start and end, recognized text and errors to the IRecognitionCallback.
 * While the recognizing flag stays true, each successful transaction at once opens the next one.
 * After stopRecognition clears the flag, the next success sends an empty result and onFinished. A
 * timer reports the transaction's audio level every 500 ms while recording is under way.
 */
package com.fenrorex.nuance

import android.content.Context
import com.fenrorex.logger.Logger2
import com.fenrorex.universal.entity.language.Language
import com.fenrorex.universal.speech.IRecognition
import com.fenrorex.universal.speech.IRecognitionCallback
import com.fenrorex.universal.speech.RecognitionResult
import com.ixnotec.speechkit.DetectionType
import com.ixnotec.speechkit.Interpretation
import com.ixnotec.speechkit.Recognition
import com.ixnotec.speechkit.RecognitionType
import com.ixnotec.speechkit.ResultDeliveryType
import com.ixnotec.speechkit.Session
import com.ixnotec.speechkit.Transaction
import com.ixnotec.speechkit.TransactionException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class NuanceRecognizer(context: Context) : IRecognition {

    /**
     * Created once in init; every transaction is opened on it, and if it is null, no transaction
     * starts.
     */
    private var speechKit: Session?
    private var recognizer: Transaction? = null
    /**
     * Must be set before any result arrives, because onRecognition and onSuccess dereference it
     * with !!.
     */
    private var language: Language? = null
    private var volumeTimer: Timer? = null
    /**
     * Read in onSuccess to decide between restarting and finishing.
     */
    private val recognizing: AtomicBoolean = AtomicBoolean(false)
    /**
     * Stays -1 until startRecognition. Each RecognitionResult receives recognitionMode == 1.
     */
    private var recognitionMode: Int = -1
    private var callback: IRecognitionCallback? = null
    /**
     * Set only by writeShortAudio type 1; otherwise it stays 0 in every result.
     */
    private var sampleRate: Int = 0
    private var audioSource: Int = 0

    private val listener = object : Transaction.Listener() {
        override fun onServiceResponse(transaction: Transaction, json: JSONObject) {
            super.onServiceResponse(transaction, json)
            Logger2.info("onServiceResponse $json")
        }

        override fun onInterpretation(transaction: Transaction, interpretation: Interpretation) {
            super.onInterpretation(transaction, interpretation)
            Logger2.info("onInterpretation $interpretation")
        }

        override fun onError(transaction: Transaction, suggestion: String?, error: TransactionException?) {
            super.onError(transaction, suggestion, error)
            Logger2.warn("onError: ${error?.code} $suggestion, ${error?.message}")
            // A missing exception is reported as code -1.
            callback?.onError(error?.code ?: -1)
        }

        override fun onRecognition(transaction: Transaction, recognition: Recognition?) {
            super.onRecognition(transaction, recognition)
            Logger2.info("onRecognition : ${recognition?.text}")
            // Missing text becomes an empty string. The last argument is false here, while the
            // closing result in onSuccess passes true.
            callback?.let { cb ->
                cb.onResult(RecognitionResult(language!!, recognition?.text ?: "", sampleRate, recognitionMode == 1, false))
            }
        }

        // Volume polling starts here and stops in onFinishedRecording. This keeps onVolume calls to
        // the recording period.
        override fun onStartedRecording(transaction: Transaction) {
            super.onStartedRecording(transaction)
            startVolumeTimer();
            callback?.onBeginSpeech()
            Logger2.info("onInterpretation $transaction")
        }

        override fun onFinishedRecording(transaction: Transaction) {
            super.onFinishedRecording(transaction)
            stopVolumeTimer()
            callback?.onEndSpeech()
            Logger2.info("onFinishRecording : $transaction")
        }

        override fun onSuccess(transaction: Transaction, suggestion: String?) {
            super.onSuccess(transaction, suggestion)
            Logger2.info("**** recognition success ****")
            when (recognizing.get()) {
                // Opens a new transaction, which replaces recognizer.
                true -> startRecognizer()
                else -> {
                    // Reached after stopRecognition, or for a transaction opened by
                    // writeShortAudio without startRecognition, since the flag starts false.
                    callback?.let { cb ->
                        cb.onResult(RecognitionResult(language!!, "", sampleRate, recognitionMode == 1, true))
                    }
                    callback?.onFinished()
                }
            }
        }
    }

    init {
        speechKit = Session.Factory.session(context, NuanceConfig.getServerUri(), NuanceConfig.getAppKey())
    }

    override fun audioSourceBy(source: Int): IRecognition {
        this.audioSource = source
        return this
    }

    override fun callback(callback: IRecognitionCallback): IRecognition {
        this.callback = callback
        return this
    }

    /**
     * Stops volume polling and clears the flag so that no further transaction is opened.
     */
    override fun destroy() {
        stopVolumeTimer()
        stopRecognition()
    }

    override fun getRecognitionMode(): Int {
        return recognitionMode
    }

    override fun isRecognition(): Boolean {
        return recognizing.get()
    }

    override fun languageSwitcher(language: Language): IRecognition {
        this.language = language
        return this
    }

    /**
     * Only mode 1 opens a transaction here. Other modes just set the flag and wait for
     * writeShortAudio type 1.
     */
    override fun startRecognition(mode: Int, language: Language) {
        this.recognitionMode = mode
        recognizing.set(true)
        this.language = language
        when (recognitionMode) {
            1 -> startRecognizer()
        }

        Logger2.info("start recognition")
    }

    /**
     * The flag is cleared before recording stops, so the success that follows finishes instead of
     * opening another transaction.
     */
    override fun stopRecognition() {
        recognizing.set(false)
        recognizer?.stopRecording()
        Logger2.info("stop recognition")
    }

    override fun writeFileAudio(type: Int, audioFile: String) {

    }

    /**
     * The audio bytes are ignored. Type 1 records the rate and opens a transaction, type 3 stops,
     * and any other type does nothing.
     */
    override fun writeShortAudio(type: Int, rate: Int, audio: ByteArray?) {
        when (type) {
            1 -> {
                sampleRate = rate
                startRecognizer()
            }
            3 -> {
                stopRecognition()
            }
        }
    }

    override fun writeStreamAudio(audio: ByteArray) {

    }

    /**
     * Configures dictation with long detection and final results only, using the current
     * language's recognition code.
     */
    private fun startRecognizer() {
        val build = Transaction.Options()
        build.setRecognitionType(RecognitionType.DICTATION)
        build.setDetection(DetectionType.Long)
        build.setLanguage(com.ixnotec.speechkit.Language(language?.recognition?.language))
        build.setResultDeliveryType(ResultDeliveryType.FINAL)
        recognizer = speechKit?.recognize(build, listener)
    }

    private fun startVolumeTimer() {
        // Cancels any earlier timer so that repeated recording starts leave only one poller.
        stopVolumeTimer()

        volumeTimer = Timer()
        // The first tick runs immediately, then one every 500 ms.
        volumeTimer?.schedule(object : TimerTask() {
            override fun run() {
                // A positive level is halved and truncated; for example 7.5 becomes 3.75 and is
                // reported as 3. No transaction reads as 0.
                var volume = recognizer?.audioLevel ?: 0f
                if (volume > 0) {
                    volume /= 2;
                }
                callback?.onVolume(volume.toInt())
            }
        }, 0, 500)
    }

    private fun stopVolumeTimer() {
        // Nulling the field lets stop and start be called repeatedly without error.
        volumeTimer?.cancel()
        volumeTimer = null
    }
}
