/*
 * Checks that a language configuration pushed through the push server replaces the shipped one and
 * steers the next recognition. The test reads the shipped asset and rewrites its recognition
 * provider from 2 to 4. It pushes that text to the app's push account and waits until language 3
 * reports the new provider. It then builds a recognizer for that language, replays the plugged
 * clip and checks the server's last query and the recognized text.
 */
package com.fenrorex.universal.push;

import static com.fenrorex.educate.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrorex.educate.server.PushServer;
import com.fenrorex.model.ai.recognizer.ICallback;
import com.fenrorex.model.ai.recognizer.RecognizerReply;
import com.fenrorex.model.ai.recognizer.SpeechRecognizer2;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.standin.Microphone;
import com.fenrorex.standin.PushHost;
import com.fenrorex.universal.push.mpush.MPushHelper;
import com.fenrorex.universal.utils.ConfigUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The configuration update over push, as Framework starts the app's push services. */
@RunWith(RobolectricTestRunner.class)
public class PushConfigTest {

    @Test
    public void aPushedConfigurationChangesTheEngineOfTheNextRecognition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushServer server = PushHost.start(app);
        Microphone microphone = Microphone.plug(EngineConfig.clipPcm());
        // the shipped languages recognize through Bing (2); the pushed file names the push channel (4)
        assertEquals(2, ConfigUtils.INSTANCE.getLanguage(app, 3).getRecognition().getProvider());
        String shipped;
        // The asset is read as UTF-8 text so the regular expression below can edit it, and the
        // edited text is encoded back as UTF-8 before it is pushed.
        try (InputStream in = app.getAssets().open("mono_language_config.json")) {
            shipped = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String account = MPushHelper.INSTANCE.getPush().getPushConfig().getAccount();
        // Group 1 captures from "recognition": { up to the spaces after "provider":, and [^}]*
        // keeps the match inside that one object. "$14" is group 1 followed by a literal 4,
        // because the pattern has only one group. So "recognition": {"name": "x", "provider": 2}
        // becomes "recognition": {"name": "x", "provider": 4}, and replaceAll does this for every
        // language in the file.
        assertTrue(server.pushConfig(account, 1, shipped.replaceAll("(\"recognition\": \\{[^}]*\"provider\": *)2", "$14")
                .getBytes(StandardCharsets.UTF_8)) > 0);
        // The test polls getLanguage instead of asserting at once, because the pushed file need
        // not be applied by the time pushConfig returns.
        await(() -> ConfigUtils.INSTANCE.getLanguage(app, 3).getRecognition().getProvider() == 4);

        // Copy-on-write lists let the callbacks add entries while the await conditions below read
        // them, whichever thread the recognizer reports on.
        List<String> texts = new CopyOnWriteArrayList<>();
        List<Integer> errors = new CopyOnWriteArrayList<>();
        // Language 3 is the entry checked above, so this recognizer is built after it reports
        // provider 4.
        SpeechRecognizer2 recognizer = SpeechRecognizer2.Companion.obtain(app).setLangId(3).setMode(0).setSession(21)
                .setCallback(new ICallback() {
                    @Override
                    public void onEncodeFile(String path) {
                    }

                    @Override
                    public void onError(int code) {
                        errors.add(code);
                    }

                    @Override
                    public void onResult(RecognizerReply reply) {
                        texts.add(reply.getText());
                    }
                }).build();
        microphone.replay();
        assertTrue(recognizer.start());
        await(microphone::clipPlayed);
        recognizer.stop();
        // (a chunk the recorder delivers while stop() flushes the buffer may add a 5016 first)
        await(() -> !texts.isEmpty());
        // The speech-to-text plugin as the server's last query shows that the result travelled
        // over the push channel.
        assertEquals("com.fenrorex.mpush.plugins.speech.stt", PushServer.bpush.lastQuery);
        // Errors go into the failure message so that an error code is visible when the text does
        // not match. The pattern wants a nonzero leading digit: "speech 87% of 3200 ms" passes,
        // while "speech 0% of 3200 ms" fails.
        assertTrue(texts + " " + errors, texts.get(0).matches("speech [1-9]\\d*% of \\d+ ms"));
    }
}
