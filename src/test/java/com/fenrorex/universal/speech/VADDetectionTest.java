/*
 * Feeds VADDetection synthetic sine frames and records every callback. Each test then checks the
 * state after each phase of loud, silent or near-silent audio, and the order of begin, end and
 * mute events. The helper frame builds every frame the same way, so the only thing that changes
 * its loudness is a single amplitude.
 */
package com.fenrorex.universal.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice activity over 100 ms frames of 16 kHz pcm: speech begins after five loud frames, ends
 * after the submit time of silence, and a long silence mutes.
 */
@RunWith(RobolectricTestRunner.class)
public class VADDetectionTest {

    private static byte[] frame(int amplitude) {
        // 3200 bytes hold 1600 16-bit samples, which is 100 ms at 16 kHz.
        byte[] pcm = new byte[3200];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A 440 Hz tone. Amplitude 8000 peaks near a quarter of the 16-bit range, 0 gives pure
            // silence, and 2 gives samples of magnitude at most 2.
            short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Samples are stored little-endian, low byte first: v = 300 (0x012C) is written as
            // 0x2C and then 0x01.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    @Test
    public void loudFramesBeginSpeechAndSilenceEndsThenMutesIt() {
        final List<String> events = new ArrayList<>();
        final List<Integer> volumes = new ArrayList<>();
        VADDetection vad = new VADDetection(2000, 500, new VADDetection.ICallback() {
            @Override public void onVolume(int volume) { volumes.add(volume); }

            @Override public void onBeginSpeak() { events.add("begin"); }

            @Override public void onEndSpeak() { events.add("end"); }

            @Override public void onMute() { events.add("mute"); }
        });

        // putAudio keeps returning true for each loud frame, and the state is SPEAKING only once
        // the fifth frame is in.
        for (int i = 0; i < 5; i++) assertTrue(vad.putAudio(frame(8000)));
        assertEquals(VADDetection.State.SPEAKING, vad.getState());
        // The volume reported for the very first loud frame already exceeds the no-speak
        // threshold, even though speech begins only after five frames.
        assertTrue(volumes.get(0) > vad.getNoSpeakDB());

        // Five silent frames, 500 ms, end speech while putAudio still returns true.
        for (int i = 0; i < 5; i++) assertTrue(vad.putAudio(frame(0)));
        assertEquals(VADDetection.State.ENDSPEAK, vad.getState());

        boolean sending = true;
        // Only the return of the last of 15 near-silent frames is kept. By then the detector has
        // muted, so putAudio returns false.
        for (int i = 0; i < 15; i++) sending = vad.putAudio(frame(2));
        assertFalse(sending);
        assertEquals(VADDetection.State.MUTE, vad.getState());
        // Exactly three events means no repeated begin or end.
        assertEquals(3, events.size());
        assertEquals("begin", events.get(0));
        assertEquals("end", events.get(1));
        assertEquals("mute", events.get(2));
    }

    /** Once speech has ended, one loud frame (a knock, a click) does not begin speech again. */
    @Test
    public void oneLoudFrameAfterSpeechEndedDoesNotBeginSpeech() {
        final List<String> events = new ArrayList<>();
        VADDetection vad = new VADDetection(2000, 500, new VADDetection.ICallback() {
            @Override public void onVolume(int volume) { }

            @Override public void onBeginSpeak() { events.add("begin"); }

            @Override public void onEndSpeak() { events.add("end"); }

            @Override public void onMute() { events.add("mute"); }
        });
        for (int i = 0; i < 5; i++) vad.putAudio(frame(8000));
        for (int i = 0; i < 5; i++) vad.putAudio(frame(0));
        vad.putAudio(frame(8000));
        assertEquals(VADDetection.State.ENDSPEAK, vad.getState());
        // Two events means no second begin and no mute after the single loud frame.
        assertEquals(2, events.size());
    }
}
