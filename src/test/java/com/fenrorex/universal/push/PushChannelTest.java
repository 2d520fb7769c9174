package com.fenrorex.universal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.server.PushServer;
import com.fenrorex.model.ai.translate.ICallback;
import com.fenrorex.model.ai.translate.TranslateModel2;
import com.fenrorex.model.ai.translate.TranslateReply;
import com.fenrorex.standin.PushHost;
import com.fenrorex.universal.entity.push.ReportInfo;
import com.fenrorex.universal.push.mpush.MPushHelper;
import com.fenrorex.universal.push.report.ReportHepler;
import com.fenrorex.upgrade.UpgradeCallback;
import com.fenrorex.upgrade.UpgradeManager;
import com.fenrorex.upgrade.UpgradeInfo;
import com.fenrorex.upgrade.entity.UpgradeReply;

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
    private final BlockingQueue<Object> replies = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = PushHost.start(app);
        account = MPushHelper.INSTANCE.getPush().getPushConfig().getAccount();
    }

    @Test
    public void aPhraseIsTranslatedThroughThePushChannel() throws Exception {
        // the shipped configs translate between Chinese (0) and English (3) through push (4); no
        // engine server runs here for a fallback to reach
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
        TranslateReply reply = (TranslateReply) replies.poll(10, TimeUnit.SECONDS);
        assertEquals(5, reply.getSession());
        assertEquals("[3] 你好", reply.getText());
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
        assertTrue(server.pushUpgrade(account, new JSONObject().fluentPut("firmwareType", 1)
                .fluentPut("versionName", "9.9.9").fluentPut("packageSize", 1024)) > 0);
        UpgradeReply reply = (UpgradeReply) replies.poll(10, TimeUnit.SECONDS);
        assertEquals("9.9.9", reply.getVersionName());
    }

    @Test
    public void aDeviceReportReachesTheServer() throws Exception {
        ReportHepler.INSTANCE.setCallback((code, reply) -> replies.add(code));
        assertTrue(ReportHepler.INSTANCE.reportDeviceInfo(new ReportInfo()));
        assertEquals(0, replies.poll(10, TimeUnit.SECONDS));
        assertEquals(account, server.reports.get(0).getString("account"));
    }
}
