/*
 * Streams audio for one recognition session on the shared recognition thread pool. pushAudioFormat
 * calls d() once per stream and queues startAudioStream, which opens the stream and sets
 * audioReady. pushAudio copies each buffer and queues a PushAudioRunnable while audioReady is
 * true. finishAudio queues closeAudioStream, which clears audioReady and streamStarted. Whether
 * format, audio and finish run in order depends on the order in which that executor runs its
 * tasks. Write and close failures reach the listener stored in b with code -1.
 */
package com.fenrorex.microsoft.recognizer.java;

import android.os.SystemClock;

import com.fenrorex.logger.Logger2;
import com.fenrorex.universal.thread.ExecutorManager;
import com.microsoft.bing.speech.AudioStream;
import com.microsoft.bing.speech.Conversation;
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.a;
import com.microsoft.cognitiveservices.speechrecognition.h;
import com.microsoft.cognitiveservices.speechrecognition.i;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

// 用于向平台发送和接收消息
class RecognitionClient extends Conversation {

    private AudioStream audioStream = null;
    private boolean streamStarted = false;
    private long lastWriteTime = 0;
    private h audioFormat = null;
    private long lastWriteSize = 0;
    private boolean isFinalized = false;
    private int defaultSampleRate = 48000;

    /**
     * Atomic because startAudioStream sets it on the executor thread while pushAudio reads it on
     * the caller's thread; while it is false, incoming audio is dropped.
     */
    private AtomicBoolean audioReady = new AtomicBoolean(false);

    // 创建连接
    public RecognitionClient(a args, i recognitionMode, ISpeechRecognitionServerEvents listener) {
        e_3 = false;
        b = listener;
        d = recognitionMode;
        a(args, true, true);
    }

    /**
     * 传出音频的格式
     */
    public void pushAudioFormat(h format) {
        audioReady.set(false);
        // Contract.requires ends the process when format.a is 100 or less.
        Contract.requires(format.a > 100);
        // streamStarted keeps d() from running again until closeAudioStream resets the flag.
        if (!streamStarted) {
            streamStarted = true;
            d();
        }
        startAudioStream(format);
    }

    /**
     * 传输音频数据
     *
     * @param buffer      音频数据
     * @param bufferBytes 数据长度，实际为buffer的长度
     */
    public void pushAudio(byte[] buffer, int bufferBytes) {
        if (audioReady.get()) {
            if (!streamStarted) {
                d();
                streamStarted = true;
            }
            getRecognitionExecutor().execute(new PushAudioRunnable(buffer));
        }
    }

    /**
     * 停止发送音频
     */
    void finishAudio() {
        Logger2.info("microsoft finish audio");
        getRecognitionExecutor().execute(new Runnable() {
            @Override
            public void run() {
                closeAudioStream();
            }
        });
    }

    /**
     * isFinalized makes super.finalize run at most once, and it makes queued start and push tasks
     * return early.
     */
    @Override
    public void finalize() throws Throwable {
        Logger2.info("microsoft finalize");
        audioReady.set(false);
        try {
            if (!isFinalized) {
                isFinalized = true;
                super.finalize();
            }
        } catch (Exception e) {
            Logger2.exception(e, "microsot finalize exception");
        }
    }

    /**
     * 初始化录音流
     *
     * @param format 录音格式
     */
    private void startAudioStream(final h format) {
        ThreadPoolExecutor executor = getRecognitionExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isFinalized) {
                    return;
                }

                // Any format.g other than 8000 or 16000, or a format.d other than 1, exits the
                // process through Contract.
                Contract.requires(format.g == 8000 || format.g == 16000);
                Contract.requires(format.d == 1);

                audioFormat = format;
                audioStream = b();
                audioStream.a(audioFormat.e.getValue(), audioFormat.a, audioFormat.b_4, audioFormat.c_3, audioFormat.d, audioFormat.g, audioFormat.f);

                audioReady.set(true);
            }
        });
    }

    /**
     * 结束识别并关闭录音流
     */
    private void closeAudioStream() {
        try {
            audioReady.set(false);
            streamStarted = false;

            Logger2.info("microsoft, finish stream");
            audioStream.flush();
            audioStream.close();
            audioStream = null;
        } catch (Exception e) {
            Logger2.exception(e, "microsoft finish audio exception");
            b.onError(-1, e.toString());
        } finally {
            // lastWriteSize is reset even when closing fails, so the first write of the next
            // stream is not delayed.
            lastWriteSize = 0;
        }
    }

    /**
     * 发送音频的子线程
     */
    private class PushAudioRunnable implements Runnable {
        private byte[] audioData;

        public PushAudioRunnable(byte[] data) {
            audioData = data;
            // The data is copied because the caller may reuse its buffer before the queued task
            // runs; a null or empty buffer is kept as is, and the task then does nothing.
            int size = data == null ? 0 : data.length;
            if (size > 0) {
                audioData = new byte[size];
                System.arraycopy(data, 0, audioData, 0, size);
            }
        }

        @Override
        public void run() {
            int size = audioData == null ? 0 : audioData.length;

            if (isFinalized || !audioReady.get() || size <= 0) {
                return;
            }
            if (audioStream == null) {
                audioStream = b();
            }

            try {
                // Paces writes: should = 1000 * lastWriteSize / sampleRate ms, with sampleRate
                // from audioFormat.a or 48000 when no format is set. Example: 3200 with 16000
                // gives 200 ms; if 150 ms have passed since the last write, the task sleeps 50 ms,
                // while a gap of 16 ms or less causes no sleep.
                if (lastWriteSize > 0) {
                    long current = SystemClock.uptimeMillis();
                    long interval = current - lastWriteTime;
                    long sampleRate = audioFormat == null ? (long) defaultSampleRate : audioFormat.a;
                    long should = 1000L * lastWriteSize / sampleRate;
                    if (should - interval > 16) {
                        sleep(should - interval);
                    }
                }
                lastWriteTime = SystemClock.uptimeMillis();
                audioStream.write(audioData, 0, size);

                lastWriteSize = size;
            } catch (Exception e) {
                Logger2.exception(e, "microsoft send audio exception");
                b.onError(-1, e.toString());
            }
        }
    }

    private void sleep(long millis) {
        try {
            // An interruption is swallowed, so the write then proceeds early.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    private ThreadPoolExecutor getRecognitionExecutor() {
        return ExecutorManager.Companion.build().getRecognitionThread();
    }

}
