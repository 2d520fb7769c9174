/*
 * Static access point for service credentials and an audio level helper; each getter simply
 * returns the string from the matching native method in KeyJNI.
 */
package com.fenrorex.device;

import com.fenrorex.device.jni.KeyJNI;

public class ApiKeys {
    public static String getIflytekAppid() {
        return KeyJNI.getIflytekAppid();
    }

    public static String getBaiduTranslateId() {
        return KeyJNI.getBaiduTranslateId();
    }

    public static String getBaiduTranslateKey() {
        return KeyJNI.getBaiduTranslateKey();
    }

    public static String getMicrosoftSpeechKey() {
        return KeyJNI.getMicrosoftSpeechKey();
    }

    public static String getGoogleTranslateKey() {
        return KeyJNI.getGoogleTranslateKey();
    }

    public static String getYdTranslateAppKey() {
        return KeyJNI.getYDTranslateAppKey();
    }

    public static String getYdTranslateAppSecret() {
        return KeyJNI.getYDTranslateAppSecret();
    }

    public static String getMicrosoftTranslateKey() {
        return KeyJNI.getMicrosoftTranslateKey();
    }


    /**
     * 获取音频 分贝数db
     * @param buffer 音频 buffer
     * @return dB，分贝数
     */
    public static int getVolumeDb(short[] buffer){
        // A null or empty buffer returns 0 without calling native code; otherwise the whole buffer
        // length is passed on as the sample count.
        int x = (buffer == null) ? 0 : buffer.length;
        return (x > 0) ? KeyJNI.getVolumeDB(buffer, x) : 0;
    }
}
