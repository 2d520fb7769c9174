/*
 * Encodes 16-bit PCM to MP3 with jump3r in place of the device's native LAME. init must run first,
 * because it creates the encoder that encode then uses on each call. encode turns the samples into
 * little-endian bytes, passes them to the encoder one buffer at a time and joins the MP3 output of
 * every buffer.
 */
package com.fenrorex.device.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Stand-in for the device's native LAME (libLameJNI) under Robolectric: the encoding is done by
 * jump3r, a Java port of LAME.
 */
@Implements(LameJNI.class)
public class ShadowLameJNI {

    private LameEncoder encoder;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected void init(int pcmSampleRate, int pcmChannelCount, int mp3Bitrate) {
        // The format is signed and little-endian, which matches the byte order that encode writes.
        AudioFormat format = new AudioFormat(pcmSampleRate, 16, pcmChannelCount, true, false);
        encoder = new LameEncoder(format, mp3Bitrate, pcmChannelCount == 1
                ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
    }

    @Implementation
    protected byte[] encode(short[] samples, int length) {
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            // A sample of 0x1234 is written as the bytes 0x34 and then 0x12.
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        for (int offset = 0; offset < pcm.length; offset += chunk) {
            // The last piece is shorter: with a chunk of 4096 and 10000 bytes, the encoder is
            // given 4096, 4096 and then 1808 bytes.
            int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), mp3);
            // Only positive byte counts from the encoder are copied to the output.
            if (n > 0) out.write(mp3, 0, n);
        }
        return out.toByteArray();
    }
}
