package educate.fenrorex.common.util;

/**
 * The kind of audio a synthesis reply carries (SynthesisReply.audioType): 1 an audio file (mp3),
 * 2 raw PCM data that still needs a WAV header.
 */
public class SynthesisFlag {

    public static final int AUDIO_FILE = 1;
    public static final int PCM_DATA = 2;

    public static boolean isAudioFile(int flag) {
        return flag == AUDIO_FILE;
    }

    public static boolean isPcmData(int flag) {
        return flag == PCM_DATA;
    }
}
