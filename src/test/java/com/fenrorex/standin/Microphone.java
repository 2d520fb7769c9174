package com.fenrorex.standin;

import org.robolectric.shadows.ShadowAudioRecord;

/** Feeds a recorded clip to every AudioRecord, as a microphone would, then silence. */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private final byte[] clip;
    private volatile int position;

    private Microphone(byte[] clip) {
        this.clip = clip;
    }

    public static Microphone plug(byte[] clip) {
        Microphone mic = new Microphone(clip);
        ShadowAudioRecord.setSourceProvider(record -> mic);
        return mic;
    }

    /** starts the clip again from its first sample */
    public synchronized void replay() {
        position = 0;
    }

    public boolean clipPlayed() {
        return position >= clip.length + 16000;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        // 3200 bytes (100 ms) at most every 10 ms
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            return 0;
        }
        int n = Math.min(size, 3200) & ~1;
        // one step with replay(), so a read in progress does not undo it
        synchronized (this) {
            for (int i = 0; i < n; i++) {
                int p = position + i;
                data[offset + i] = p < clip.length ? clip[p] : 0;
            }
            position += n;
        }
        return n;
    }
}
