package com.fenrorex.device.jni;

/**
 * The device's native LAME mp3 encoder (libLameJNI).
 */
public class LameJNI {

    static {
        System.loadLibrary("LameJNI");
    }

    /** sets up an encoder for 16-bit pcm of this rate and channel count, at bitrate kbps */
    public native void init(int pcmSampleRate, int pcmChannelCount, int mp3Bitrate);

    /** encodes length samples; returns the mp3 bytes ready so far */
    public native byte[] encode(short[] samples, int length);
}
