/*
 * Shared audio constants: sample rates in hertz (16000 and 8000), format names with wav as the
 * default, and string code and status values.
 */
package com.youdao.sdk.net;

public class AudioConfig {

    public static int SAMPLE_RATE_HIGH = 16000;
    public static int SAMPLE_RATE_LOW = 8000;

    public static String FORMAT_AMR = "amr";
    public static String FORMAT_WAV = "wav";
    public static String FORMAT_PCM = "pcm";
    public static String DEFAULT_FORMAT = FORMAT_WAV;
    public static String FORMAT_MP3 = "mp3";

    public static String CODE_0 = "0";
    public static String CODE_1 = "1";
    public static String CODE_2 = "2";
    public static String CODE_3 = "3";
    public static String STATUS_0 = "0";
    public static String STATUS_1 = "1";

}
