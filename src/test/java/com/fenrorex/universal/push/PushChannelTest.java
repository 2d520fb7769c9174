package com.fenrorex.universal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.PushServer;
import com.fenrorex.model.ai.translate.ICallback;
import com.fenrorex.model.ai.translate.TranslateModel2;
import com.fenrorex.model.ai.translate.TranslateReply;
import com.fenrorex.standin.PushHost;
import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.entity.push.ReportInfo;
import com.fenrorex.universal.push.mpush.MPushHelper;
import com.fenrorex.universal.push.mpush.MPushService;
import com.fenrorex.universal.push.report.ReportHepler;
import com.fenrorex.universal.utils.config.BaseConfigHelper;
import com.fenrorex.universal.utils.config.LanguageHelper;
import com.fenrorex.universal.utils.config.TranslatePairHelper;
import com.fenrorex.upgrade.UpgradeCallback;
import com.fenrorex.upgrade.UpgradeManager;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs that go through the push channel, as Framework starts the app's push services. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {
    private Application app;
    private PushServer server;
    private String account;
    /**
     * Capacity 4; add throws IllegalStateException once it is full, and no test here adds more
     * than two replies.
     */
    private final BlockingQueue<Object> replies = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // PushHost.start returns only after both services have bound their account, so the account
        // is set by the next line.
        server = PushHost.start(app);
        account = MPushHelper.INSTANCE.getPush().getPushConfig().getAccount();
    }

    @Test
    public void aPhraseIsTranslatedThroughThePushChannel() throws Exception {
        // Chinese (0) and English (3) translate through push (4) in this config; no engine server
        // runs here for a fallback to reach
        for (String name : new String[]{"mono_language_config.json", "mono_translate_pair_config.json"}) {
            try (InputStream in = app.getAssets().open(name)) {
                // The regex rewrites the value 3 of the translate provider, "engine" and "reverse"
                // keys to 4 and keeps the key through $1; for example "engine": 3 becomes
                // "engine": 4.
                Files.write(new File(Constant.getConfigPath(app), name).toPath(), new String(in.readAllBytes(), UTF_8)
                        .replaceAll("(\"translate\": \\{\"provider\"|\"engine\"|\"reverse\"): 3", "$1: 4").getBytes(UTF_8));
            }
        }
        // The helpers live on between tests, so each is pointed at this test's application and
        // reloads the rewritten files.
        for (BaseConfigHelper<?> helper : new BaseConfigHelper<?>[]{LanguageHelper.Companion.build(app),
                TranslatePairHelper.Companion.build(app)}) {
            helper.setContextRef(new WeakReference<>(app));
            helper.configChanged();
        }
        // Session 5 must come back unchanged in the reply.
        TranslateModel2.Companion.getModel(app).setSession(5).setSrcLangId(0).setDstLangId(3).setText("你好")
                .setCallback(new ICallback() {
                    @Override
                    public void onError(int code, int session) {
                        replies.add(code);
                    }

                    @Override
                    public void onResult(TranslateReply result) {
                        replies.add(result);
                    }
                }).getModel().start();
        // An error code in the queue makes this cast throw ClassCastException, and a timeout
        // leaves null; either way the test fails.
        TranslateReply reply = (TranslateReply) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(5, reply.getSession());
        // The expected reply text is the input with the target language id 3 in brackets before
        // it.
        assertEquals("[3] 你好", reply.getText());
        // The server must record the translate plugin as the last query it received.
        assertEquals("com.fenrorex.mpush.plugins.speech.translate", PushServer.bpush.lastQuery);
    }

    @Test
    public void anUpgradeNoticeReachesTheUpgradeManager() throws Exception {
        UpgradeManager.Companion.getInstance(app).setListener(new UpgradeCallback() {
            @Override
            public void onError(int code) {
                replies.add(code);
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onSuccess(UpgradeInfo upgradeInfo) {
            }

            @Override
            public void onReply(UpgradeReply reply) {
                replies.add(reply);
            }

            @Override
            public boolean interceptDownload(UpgradeReply reply) {
                return true;
            }
        });
        // The server returns a positive value when the notice is sent to that account.
        assertTrue(server.pushUpgrade(account, new JSONObject().fluentPut("firmwareType", 1)
                .fluentPut("versionName", "9.9.9").fluentPut("packageSize", 1024)) > 0);
        UpgradeReply reply = (UpgradeReply) replies.poll(10, TimeUnit.SECONDS);
        // The version name sent by the server must reach the listener's onReply.
        assertEquals("9.9.9", reply.getVersionName());
    }

    @Test
    public void aDeviceReportReachesTheServer() throws Exception {
        // Only the callback's code goes into the queue; 0 is the expected success code.
        ReportHepler.INSTANCE.setCallback((code, reply) -> replies.add(code));
        assertTrue(ReportHepler.INSTANCE.reportDeviceInfo(new ReportInfo()));
        assertEquals(0, replies.poll(10, TimeUnit.SECONDS));
        // The server records each report body, and the first one carries this device's account.
        assertEquals(account, server.reports.get(0).getString("account"));

        // the push service drops and is bound again: a report is answered again
        MPushService service = (MPushService) MPushHelper.INSTANCE.getPush();
        ComponentName name = new ComponentName(app, MPushService.class);
        // Connections are matched by class name prefix, so MPushHelper and its nested or anonymous
        // classes count.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith(MPushHelper.class.getName())) {
                connection.onServiceDisconnected(name);
                // Idling runs what the disconnect posted to the main thread before the service is
                // connected again.
                shadowOf(Looper.getMainLooper()).idle();
                // A fresh binder from the same service instance is handed to the connection.
                connection.onServiceConnected(name, service.onBind(new Intent(app, MPushService.class)));
            }
        }
        assertTrue(ReportHepler.INSTANCE.reportDeviceInfo(new ReportInfo()));
        // A second report must succeed after the reconnect.
        assertEquals(0, replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aPulledLogIsUploadedToTheServer() throws Exception {
        // index 0 is the log file whose name sorts last
        File log = new File(Constant.PATH_LOGGER, "zz-pulled.log");
        // The logger directory may not exist yet.
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "a line of the log".getBytes(UTF_8));
        // Index 0 asks for the log file whose name sorts last, which is the file written above.
        assertTrue(server.pullLog(account, 0) > 0);
        // The upload is asynchronous, so this waits up to 100 times 100 ms, about 10 seconds, for
        // the server to record it.
        for (int i = 0; i < 100 && PushServer.logs.isEmpty(); i++) Thread.sleep(100);
        EducationServer.Request upload = PushServer.logs.get(0);
        // The logtime field carries the uploaded file's name.
        assertEquals("zz-pulled.log", upload.body.getString("logtime"));
        assertEquals(account, upload.body.getString("userId"));
        // The multipart part named "file" holds the log's bytes unchanged.
        assertEquals("a line of the log", new String(upload.files.get("file"), UTF_8));
    }
}
