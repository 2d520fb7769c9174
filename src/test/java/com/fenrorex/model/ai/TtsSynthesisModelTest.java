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
    private final List<String> events = new ArrayList<>();
    private SynthesisReply audio;

    @Before
    public void setUp() throws Exception {
        EngineServer.start();
        context = RuntimeEnvironment.getApplication();
        EngineConfig.install(context);
        // as the app's start does
        Iflytek.INSTANCE.initIflytek(context);
        await(() -> SpeechUtility.getUtility() != null);
    }

    @After
    public void restoreConfig() {
        EngineConfig.uninstall(context);
    }

    @Test
    public void textIsSpokenAndItsAudioHandedOn() throws Exception {
        File target = new File(tmp.getRoot(), "lesson/hello.wav");
        boolean started = TtsSynthesisModel.Companion.obtainRequest(context)
                .setSessionId(3).setLanguageId(1).setText("你好世界").setAudioPath(target.getPath())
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
                }).build().start();

        assertTrue(started);
        await(() -> events.contains("finished 3") || events.stream().anyMatch(e -> e.startsWith("error")));

        assertEquals("[started 3, finished 3]", events.toString());
        assertNotNull(audio);
        assertEquals(2, audio.getAudioType());
        // PCM audio lands beside the asked path, with the .pcm extension
        File pcm = new File(tmp.getRoot(), "lesson/hello.pcm");
        assertEquals(pcm.getPath(), audio.getAudioPath());
        assertEquals(EngineServer.tone("你好世界").length, pcm.length());
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
