package com.fenrorex.device.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native libKeyJNI under Robolectric: the volume is computed from the
 * pcm; the keys hidden in the native library are not there, so every key is empty.
 */
@Implements(KeyJNI.class)
public class ShadowKeyJNI {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /** volume of 16-bit pcm in dB: 10 * log10 of the mean square, 0 for silence */
    @Implementation
    protected static int getVolumeDB(short[] rawData, int dataLen) {
        int length = Math.min(dataLen, rawData == null ? 0 : rawData.length);
        if (length <= 0) return 0;
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += (double) rawData[i] * rawData[i];
        }
        double mean = sum / length;
        return mean < 1 ? 0 : (int) Math.round(10 * Math.log10(mean));
    }

    @Implementation
    protected static String getBaiduTranslateId() {
        return "";
    }

    @Implementation
    protected static String getBaiduTranslateKey() {
        return "";
    }

    @Implementation
    protected static String getGoogleTranslateKey() {
        return "";
    }

    @Implementation
    protected static String getMicrosoftTranslateKey() {
        return "";
    }

    @Implementation
    protected static String getMicrosoftSpeechKey() {
        return "";
    }

    @Implementation
    protected static String getYDTranslateAppKey() {
        return "";
    }

    @Implementation
    protected static String getYDTranslateAppSecret() {
        return "";
    }

    @Implementation
    protected static String getIflytekAppid() {
        return "";
    }
}
