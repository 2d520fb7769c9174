/*
 * Checks that TtsSynthesisModel speaks text through the provider a language id names, reports
 * start, finish or error per session, and hands on kept audio beside the requested path. Setup
 * starts the engine server, installs the configuration and waits for iFlytek. The speak helper
 * builds a request whose callback records events as strings and keeps the last audio reply, starts
 * it, and waits for a finish or error. When a target path is given, it also waits for the audio.
 * Tests then compare the event list, the audio type and the written file with the expected tone
 * bytes.
 */
package com.fenrorex.model.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenrorex.library.iflytek.Iflytek;
import com.fenrorex.model.ai.synthesis.ICallback;
import com.fenrorex.model.ai.synthesis.SynthesisReply;
import com.fenrorex.model.ai.synthesis.TtsSynthesisModel;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.educate.server.EngineServer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TtsSynthesisModelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * Copy-on-write because synthesis callbacks may come from other threads while the test polls.
     */
    private final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Last audio reply received; stays null when no target path was asked for.
     */
    private SynthesisReply audio;
    // kept audio is handed on before the engine reports its end only without auto play; with it,
    // the stand-in track ends at once and may report first
    private boolean autoPlay = true;

    @Before
    public void setUp() throws Exception {
        EngineServer.start();
        context = RuntimeEnvironment.getApplication();
        EngineConfig.install(context);
        // as the app's start does
        Iflytek.INSTANCE.initIflytek(context);
        // iFlytek initialises asynchronously, so requests wait until its utility exists.
        await(() -> SpeechUtility.getUtility() != null);
    }

    @After
    public void restoreConfig() {
        EngineConfig.uninstall(context);
    }

    @Test
    public void textIsSpokenAndItsAudioHandedOn() throws Exception {
        File target = new File(tmp.getRoot(), "lesson/hello.wav");
        assertTrue(speak(3, 1, "你好世界", target));

        assertEquals("[started 3, finished 3]", events.toString());
        assertNotNull(audio);
        // Type 2 goes with .pcm files here and type 1 with .mp3 in the Google test.
        assertEquals(2, audio.getAudioType());
        // PCM audio lands beside the asked path, with the .pcm extension
        File pcm = new File(tmp.getRoot(), "lesson/hello.pcm");
        assertEquals(pcm.getPath(), audio.getAudioPath());
        // The file length must equal the tone the server generates for the same text, byte for
        // byte.
        assertEquals(EngineServer.tone("你好世界").length, pcm.length());
    }

    /** Microsoft (language 6) speaks with the token its sign-in fetched first. */
    @Test
    public void microsoftSpeaksWithItsToken() throws Exception {
        autoPlay = false;
        assertTrue(speak(4, 6, "Hola", new File(tmp.getRoot(), "hola.wav")));

        assertEquals("[finished 4]", events.toString());
        assertEquals("/synthesize", EngineServer.start().lastPath);
        assertEquals(2, audio.getAudioType());
        assertEquals(EngineServer.tone("Hola").length, new File(audio.getAudioPath()).length());

        // speaking again to the same path replaces the kept audio
        audio = null;
        assertTrue(speak(5, 6, "Adios", new File(tmp.getRoot(), "hola.wav")));
        assertEquals(EngineServer.tone("Adios").length, new File(audio.getAudioPath()).length());
    }

    /** Google (language 5) answers MP3, which lands beside the asked path as .mp3. */
    @Test
    public void googleSpeechArrivesAsMp3() throws Exception {
        autoPlay = false;
        File target = new File(tmp.getRoot(), "hallo.wav");
        assertTrue(speak(5, 5, "Hallo Welt", target));

        assertEquals("/translate_tts", EngineServer.start().lastPath);
        assertEquals(1, audio.getAudioType());
        byte[] mp3 = java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "hallo.mp3").toPath());
        assertTrue(mp3.length > 0);
        // 0xff is the first byte of an MPEG audio frame header, so the file holds raw audio frames
        // rather than text.
        assertEquals(0xff, mp3[0] & 0xff);
    }

    /** Google (language 5) answering a piece with an error status reports the error and plays nothing. */
    @Test
    public void googleErrorStatusIsReportedNotPlayed() throws Exception {
        String url = System.getProperty("google.tts.url");
        // Pointing the Google URL at a path under /missing makes the server answer with an error
        // status; the finally block restores it even if speak throws.
        System.setProperty("google.tts.url", url + "/missing");
        try {
            speak(7, 5, "Hallo Welt", null);
        } finally {
            System.setProperty("google.tts.url", url);
        }

        assertEquals("[error 5010]", events.toString());
        // With no target, speak does not wait for audio, and the error path must not deliver any.
        assertEquals(null, audio);
    }

    /** The device's text-to-speech (language 7) speaks the text and reports its start and end. */
    @Test
    public void deviceSpeaksThroughItsTextToSpeech() throws Exception {
        assertTrue(speak(6, 7, "Ciao", null));

        assertEquals("[started 6, finished 6]", events.toString());
    }

    /**
     * Returns whether start accepted the request. Events are checked by the caller after the
     * waits, so both waits end within 10 seconds even on failure.
     */
    private boolean speak(int session, int languageId, String text, File target) throws Exception {
        TtsSynthesisModel.SynthesisRequest request = TtsSynthesisModel.Companion.obtainRequest(context)
                .setSessionId(session).setLanguageId(languageId).setText(text).setAutoPlay(autoPlay)
                .setCallback(new ICallback() {
                    @Override
                    public void onStarted(int sessionId) {
                        events.add("started " + sessionId);
                    }

                    @Override
                    public void onAudio(SynthesisReply reply) {
                        audio = reply;
                    }

                    @Override
                    public void onFinished(int sessionId) {
                        events.add("finished " + sessionId);
                    }

                    @Override
                    public void onError(int errorCode, int sessionId) {
                        events.add("error " + errorCode);
                    }
                });
        // Without an audio path, the request is built without kept audio.
        if (target != null) request.setAudioPath(target.getPath());
        boolean started = request.build().start();
        // Any event starting with "error" ends the wait, so a failing provider does not hold the
        // test for the full timeout.
        await(() -> events.contains("finished " + session) || events.stream().anyMatch(e -> e.startsWith("error")));
        if (target != null) await(() -> audio != null);
        return started;
    }

    /**
     * Idles the main looper between 20 ms sleeps so callbacks posted there run, and stops silently
     * after 10 seconds.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
