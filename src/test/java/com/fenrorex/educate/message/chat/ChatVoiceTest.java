package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;
import static com.fenrorex.educate.message.chat.ChatWorld.PASSWORD;
import static com.fenrorex.educate.message.chat.ChatWorld.account;
import static com.fenrorex.educate.message.chat.ChatWorld.chat;
import static com.fenrorex.educate.message.chat.ChatWorld.closeApp;
import static com.fenrorex.educate.message.chat.ChatWorld.phone;
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.request;
import static com.fenrorex.educate.message.chat.ChatWorld.server;
import static com.fenrorex.educate.message.chat.ChatWorld.settle;
import static com.fenrorex.educate.message.chat.ChatWorld.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.server.EngineServer;
import com.fenrorex.educate.server.ScoringServer;
import com.fenrorex.library.evaluation.engine.WebSocketManager;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.standin.Microphone;
import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.utils.config.LanguageHelper;
import com.fenrorex.universal.utils.config.TranslatePairHelper;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.StoragePaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice job of a chat, as the app opens it after signing in: holding "speak Chinese" (the
 * AudioRecordButton) records the child, the recognizer's words are translated and spoken, and
 * holding the follow-read button records the child reading it, which is scored and sent as a voice
 * message. The engines' stand-in, the education server stand-in and the chat server stand-in
 * answer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatVoiceTest {

    private static int serial;

    private String me;
    private String friend;
    private XMPPTCPConnection phone;
    private Application app;

    @BeforeClass
    public static void startServers() throws Exception {
        ChatWorld.startServers();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        // one engines' stand-in for the class: the translation model, built once, keeps its address
        EngineServer.stop();
        ChatWorld.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        serial++;
        String phoneNumber = "1390000" + String.format("%04d", 9900 + serial);
        me = account(phoneNumber, "Kid");
        friend = "9" + me;
        chat.addUser(friend, PASSWORD, "Friend");
        app = pointAppAtServers();

        // the friend's phone befriends this user before the sign-in, which fetches the contacts
        phone = phone(friend);
        assertEquals(8000, request(phone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        signIn(phoneNumber);
    }

    @After
    public void tearDown() throws Exception {
        EngineConfig.uninstall(app);
        new File(Constant.getConfigPath(app), "mono_translate_pair_config.json").delete();
        TranslatePairHelper.Companion.build(app).configChanged();
        ScoringServer.stop();
        closeApp(phone);
    }

    @Test
    public void aClipSpokenAndReadAfterIsSentAsAVoiceMessage() throws Exception {
        Microphone microphone = Microphone.plug(EngineConfig.clipPcm());
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity screen = openChat();

        // hold "speak Chinese": recognized, translated and spoken, the follow-read panel shows it
        hold(screen.findViewById(R.id.chatdetails_btn_zh), microphone, 1);
        TextView heard = screen.findViewById(R.id.chatdetails_tv_follow_zh);
        await(() -> heard.getText().length() > 0);
        assertTrue(heard.getText().toString(), heard.getText().toString().startsWith("speech "));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chatdetails_ll_follow).getVisibility());

        // hold the follow-read button: scored, and sent as a voice message
        // (read three times over: as long as the English takes to say, the scorer's measure)
        hold(screen.findViewById(R.id.chatdetails_btn_follow), microphone, 3);
        await(() -> !ChatEntityQuery.listBySession(friend).isEmpty());
        List<ChatEntity> stored = ChatEntityQuery.listBySession(friend);
        assertEquals(1, stored.size());
        assertEquals(ImQueryCode.CHAT_AUDIO.getQuery(), stored.get(0).getQuery());
        settle();
        TextView duration = row(screen.findViewById(R.id.chatdetails_rcv)).findViewById(R.id.tvDuration);
        assertTrue("the chat shows the voice message", duration.getText().toString().endsWith("''"));
        Message[] got = new Message[1];
        await(() -> (got[0] = (Message) inbox.pollResult()) != null);
        assertNotNull("the friend's phone got the voice message", got[0]);
        IMProtocal sent = JSON.parseObject(got[0].getBody(), IMProtocal.class);
        assertEquals(ImQueryCode.CHAT_AUDIO.getQuery(), sent.getQuery());
        assertEquals(heard.getText().toString().replace("speech", "[en] speech"),
                JSON.parseObject(String.valueOf(sent.getContent()), AudioMessageBean.class).getSourceData());
    }

    /** Silence heard by the recognizer: the no-speech message shows and nothing is sent. */
    @Test
    public void silenceSendsNothing() throws Exception {
        Microphone microphone = Microphone.plug(new byte[16000]);
        ChatActivity screen = openChat();
        hold(screen.findViewById(R.id.chatdetails_btn_zh), microphone, 1);
        await(() -> screen.getString(R.string.message_record_no_talk).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.message_record_no_talk), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.chatdetails_tv_follow_zh)).getText().toString());
        assertTrue(ChatEntityQuery.listBySession(friend).isEmpty());
    }

    /** A voice message from the friend: the message menu translates it, then shows its words. */
    @Test
    public void theMessageMenuTranslatesAVoiceMessageAndShowsItsWords() throws Exception {
        AudioMessageBean bean = new AudioMessageBean();
        bean.setSourceData("good morning");
        bean.setDuration(2);
        bean.setAudioUrl(server.getBaseUrl() + "/voice.amr");
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_AUDIO.getQuery(), "message", friend, bean);
        protocal.setToUser(me);
        Message message = new Message(com.fenrorex.asmack.api.IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
        await(() -> !ChatEntityQuery.listBySession(friend).isEmpty());

        ChatActivity screen = openChat();
        android.support.v7.widget.RecyclerView messages = screen.findViewById(R.id.chatdetails_rcv);
        TextView translation = row(messages).findViewById(R.id.tvTargetText);
        TextView words = row(messages).findViewById(R.id.tvSrcText);
        assertEquals(View.GONE, translation.getVisibility());

        pickFromMessageMenu(messages, "翻译");
        await(() -> row(messages).findViewById(R.id.tvTargetText).getVisibility() == View.VISIBLE);
        translation = row(messages).findViewById(R.id.tvTargetText);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertTrue(translation.getText().toString(), translation.getText().toString().contains("good morning"));
        words = row(messages).findViewById(R.id.tvSrcText);
        assertEquals(View.GONE, words.getVisibility());

        pickFromMessageMenu(messages, "转文字");
        await(() -> row(messages).findViewById(R.id.tvSrcText).getVisibility() == View.VISIBLE);
        words = row(messages).findViewById(R.id.tvSrcText);
        assertEquals("good morning", words.getText().toString());
        assertEquals("the translation stays", View.VISIBLE, row(messages).findViewById(R.id.tvTargetText).getVisibility());
    }

    /** The first message row of the chat, laid out. */
    private static View row(android.support.v7.widget.RecyclerView messages) {
        messages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 720, 2000);
        android.support.v7.widget.RecyclerView.ViewHolder holder = messages.findViewHolderForAdapterPosition(0);
        assertNotNull("a message row", holder);
        return holder.itemView;
    }

    /** Long-presses the first message's bubble and taps the menu's item with the given label. */
    private static void pickFromMessageMenu(android.support.v7.widget.RecyclerView messages, String label) {
        row(messages).findViewById(R.id.rlAudio).performLongClick();
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the message menu shows", menu);
        android.view.ViewGroup items = (android.view.ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the message menu");
    }

    /** The chat with the friend, with the engines' stand-ins and the device's microphone and storage. */
    private ChatActivity openChat() throws Exception {
        EngineServer.start();
        WebSocketManager.serverUrl = ScoringServer.start();
        chineseHeardAndEnglishSpoken();
        ShadowStatFs.registerStats(StoragePaths.audioDir, 1000000, 1000000, 1000000);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(caller, friend, 1);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class,
                resolve(Shadows.shadowOf(caller).getNextStartedActivity())).setup().get();
        settle();
        return screen;
    }

    /** Holds the button while the microphone plays the clip the given number of times. */
    private static void hold(View button, Microphone microphone, int times) throws InterruptedException {
        // a finger on the middle of the button
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < times; i++) {
            microphone.replay();
            await(microphone::clipPlayed);
        }
        // held longer than the app's one second
        ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The engines' test config, with Chinese (language 0) heard by Microsoft and English (3) spoken by Nuance. */
    private void chineseHeardAndEnglishSpoken() throws Exception {
        EngineConfig.install(app);
        File file = new File(Constant.getConfigPath(app), "mono_language_config.json");
        JSONObject config = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray languages = config.getJSONArray("language");
        JSONObject translate = new JSONObject().fluentPut("provider", 3);
        languages.add(new JSONObject().fluentPut("id", 0).fluentPut("name", "中文")
                .fluentPut("recognition", new JSONObject().fluentPut("language", "zh-CN").fluentPut("provider", 2))
                .fluentPut("synthesis", new JSONObject().fluentPut("language", "zh-CN").fluentPut("voicer", "Tian-tian")
                        .fluentPut("gender", 0).fluentPut("provider", 8))
                .fluentPut("translate", translate.clone().fluentPut("baidu", "zh")));
        for (int i = 0; i < languages.size(); i++) {
            if (languages.getJSONObject(i).getIntValue("id") == 3) {
                languages.set(i, new JSONObject().fluentPut("id", 3).fluentPut("name", "English")
                        .fluentPut("recognition", new JSONObject().fluentPut("language", "en-US").fluentPut("provider", 2))
                        .fluentPut("synthesis", new JSONObject().fluentPut("language", "en-US").fluentPut("voicer", "Jessa")
                                .fluentPut("gender", 0).fluentPut("provider", 8))
                        .fluentPut("translate", new JSONObject().fluentPut("provider", 3).fluentPut("baidu", "en")));
            }
        }
        Files.write(file.toPath(), config.toJSONString().getBytes(StandardCharsets.UTF_8));
        LanguageHelper.Companion.build(app).configChanged();
        // and Chinese to English translated by Baidu, as a downloaded pair config says
        Files.write(new File(Constant.getConfigPath(app), "mono_translate_pair_config.json").toPath(),
                "{\"config\":[{\"src\":3,\"dst\":0,\"engine\":3,\"reverse\":3}]}".getBytes(StandardCharsets.UTF_8));
        TranslatePairHelper.Companion.build(app).configChanged();
    }

}
