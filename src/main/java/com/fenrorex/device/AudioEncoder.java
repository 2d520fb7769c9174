/*
 * Encodes PCM chunks to MP3 off the caller's thread. enqueue hands each chunk to a
 * BackgroundQueue, whose worker runs it through a LameEncoder and passes the result to the
 * listener. The ready flag tells whether every queued chunk has been encoded, and release stops
 * the worker.
 */
package com.fenrorex.device;

/**
 *  音频编码类
 */

public class AudioEncoder {
    private volatile boolean ready;
    private LameEncoder encoder;
    private BackgroundQueue<byte[]> queue;
    private EncodeResultListener listener;

    public AudioEncoder(int pcmSamplerate, int pcmChannel, int mp3Bitrate, EncodeResultListener listener) {
        encoder = new LameEncoder(pcmSamplerate, pcmChannel, mp3Bitrate);
        this.listener = listener;

        ready = true;
        queue = new BackgroundQueue<byte[]>() {
            @Override
            public void process(byte[] data) {
                if (encoder != null && encoder.isInitialized()) {
                    byte[] output = encoder.encodeBytes(data);
                    if (AudioEncoder.this.listener != null) {
                        // The callback runs on the worker thread, and output may be null when the
                        // chunk holds fewer than two bytes.
                        AudioEncoder.this.listener.onEncodeResult(output);
                    }
                    synchronized (AudioEncoder.this) {
                        ready = (queue == null || queue.size() <= 0);
                    }
                }
            }
        };
    }

    public synchronized void enqueue(byte[] pcmData) {
        if(queue != null) {
            // Cleared before queueing so isReady stays false until the worker finds the queue
            // empty after a chunk.
            ready = false;
            queue.enqueue(pcmData);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Ends the worker thread once the recording is done.
     */
    public synchronized void release() {
        if(queue != null) {
            queue.shutdown();
        }
    }

    public interface EncodeResultListener {
        public void onEncodeResult(byte[] mp3Data);
    }
}
