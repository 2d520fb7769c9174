// Stand-in for Nuance's Dragon toolkit (com.nuance.dragon.toolkit, renamed in the tree; not served
// by any registry): AudioType, an audio encoding at a sample rate. Only the two types SpeechKit
// names: what is sent (CODEC_TYPE) and what the recorder gives (RECORDER_TYPE), both 16 kHz.
package com.ixnotec.dragon.toolkit.audio;

public class AudioType {
    public static final AudioType CODEC_TYPE = new AudioType("speex", 16000);
    public static final AudioType RECORDER_TYPE = new AudioType("pcm", 16000);

    public final String encoding;
    public final int frequency;

    public AudioType(String encoding, int frequency) {
        this.encoding = encoding;
        this.frequency = frequency;
    }
}
