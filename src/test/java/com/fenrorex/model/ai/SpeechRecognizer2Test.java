package com.fenrorex.model.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizer2Test {
    private static final Pattern TRANSCRIPT = Pattern.compile("speech (\\d+)% of (\\d+) ms");

    private Context context;
    private EngineServer server;
    private Microphone microphone;
    private byte[] clip;
    private final List<RecognizerReply> replies = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = EngineServer.start();
        context = RuntimeEnvironment.getApplication();
        EngineConfig.install(context);
        Iflytek.INSTANCE.initIflytek(context);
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
    }

    private void recognize(int langId, int session, String servicePath) throws Exception {
        replies.clear();
        errors.clear();
        microphone.replay();
        SpeechRecognizer2 recognizer = SpeechRecognizer2.Companion.obtain(context)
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
                }).build();

        assertTrue(recognizer.start());
        await(microphone::clipPlayed);
        recognizer.stop();
        await(() -> !replies.isEmpty() || !errors.isEmpty());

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

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
