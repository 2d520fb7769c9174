/*
 * Checks that SpeechRecognizer2 sends one played clip to whichever provider a language id names
 * and reports exactly one reply for it. Setup starts the HTTP engine server, installs the engine
 * configuration, initialises iFlytek and waits for its utility, then plugs a microphone that
 * replays a fixed PCM clip. The recognize helper runs one press: it starts the recognizer, plays
 * the clip, stops, and checks the reply's language, the server path that was hit, and the
 * transcript the server writes. Other tests cover a cancelled press and the device's own
 * recognizer, which is driven through Robolectric's speech recognizer shadow.
 */
package com.fenrorex.model.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.fenrorex.google.speech.GoogleToken;
import com.fenrorex.library.iflytek.Iflytek;
import com.fenrorex.model.ai.recognizer.ICallback;
import com.fenrorex.model.ai.recognizer.RecognizerReply;
import com.fenrorex.model.ai.recognizer.SpeechRecognizer2;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.educate.server.EngineServer;
import com.fenrorex.standin.Microphone;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizer2Test {
    /**
     * Group 1 is a speech percentage and group 2 a duration in ms, with an optional trailing
     * period. For example, "speech 72% of 2100 ms." gives 72 and 2100.
     */
    private static final Pattern TRANSCRIPT = Pattern.compile("speech (\\d+)% of (\\d+) ms\\.?");

    private Context context;
    private EngineServer server;
    private Microphone microphone;
    private byte[] clip;
    /**
     * Copy-on-write lists let callbacks add from other threads while the test thread reads the
     * lists.
     */
    private final List<RecognizerReply> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<Integer> errors = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = EngineServer.start();
        context = RuntimeEnvironment.getApplication();
        EngineConfig.install(context);
        Iflytek.INSTANCE.initIflytek(context);
        // iFlytek initialises asynchronously, so the test waits up to 15 seconds for its utility
        // before any press.
        await(() -> SpeechUtility.getUtility() != null);
        clip = EngineConfig.clipPcm();
        microphone = Microphone.plug(clip);
    }

    @After
    public void restoreConfig() {
        EngineConfig.uninstall(context);
    }

    @Test
    public void recordedClipIsRecognizedByEachConfiguredProvider() throws Exception {
        // language 1 names iFlytek (0), 2 Microsoft (2), 3 Nuance (8, which records by itself)
        recognize(1, 11, "/iat");
        recognize(2, 12, "/ws/speech/recognize/continuous");
        recognize(3, 13, "/recognize");
        // language 5 names Google (1): signed in (as the app does ahead of a press), then heard over
        // gRPC, not by the HTTP engine server
        GoogleToken.Companion.getInstance(context).getSpeechApiSynch();
        // The expected path is null because nothing reaches the HTTP engine server in this case.
        recognize(5, 15, null);
    }

    /** A cancelled press gives no result; the next press gives one reply, its own. */
    @Test
    public void cancelledPressGivesNoResult() throws Exception {
        microphone.replay();
        SpeechRecognizer2 recognizer = options(2, 21).build();
        assertTrue(recognizer.start());
        await(microphone::clipPlayed);
        // Cleared after the clip has played, so the wait below sees a request made after the
        // cancel.
        server.lastPath = null;
        assertTrue(recognizer.cancel());
        // the service still hears the audio sent, and its answer is dropped
        await(() -> server.lastPath != null);
        // await with a condition that never holds always runs the full 15 seconds while idling the
        // looper. A late reply would therefore be delivered before the list is checked.
        Thread.sleep(1000);
        await(() -> false);
        assertEquals("[]", replies.toString());

        // A fresh press on the same provider must still produce its own single reply.
        recognize(2, 22, "/ws/speech/recognize/continuous");
    }

    /** The device's own recognizer (language 7 names it, provider 9) listens by itself and its text is the reply. */
    @Test
    public void deviceRecognizerHeardText() throws Exception {
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // Registering a component that answers RecognitionService.SERVICE_INTERFACE makes a
        // recognition service visible to the package manager, so the device recognizer can be
        // created.
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        SpeechRecognizer2 recognizer = options(7, 31).build();
        assertTrue(recognizer.start());
        await(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        // Language 7 must reach the device recognizer as the it-IT language extra.
        assertEquals("it-IT", shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.stop();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("ciao mondo")));
        // Results are injected through the shadow as the device service would deliver them, after
        // stop has been called.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        await(() -> !replies.isEmpty());

        assertEquals("[]", errors.toString());
        assertEquals("ciao mondo", replies.get(0).getText());
        assertEquals(7, replies.get(0).getLangId());
    }

    /**
     * Runs one full press for a language and asserts that exactly one error-free reply came from
     * the expected service path. Clearing the lists and lastPath first keeps earlier presses out
     * of the checks.
     */
    private void recognize(int langId, int session, String servicePath) throws Exception {
        replies.clear();
        errors.clear();
        server.lastPath = null;
        SpeechRecognizer2 recognizer = options(langId, session).build();

        assertTrue(recognizer.start());
        // the child speaks once the recognizer listens
        Thread.sleep(200);
        microphone.replay();
        await(microphone::clipPlayed);
        recognizer.stop();
        await(() -> !replies.isEmpty() || !errors.isEmpty());

        // The message names the language, so a failure shows which provider failed.
        assertEquals("provider of language " + langId, "[]", errors.toString());
        assertEquals(1, replies.size());
        RecognizerReply reply = replies.get(0);
        assertEquals(langId, reply.getLangId());
        assertEquals(servicePath, server.lastPath);
        Matcher m = TRANSCRIPT.matcher(reply.getText().trim());
        assertTrue(reply.getText(), m.matches());
        // the whole clip reached the service, and it holds speech
        assertTrue(reply.getText(), Integer.parseInt(m.group(2)) >= clip.length / 32);
        assertTrue(reply.getText(), Integer.parseInt(m.group(1)) > 0);
    }

    /**
     * Builds options with mode 0 and the given session; encoded-file notices are ignored, and only
     * errors and replies are recorded.
     */
    private SpeechRecognizer2.Options options(int langId, int session) {
        return SpeechRecognizer2.Companion.obtain(context)
                .setLangId(langId).setMode(0).setSession(session).setCallback(new ICallback() {
                    @Override
                    public void onEncodeFile(String path) {
                    }

                    @Override
                    public void onError(int code) {
                        errors.add(code);
                    }

                    @Override
                    public void onResult(RecognizerReply reply) {
                        replies.add(reply);
                    }
                });
    }

    /**
     * Same looper-idling poll as elsewhere, with a 15-second limit that also sets the length of
     * the cancel test's fixed wait.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
