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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.standin.Microphone;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.StoragePaths;

import java.io.File;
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
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The voice job of a chat, as the app opens it after signing in: holding "speak Chinese" (the
 * AudioRecordButton) records the child, the recognizer's words are translated and spoken, and
 * holding the follow-read button records the child reading it, which is scored and sent as a voice
 * message. The stand-ins answer on loopback as the start runs them, and the engines are those of
 * the configs the app ships.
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

    /** Dragged off the button and released: the recording is cancelled and nothing is heard. */
    @Test
    public void aClipDraggedOffTheButtonIsCancelled() throws Exception {
        Microphone microphone = Microphone.plug(EngineConfig.clipPcm());
        ChatActivity screen = openChat();
        View button = screen.findViewById(R.id.chatdetails_btn_zh);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, at[1] + 1, 0));
        microphone.replay();
        await(microphone::clipPlayed);
        ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
        // the finger goes well above the button, then lifts there
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at[1] - 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, at[1] - 200, 0));
        ShadowLooper.idleMainLooper();

        // nothing records any more: the microphone is not read
        microphone.replay();
        Thread.sleep(1000);
        assertFalse(microphone.clipPlayed());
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

    /**
     * A voice message from the friend, its file uploaded as his app uploads it: it downloads and
     * plays, and the message menu translates it and shows its words, both recognized from the
     * downloaded file.
     */
    @Test
    public void aReceivedVoiceMessageDownloadsPlaysAndTheMenuTranslatesItAndShowsItsWords() throws Exception {
        AudioMessageBean bean = new AudioMessageBean();
        bean.setDuration(2);
        bean.setAudioUrl(upload("voice.wav", EngineConfig.class.getResourceAsStream("/engines/hello_16k.wav").readAllBytes()));
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_AUDIO.getQuery(), "message", friend, bean);
        protocal.setToUser(me);
        Message message = new Message(com.fenrorex.asmack.api.IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
        await(() -> !ChatEntityQuery.listBySession(friend).isEmpty() && JSON.parseObject(ChatEntityQuery
                .listBySession(friend).get(0).getContent(), AudioMessageBean.class).getLocalAudioUrl() != null);
        String local = JSON.parseObject(ChatEntityQuery.listBySession(friend).get(0).getContent(), AudioMessageBean.class)
                .getLocalAudioUrl();
        assertTrue("downloaded to " + local, local.endsWith(".wav") && new File(local).length() > 0);

        ChatActivity screen = openChat();
        android.support.v7.widget.RecyclerView messages = screen.findViewById(R.id.chatdetails_rcv);
        // the device's extractor and decoder for the downloaded file (samples passed on as they are)
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(local), MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1),
                Files.readAllBytes(new File(local).toPath()));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        java.util.concurrent.atomic.AtomicInteger played = new java.util.concurrent.atomic.AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        row(messages).findViewById(R.id.rlAudio).performClick();
        long size = new File(local).length();
        await(() -> played.get() >= size);
        assertEquals("the whole voice is played", size, played.get());

        TextView translation = row(messages).findViewById(R.id.tvTargetText);
        assertEquals(View.GONE, translation.getVisibility());
        pickFromMessageMenu(messages, "翻译");
        await(() -> row(messages).findViewById(R.id.tvTargetText).getVisibility() == View.VISIBLE);
        translation = row(messages).findViewById(R.id.tvTargetText);
        assertTrue(translation.getText().toString(), translation.getText().toString().contains("speech "));

        pickFromMessageMenu(messages, "转文字");
        await(() -> row(messages).findViewById(R.id.tvSrcText).getVisibility() == View.VISIBLE);
        String words = ((TextView) row(messages).findViewById(R.id.tvSrcText)).getText().toString();
        assertTrue(words, words.startsWith("speech "));
        assertTrue(translation.getText().toString(), translation.getText().toString().contains(words));
        assertEquals("the translation stays", View.VISIBLE, row(messages).findViewById(R.id.tvTargetText).getVisibility());
    }

    /** A file uploaded to the education server as the app uploads one: its address. */
    private static String upload(String name, byte[] bytes) throws Exception {
        okhttp3.RequestBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", name, okhttp3.RequestBody.create(okhttp3.MediaType.parse("audio/wav"), bytes)).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "/biz-app/file/upload.shtml").post(body).build()).execute()) {
            JSONObject reply = JSON.parseObject(response.body().string()).getJSONObject("body");
            return reply.getString("httpUrl") + reply.getString("filePath");
        }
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

    /** The chat with the friend, with the device's microphone and storage. */
    private ChatActivity openChat() throws Exception {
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
}
