/*
 * Classifies audio files by the text after the last dot in their name; both checks share
 * getExtension and compare case-sensitively.
 */
package com.fenrorex.library.evaluation.engine;

import android.text.TextUtils;

/**
 * 根据文件扩展名判断音频格式
 */
public class AudioFileUtils {

    public static boolean isPcmOrWav(String audioFileName) {
        String suffix = getExtension(audioFileName);
        // Only lower-case "wav" or "pcm" passes, so "rec.WAV" returns false.
        return !(suffix == null||"".equals(suffix)) &&
                ("wav".equals(suffix) || "pcm".equals(suffix));
    }

    public static boolean isSupportedAudio(String audioFileName) {
        String suffix = getExtension(audioFileName);
        return "wav".equals(suffix) || "mp3".equals(suffix) ||
                "amr".equals(suffix) || "flv".equals(suffix) ||
                "ogg".equals(suffix) || "silk".equals(suffix) ||
                "opus".equals(suffix);
    }

    /**
     * Returns null for a null, empty or dot-less name; "a.b.wav" gives "wav", and "file." gives an
     * empty string.
     */
    public static String getExtension(String fileName) {
        String extension = null;
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = fileName.substring(dotIndex + 1);
            }
        }
        return extension;
    }

}
