/*
 * Checks that TranslateModel2 routes a text to the provider its source and destination languages
 * name, and reports the reply under the caller's session. Each test builds parameters through the
 * Companion's getModel, turns them into a model and starts it. Results and error codes are
 * collected in one blocking queue that the tests poll. Server paths tell which provider was
 * called, and refusal cases check that nothing starts or nothing arrives.
 */
package com.fenrorex.model.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fenrorex.model.ai.translate.ICallback;
import com.fenrorex.model.ai.translate.TranslateModel2;
import com.fenrorex.model.ai.translate.TranslateReply;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.educate.server.EngineServer;

import java.security.InvalidParameterException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TranslateModel2Test {
    private Context context;
    private EngineServer server;
    /**
     * Capacity 4 is enough because each test polls every reply it causes. add throws
     * IllegalStateException if the queue is ever full.
     */
    private final BlockingQueue<Object> replies = new ArrayBlockingQueue<>(4);

    private final ICallback callback = new ICallback() {
        @Override
        public void onError(int code, int session) {
            // Error codes arrive as Integer, so casting one to TranslateReply makes the test fail
            // with a ClassCastException.
            replies.add(code);
        }

        @Override
        public void onResult(TranslateReply result) {
            replies.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = EngineServer.start();
        context = RuntimeEnvironment.getApplication();
        EngineConfig.install(context);
    }

    @After
    public void restoreConfig() {
        EngineConfig.uninstall(context);
    }

    @Test
    public void textIsTranslatedByTheProviderItsLanguagesName() throws Exception {
        // Chinese → English: both name Baidu (3)
        TranslateModel2.Companion.getModel(context).setSession(7).setSrcLangId(1).setDstLangId(2)
                .setText("你好").setCallback(callback).getModel().start();
        // poll returns null after 10 seconds, which then fails as a NullPointerException on
        // getSession.
        TranslateReply baidu = (TranslateReply) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(7, baidu.getSession());
        // The expected text is the source text prefixed by the destination language code in
        // brackets, so a reply in the wrong direction would not match.
        assertEquals("[en] 你好", baidu.getText());
        // lastPath is how the test tells which provider's endpoint was called.
        assertEquals("/api/trans/vip/translate", server.lastPath);

        // Japanese → French: both name Youdao (5)
        TranslateModel2.Companion.getModel(context).setSession(8).setSrcLangId(3).setDstLangId(4)
                .setText("こんにちは").setCallback(callback).getModel().start();
        TranslateReply youdao = (TranslateReply) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(8, youdao.getSession());
        assertEquals("[fr] こんにちは", youdao.getText());
        assertEquals("/api", server.lastPath);
    }

    @Test
    public void microsoftAndGoogleTranslateWhenTheirLanguagesNameThem() throws Exception {
        // Spanish (Microsoft, 2) → English (Baidu, 3): Microsoft is preferred
        TranslateModel2.Companion.getModel(context).setSession(11).setSrcLangId(6).setDstLangId(2)
                .setText("hola").setCallback(callback).getModel().start();
        // Kept as Object so the cast below rejects an error code.
        Object microsoft = replies.poll(10, TimeUnit.SECONDS);
        assertEquals("[en] hola", ((TranslateReply) microsoft).getText());
        assertEquals("/translate", server.lastPath);

        // German → Italian: both name Google (1)
        TranslateModel2.Companion.getModel(context).setSession(12).setSrcLangId(5).setDstLangId(7)
                .setText("hallo").setCallback(callback).getModel().start();
        Object google = replies.poll(10, TimeUnit.SECONDS);
        assertEquals("[it] hallo", ((TranslateReply) google).getText());
        assertEquals(12, ((TranslateReply) google).getSession());
        assertEquals("/language/translate/v2", server.lastPath);
    }

    @Test
    public void emptyTextIsRefusedBeforeAnyRequest() {
        TranslateModel2.TranslateParams params = TranslateModel2.Companion.getModel(context)
                .setSession(9).setSrcLangId(1).setDstLangId(2).setText("").setCallback(callback);
        try {
            // The refusal comes from getModel itself, so start is never reached.
            params.getModel();
            fail("empty text must be refused");
        } catch (InvalidParameterException expected) {
        }
        // A non-blocking poll returns null at once when neither callback has added anything.
        assertNull(replies.poll());
    }

    @Test
    public void unknownLanguageStartsNothing() {
        // A destination id with no provider makes start return false instead of sending a request.
        assertFalse(TranslateModel2.Companion.getModel(context).setSession(10).setSrcLangId(1).setDstLangId(99)
                .setText("你好").setCallback(callback).getModel().start());
    }
}
