/*
 * Turns raw 16-bit PCM bytes into MP3 data through the native LAME wrapper. encodeBytes converts
 * the bytes to samples, and encodeShorts passes them to the encoder set up in the constructor.
 */
package com.fenrorex.device;

import com.fenrorex.device.jni.LameJNI;

import java.nio.ByteOrder;

public class LameEncoder {
    private LameJNI lame;
    private boolean initialized;

    public LameEncoder(int pcmSampleRate, int pcmChannelCount, int mp3Bitrate) {
        lame = new LameJNI();
        lame.init(pcmSampleRate, pcmChannelCount, mp3Bitrate);
        initialized = true;
    }

    public byte[] encodeBytes(byte[] buffer) {
        short[] sample = toShortArray(buffer);
        return encodeShorts(sample);
    }

    public byte[] encodeShorts(short[] sample) {
        if(sample != null && sample.length > 0 && lame != null) {
            // Null or empty input yields null without calling native code.
            return lame.encode(sample, sample.length);
        } else {
            return null;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    private static final boolean bigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public static final short[] toShortArray(byte[] bytes) {
        return bytesToShortArray(bytes);
    }

    public static final short[] bytesToShortArray(byte[] bytes) {
        int quantity = bytes == null ? 0 : bytes.length;
        if (quantity > 1) {
            // An odd trailing byte is dropped: 5 bytes become 4, giving 2 samples.
            if (quantity % 2 != 0) {
                quantity--;
            }
            short[] sample = new short[quantity / 2];
            int j = 0;
            for (int i = 0; i < quantity; i+= 2) {
                short one = (short) (bytes[i] & 255);
                short two = (short) (bytes[i + 1] & 255);
                // Bytes are paired little-endian whatever the platform's order: {0x34, 0x12} gives
                // 0x1234.
                short value = (short) (one | two << 8);
                sample[j] =  (short) (value & 65535);
                j++;
            }
            return sample;
        }
        // Fewer than two bytes cannot form a sample, so null is returned.
        return null;
    }
}
