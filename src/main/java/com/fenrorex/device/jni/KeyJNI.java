/*
 * Gives Java access to a native library named KeyJNI. It has one audio helper that computes a
 * decibel value from 16-bit samples, and several getters that return credential strings for the
 * translation and speech services the app calls. Every member is a static native method, so the
 * values come from native code and not from Java.
 */
package com.fenrorex.device.jni;

/**
 * Function: 获得的密钥
 */
public class KeyJNI {

    static {
        // This runs in the static initializer, so the library loads the first time the class is
        // used. If the library is missing, the failure surfaces there, before any native method
        // can run.
        System.loadLibrary("KeyJNI");
    }

    /**
     * 计算分贝值
     * @param rawData 音频数据
     * @param dataLen 有效数据长度
     */
    public static native int getVolumeDB(short[] rawData, int dataLen);

    /**
     * 百度翻译RequestId
     */
    public static native String getBaiduTranslateId();

    /**
     * 百度翻译RequestKey
     */
    public static native String getBaiduTranslateKey();

    /**
     * 谷歌翻译Key
     */
    public static native String getGoogleTranslateKey();

    /**
     * 微软翻译Key
     */
    public static native String getMicrosoftTranslateKey();

    /**
     * 微软语音识别Key
     */
    public static native String getMicrosoftSpeechKey();

    /**
     * 有道翻译sAppKey
     */
    public static native String getYDTranslateAppKey();

    /**
     * 有道翻译KEY
     */
    public static native String getYDTranslateAppSecret();

    /**
     * 科大讯飞语音appid
     */
    public static native String getIflytekAppid();
}
