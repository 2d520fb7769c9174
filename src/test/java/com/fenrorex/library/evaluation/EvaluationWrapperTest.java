/*
 * Drives EvaluationWrapper end to end against a local scoring server over a web socket, checking
 * both what the wrapper sends and what it hands back. Setup points WebSocketManager at the server,
 * saves a user id, builds the wrapper with a callback that captures the result or error code, and
 * waits for the first text frame. Each test then submits an EvaluateBody and checks the server's
 * recorded texts along with the captured fields. Teardown destroys the wrapper before stopping the
 * server.
 */
package com.fenrorex.library.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.fenrorex.educate.server.ScoringServer;
import com.fenrorex.library.evaluation.engine.WebSocketManager;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;
import com.fenrorex.library.evaluation.evaluate.EvaluationWrapper;
import com.fenrorex.library.evaluation.evaluate.ICallback;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
public class EvaluationWrapperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private EvaluationWrapper evaluation;
    /**
     * Stays null until onResult fires; the tests poll it together with errorCode.
     */
    private EvaluateResult result;
    /**
     * Zero means no error was reported, because the int starts at 0. An onError carrying code 0
     * could not be told apart from success.
     */
    private int errorCode;

    @Before
    public void connect() throws Exception {
        // The static URL is set before the wrapper is built, so the connection that setUp waits on
        // goes to this server.
        WebSocketManager.serverUrl = ScoringServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Saved before the wrapper exists because the header sent on connect must carry this id,
        // which recordedSentenceIsScored reads back from the first text.
        UserIdStore.saveUserId(context, "mono42");
        evaluation = new EvaluationWrapper(context);
        evaluation.setCallback(new ICallback() {
            @Override
            public void onResult(EvaluateResult r) {
                result = r;
            }

            @Override
            public void onError(int code, String text) {
                errorCode = code;
            }
        });
        // the signed app header goes out as soon as the socket opens
        await(() -> ScoringServer.texts.size() == 1);
    }

    @After
    public void close() throws Exception {
        evaluation.onDestroy();
        ScoringServer.stop();
    }

    @Test
    public void recordedSentenceIsScored() throws Exception {
        File wav = tmp.newFile("hello.wav");
        try (InputStream in = getClass().getResourceAsStream("/engines/hello_16k.wav")) {
            Files.copy(in, wav.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        EvaluateBody body = new EvaluateBody();
        body.setText("hello world");
        body.setAudioPath(wav.getPath());
        body.setCategory("category_sentence");
        body.setLanguage("language_en");
        body.setDuration(2);

        evaluation.evaluate(body);
        // Either callback ends the wait, so a failed scoring shows up as a nonzero errorCode
        // rather than a ten-second stall.
        await(() -> result != null || errorCode != 0);

        assertEquals(0, errorCode);
        // Text 0 is the header sent on connect and text 1 is the scoring request, so this order
        // holds only if evaluate sends exactly one text.
        assertEquals("mono42", JSON.parseObject(ScoringServer.texts.get(0)).getJSONObject("app").getString("userId"));
        assertEquals("en.sent.score", JSON.parseObject(ScoringServer.texts.get(1)).getJSONObject("request").getString("coreType"));
        assertEquals("category_sentence", result.category);
        // the clip is speech for most of its length; the sentence fluency is read from its JSON object
        assertTrue(result.total_score > 30);
        assertEquals(result.total_score, result.fluency, 0.01);
    }

    @Test
    public void missingRecordingIsRefusedBeforeSending() {
        EvaluateBody body = new EvaluateBody();
        body.setText("hello");
        body.setAudioPath(new File(tmp.getRoot(), "none.wav").getPath());
        body.setCategory("category_word");
        body.setLanguage("language_en");

        // No await follows, so the refusal must happen synchronously inside evaluate.
        evaluation.evaluate(body);

        assertEquals(-3, errorCode);
        // Only the connect header is recorded, which shows that nothing was sent for the refused
        // body.
        assertEquals(1, ScoringServer.texts.size());
    }

    /**
     * Idles the main looper so callbacks posted there run, sleeping 20 ms between checks, and
     * gives up silently after 10 seconds. The assertions that follow then report the failure.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle delivers anything posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
