package com.fenrorex.universal.speech;

/**
 * A speech synthesis engine, registered in {@link Synthesis} under its provider id.
 */
public interface ISynthesis {

    ISynthesis callback(ISynthesisCallback callback);

    ISynthesis ttsAudioCallback(ITTSAudioCallback callback);

    ISynthesis autoPlay(boolean autoPlay);

    ISynthesis autoCleanPlay(boolean autoClean);

    /** drops what is queued or playing, then synthesizes */
    boolean startSynthesis(SynthesisData data);

    /** queues behind what is playing */
    boolean putSynthesis(SynthesisData data);

    void stopSynthesis();

    void destroy();
}
