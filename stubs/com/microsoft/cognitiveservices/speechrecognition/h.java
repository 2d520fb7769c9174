// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name h): SpeechAudioFormat.
package com.microsoft.cognitiveservices.speechrecognition;

public class h {
    /** average bytes per second */
    public int a;
    /** bits per sample */
    public short b_4;
    /** block align */
    public short c_3;
    /** channel count */
    public short d;
    /** encoding */
    public AudioCompressionType e;
    /** format specific data */
    public byte[] f;
    /** samples per second */
    public int g;

    public enum AudioCompressionType {
        PCM(1);

        private final int value;

        AudioCompressionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** 16-bit mono PCM at the given rate */
    public static h a(int sampleRate) {
        h format = new h();
        format.e = AudioCompressionType.PCM;
        format.d = 1;
        format.g = sampleRate;
        format.b_4 = 16;
        format.c_3 = 2;
        format.a = sampleRate * 2;
        format.f = null;
        return format;
    }
}
