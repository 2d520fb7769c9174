package com.fenrorex.device;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Recorded pcm is encoded to mp3 on the encoder's own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderTest {

    @Test
    public void pcmChunksComeOutAsMp3Frames() throws Exception {
        final ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        final CountDownLatch chunks = new CountDownLatch(10);
        AudioEncoder encoder = new AudioEncoder(16000, 1, 32, new AudioEncoder.EncodeResultListener() {
            @Override
            public void onEncodeResult(byte[] mp3Data) {
                synchronized (mp3) {
                    if (mp3Data != null) mp3.write(mp3Data, 0, mp3Data.length);
                }
                chunks.countDown();
            }
        });
        for (int n = 0; n < 10; n++) {
            byte[] pcm = new byte[3200];
            for (int i = 0; i < pcm.length / 2; i++) {
                short v = (short) (6000 * Math.sin(2 * Math.PI * 440 * (n * 1600 + i) / 16000.0));
                pcm[2 * i] = (byte) v;
                pcm[2 * i + 1] = (byte) (v >> 8);
            }
            encoder.enqueue(pcm);
        }

        assertTrue(chunks.await(10, TimeUnit.SECONDS));
        byte[] out;
        synchronized (mp3) {
            out = mp3.toByteArray();
        }
        assertTrue(out.length > 100);
        // an mpeg audio frame starts with 11 set sync bits
        assertTrue((out[0] & 0xFF) == 0xFF && (out[1] & 0xE0) == 0xE0);
    }
}
