/*
 * Adapts a speech recognizer to IRecognition and keeps one active recognizer out of four kinds:
 * microphone, whole buffer, short recording and stream. Each start method calls stopAll first, so
 * starting one kind ends the others. It then builds an anonymous recognizer that forwards errors,
 * results and volume to the callback when one is set. startRecognition records the mode and
 * language; mode 0 takes audio through writeShortAudio, or opens the microphone when the source is
 * DEFAULT, and mode 1 starts a stream recognizer fed by writeStreamAudio. stopRecognition and
 * destroy clear the recognizing flag and stop every recognizer.
 */
package com.fenrorex.microsoft.recognizer;

import android.content.Context;
import android.media.MediaRecorder;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.speech.IRecognition;
import com.fenrorex.universal.speech.IRecognitionCallback;
import com.fenrorex.universal.speech.RecognitionResult;
import com.fenrorex.universal.utils.FileUtils;

/**
 * @desction 微软语音识别 java 版本代理类
 */
public class MicrosoftRecognitionJava implements IRecognition {

    /**
     * May stay null; every forward checks it before calling.
     */
    private IRecognitionCallback callback = null;
    // 识别模式
    private int recognitionMode = -1;
    /**
     * writeShortAudio ignores audio unless this is true and the mode is 0.
     */
    private boolean recognizing = false;
    private Language language = null;

    private ShortRecognizer shortRecognizer = null;
    private FileRecognizer fileRecognizer = null;
    private StreamRecognizer streamRecognizer = null;
    private MicRecognizer micRecognizer = null;

    /**
     * Defaults to MIC; mode 0 opens the microphone only when this is DEFAULT.
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private Context context;


    public MicrosoftRecognitionJava(Context context) {
        this.context = context;
    }

    @Override
    public IRecognition callback(IRecognitionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void destroy() {
        stopRecognition();
    }

    @Override
    public IRecognition audioSourceBy(int audioSource) {
        this.audioSource = audioSource;
        return this;
    }

    @Override
    public int getRecognitionMode() {
        return recognitionMode;
    }

    @Override
    public boolean isRecognition() {
        return recognizing;
    }

    @Override
    public IRecognition languageSwitcher(Language language) {
        // Only stored; it takes effect when the next recognizer is built, since each one receives
        // the language in its constructor.
        this.language = language;
        return this;
    }

    @Override
    public void startRecognition(int mode, Language language) {
        recognizing = true;
        recognitionMode = mode;
        this.language = language;
        // Modes other than 0 and 1 record state but start nothing.
        switch (recognitionMode) {
            case 0:
                // With any other source, mode 0 starts nothing here and waits for audio through
                // writeShortAudio.
                if (audioSource == MediaRecorder.AudioSource.DEFAULT) {
                    startMic(audioSource);
                }
                break;
            case 1:
                startStream();
                break;
        }
    }

    @Override
    public void stopRecognition() {
        recognizing = false;
        stopAll();
    }

    @Override
    public void writeFileAudio(int sampleRateInHz, String filePath) {
        // The whole file is read into memory and recognized in one push; a null or empty array
        // starts nothing.
        byte[] audio = FileUtils.fileToBytes(filePath);
        if (audio != null && audio.length > 0)
            startFile(sampleRateInHz, audio);
    }

    @Override
    public void writeShortAudio(int audioStatus, int sampleRateInHz, byte[] audio) {
        if (recognizing && recognitionMode == 0) {
            // Status 0 recognizes one complete buffer, 1 begins speech and starts a short
            // recognizer, 2 pushes a chunk, and 3 pushes the last chunk, ends speech and stops;
            // other values are ignored.
            switch (audioStatus) {
                case 0:
                    if (audio != null && audio.length > 0)
                        startFile(sampleRateInHz, audio);
                    break;
                case 1:
                    if (callback != null) {
                        callback.onBeginSpeech();
                    }
                    // startShort calls stopAll, so a status 1 that arrives mid-utterance discards
                    // the current short recognizer and starts over.
                    startShort(sampleRateInHz);
                    break;
                case 2:
                    // Chunks sent before status 1 are dropped, because pushShort needs a live
                    // short recognizer.
                    if (audio != null && audio.length > 0) pushShort(audio);
                    break;
                case 3:
                    if (audio != null && audio.length > 0) pushShort(audio);
                    Logger2.log("stt, stop short recognizer");
                    if (callback != null) {
                        callback.onEndSpeech();
                    }
                    stopShort();
                    break;
            }
        }
    }

    @Override
    public void writeStreamAudio(byte[] audio) {
        // Not gated by recognizing; audio is dropped only when no stream recognizer exists.
        pushStream(audio);
    }

    /**
     * Stops all four kinds, so at most one recognizer runs after any start method.
     */
    private void stopAll() {
        stopShort();
        stopFile();
        stopStream();
        stopMic();
    }

    /****************************************麦克风方式******************************************/

    private void stopMic() {
        // The reference stays set after stopping, unlike the other stop methods, which set theirs
        // to null.
        if (micRecognizer != null) {
            micRecognizer.stopRecognizer();
        }
    }

    private void startMic(int audioSource) {
        stopAll();
        micRecognizer = new MicRecognizer(context, audioSource, language) {
            @Override
            public void onError(int result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onResult(RecognitionResult recognitionResult) {
                if (callback != null) {
                    callback.onResult(recognitionResult);
                }
            }
        };
        micRecognizer.startRecognizer();
    }

    /*****************************************录音文件方式****************************************/

    private void startFile(int sampleRateInHz, byte[] audioData) {
        stopAll();
        fileRecognizer = new FileRecognizer(context, language, sampleRateInHz) {
            @Override
            public void onError(int result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onResult(RecognitionResult recognitionResult) {
                if (callback != null) {
                    callback.onResult(recognitionResult);
                }
            }

            @Override
            public void onVolume(int volume) {
                if (callback != null) {
                    callback.onVolume(volume);
                }
            }
        };
        fileRecognizer.startRecognizer();
        // The recognizer is started before it receives the whole buffer in a single push.
        fileRecognizer.pushAudio(audioData);
    }

    private void stopFile() {
        if (fileRecognizer != null) {
            fileRecognizer.stopRecognizer();
            fileRecognizer = null;
        }
    }

    /*****************************************短录音方式******************************************/
    private void startShort(int sampleRateInHz) {
        stopAll();
        shortRecognizer = new ShortRecognizer(context, language, sampleRateInHz) {
            @Override
            public void onError(int result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onResult(RecognitionResult recognitionResult) {
                if (callback != null) {
                    callback.onResult(recognitionResult);
                }
            }

            @Override
            public void onVolume(int volume) {
                if (callback != null) {
                    callback.onVolume(volume);
                }
            }
        };
        // Audio arrives later through pushShort, until status 3 calls stopShort.
        shortRecognizer.startRecognizer();
    }

    private void pushShort(byte[] audioData) {
        if (shortRecognizer != null) {
            shortRecognizer.pushAudio(audioData);
        }
    }

    private void stopShort() {
        if (shortRecognizer != null) {
            shortRecognizer.stopRecognizer();
            // Clearing the reference turns later pushShort calls into no-ops until the next status
            // 1.
            shortRecognizer = null;
        }
    }

    /*******************************************流方式********************************************/

    private void startStream() {
        stopAll();
        streamRecognizer = new StreamRecognizer(context, language) {

            @Override
            public void onError(int result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onResult(RecognitionResult recognitionResult) {
                if (callback != null) {
                    callback.onResult(recognitionResult);
                }
            }

            @Override
            public void onVolume(int volume) {
                if (callback != null) {
                    callback.onVolume(volume);
                }
            }
        };
        // Audio arrives later through writeStreamAudio.
        streamRecognizer.startRecognizer();
    }

    private void pushStream(byte[] audioData) {
        if (streamRecognizer != null) {
            streamRecognizer.pushAudio(audioData);
        }
    }

    private void stopStream() {
        if (streamRecognizer != null) {
            streamRecognizer.stopRecognizer();
            // After this, writeStreamAudio drops audio until mode 1 starts a stream again.
            streamRecognizer = null;
        }
    }
}
