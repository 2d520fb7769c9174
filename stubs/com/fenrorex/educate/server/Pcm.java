package com.fenrorex.educate.server;

/** Part of the engines' server stand-in ({@link EngineServer}): measures 16-bit little-endian PCM for its answers. */
public final class Pcm {
    private Pcm() {
    }

    /** share (0..100) of 20 ms frames whose RMS is above the silence floor */
    public static int voicedPercent(byte[] pcm) {
        int frame = 640, frames = 0, voiced = 0;
        for (int off = 0; off + frame <= pcm.length; off += frame) {
            frames++;
            if (rms(pcm, off, frame) > 500) voiced++;
        }
        return frames == 0 ? 0 : voiced * 100 / frames;
    }

    public static double rms(byte[] pcm, int off, int len) {
        long sum = 0;
        int n = 0;
        for (int i = off; i + 1 < off + len; i += 2, n++) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) s * s;
        }
        return n == 0 ? 0 : Math.sqrt((double) sum / n);
    }
}
