package educate.fenrorex.common.util;

/**
 * What a speech synthesis result holds, by the audio type the synthesis model reports with it:
 * 1 an audio file (mp3), 2 raw PCM data still to be wrapped.
 */
public class SynthesisFlag {

    public static boolean isAudioFile(int flag) {
        return flag == 1;
    }

    public static boolean isPcmData(int flag) {
        return flag == 2;
    }
}
