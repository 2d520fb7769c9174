package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.iq.ElementIQProvider;
import com.fenrorex.asmack.iq.IQRequestParentBean;
import com.fenrorex.asmack.iq.ValueIQ;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.asmack.service.XmppMessageService;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.children.main.activity.start.StartActivity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.MessageEndpoints;
import com.fenrorex.openfire.ChatServer;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.standin.Microphone;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.StoragePaths;
import educate.dosmono.common.util.IMManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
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
import org.robolectric.shadows.ShadowStatFs;

/**
 * Chatting with a teacher, as the app opens it after signing in: the contacts tab's teachers page,
 * the teacher's detail and its start-chat button open the teacher chat, which shows the teacher's
 * online state and today's course in its side panel, sends and receives texts and sends a recorded
 * voice message. The education server stand-in (teachers, today's course) and the chat server
 * stand-in answer on loopback; the teacher's phone is a plain XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TeacherChatTest {

    private static final String PASSWORD = "abc12345";
    private static EducationServer server;
    private static ChatServer chat;
    private static int serial;

    private String me;
    private String friend;
    private String teacherId;
    private XMPPTCPConnection teacherPhone;
    private XMPPTCPConnection phone;
    private MainActivity main;

    @BeforeClass
    public static void startServers() throws Exception {
        server = EducationServer.start();
        chat = new ChatServer();
        chat.start(0);
        System.setProperty("javax.net.ssl.trustStore", chat.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // the app turns Smack's debugger on: on the JVM it prints, as the device's logs
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        // the build machine is busy: give replies more time than Smack's 5 seconds
        SmackConfiguration.setDefaultPacketReplyTimeout(20000);
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        EducationServer.stop();
        // the server library's TLS shutdown can block: the forked test JVM ends with the class
        Thread stop = new Thread(chat::stop);
        stop.setDaemon(true);
        stop.start();
        stop.join(10000);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(EducationServer.SETTING, server.getBaseUrl());
        serial++;
        String phoneNumber = "1390000" + String.format("%04d", serial);
        JSONObject user = server.state().addUser(phoneNumber, PASSWORD);
        user.put("nickname", "Kid " + serial);
        user.put("gradeInfo", "一年级");
        user.put("learnTime", "未学过");
        user.put("classLanguage", 3);
        // a course is set: the teacher chat's side panel shows today's lesson
        user.put("classType", 1);
        user.put("volume", "V3-1-1");
        user.put("classtid", "L3-1-1-1");
        me = user.getString("monoid");
        friend = "9" + me;
        chat.addUser(me, PASSWORD, "Kid " + serial).addUser(friend, PASSWORD, "Friend " + serial);
        teacherId = "8" + me;
        MessageEndpoints.addTeacher(server.state(), teacherId, "Miss Li " + serial, 1, "3", 2);
        chat.addUser(teacherId, PASSWORD, "Miss Li " + serial);

        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, android.os.Process.myTid(), new android.os.Handler(android.os.Looper.getMainLooper()));
        AsmackConfig.build().serverHost("127.0.0.1").serverPort(chat.getPort()).serverName(ChatServer.DOMAIN)
                .loginResource("educate").init(app);
        XmppMessageService service = Robolectric.buildService(XmppMessageService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XmppMessageService.class), service.onBind(new Intent(app, XmppMessageService.class)));

        // the friend's phone befriends this user before the sign-in, which fetches the contacts
        phone = phone(friend);
        assertEquals(8000, request(phone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        signIn(phoneNumber);
    }

    @After
    public void tearDown() throws Exception {
        IMManager.getInstance().closeXMPP();
        if (phone != null) {
            phone.disconnect();
        }
        if (teacherPhone != null) {
            teacherPhone.disconnect();
        }
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
    }

    /** The splash opens the login screen; the password tab signs in and opens the main screen. */
    private void signIn(String phoneNumber) throws InterruptedException {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class,
                resolve(Shadows.shadowOf(start).getNextStartedActivity())).setup().get();
        login.findViewById(com.fenrorex.educate.R.id.login_tv_tab_right).performClick();
        ((EditText) login.findViewById(com.fenrorex.educate.R.id.login_et_phone)).setText(phoneNumber);
        ((EditText) login.findViewById(com.fenrorex.educate.R.id.login_et_pwd)).setText(PASSWORD);
        login.findViewById(com.fenrorex.educate.R.id.login_bt_login).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("signed in", next[0]);
        assertEquals("com.fenrorex.educate.children.main.home", next[0].getAction());
        main = open(next[0]);
    }

    /** A tab of the main screen, picked in its bottom bar. */
    private <F extends Fragment> F tab(int index, Class<F> type) throws InterruptedException {
        CommonTabLayout tabs = main.findViewById(com.fenrorex.educate.R.id.main_navigation);
        tabs.getChildAt(index).performClick();
        settle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the main screen");
    }

    /** The screen an intent opens, as the system delivers it. */
    @SuppressWarnings("unchecked")
    private static <A extends Activity> A open(Intent intent) throws InterruptedException {
        assertNotNull("a screen was opened", intent);
        Intent resolved = resolve(intent);
        Class<A> type;
        try {
            type = (Class<A>) Class.forName(resolved.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        A screen = Robolectric.buildActivity(type, resolved).setup().get();
        settle();
        return screen;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The texts shown in a view and its children. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2000);
    }

    private static List<String> rows(RecyclerView list) {
        layOut(list);
        return texts(list);
    }

    private XMPPTCPConnection phone(String monoid) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", chat.getPort(), ChatServer.DOMAIN);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login((monoid.equals(teacherId) ? "teacher#" : "student#") + monoid, PASSWORD, "phone");
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

    /** A request of the app's IQ protocol from the friend's phone. */
    private static BaseBean request(XMPPTCPConnection connection, String action, Object content) throws Exception {
        ProviderManager.addIQProvider("query", "com.fenrorex.openfire.iqhandler",
                new ElementIQProvider("query", "com.fenrorex.openfire.iqhandler"));
        IQRequestParentBean iq = new IQRequestParentBean(new IMProtocal(action, "iq", "", content), "query",
                "com.fenrorex.openfire.iqhandler");
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        connection.sendPacket(iq);
        ValueIQ reply = (ValueIQ) collector.nextResult(10000);
        collector.cancel();
        return JSON.parseObject(reply.getValue(), BaseBean.class);
    }

    private static String words(Message message) {
        IMProtocal protocal = JSON.parseObject(message.getBody(), IMProtocal.class);
        return JSON.parseObject(String.valueOf(protocal.getContent()), TextMessageBean.class).getSourceDate();
    }

    /** The teachers page of the contacts tab, the teacher's detail and its start-chat button. */
    private TeacherChatActivity openTeacherChat() throws Exception {
        // the microphone and storage the chat asks for are granted
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // the conversations tab signs in to the chat server
        tab(1, MagicChatFragment.class);
        ContactFragment contacts = tab(2, ContactFragment.class);
        RecyclerView teachers = null;
        for (Fragment page : contacts.getActivity().getSupportFragmentManager().getFragments()) {
            if (page instanceof TeacherListFragment) {
                teachers = page.getView().findViewById(R.id.teacher_recyclerView_t);
            }
        }
        assertNotNull("the teachers page", teachers);
        RecyclerView list = teachers;
        await(() -> rows(list).contains("Miss Li " + serial));
        View row = null;
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Miss Li " + serial)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.performClick();
        TeacherDetailActivity detail = open(Shadows.shadowOf(main).getNextStartedActivity());
        detail.findViewById(R.id.teacher_btn_class).performClick();
        Intent[] next = new Intent[1];
        // (the platform's permission screen the base screen asks through is passed over)
        await(() -> (next[0] = Shadows.shadowOf(detail).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        return open(next[0]);
    }

    @Test
    public void theTeacherChatShowsTheTeacherAndTodaysCourseAndCarriesTexts() throws Exception {
        teacherPhone = phone(teacherId);
        PacketCollector inbox = teacherPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        TeacherChatActivity screen = openTeacherChat();

        // the title: the teacher's name and online state
        await(() -> ((TextView) screen.findViewById(R.id.teacher_tv_type)).getText().length() > 0);
        assertEquals("Miss Li " + serial, ((TextView) screen.findViewById(R.id.teacher_tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.teacher_type_leisure),
                ((TextView) screen.findViewById(R.id.teacher_tv_type)).getText().toString());
        // the side panel: today's lesson and its words; tapping it opens the lesson
        View side = screen.findViewById(R.id.chatdetail_trl_course);
        await(() -> side.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, side.getVisibility());
        RecyclerView words = side.findViewById(R.id.teacher_recyclerView);
        assertFalse(rows(words).isEmpty());
        side.findViewById(R.id.teacher_rl_course).performClick();
        Intent[] lesson = new Intent[1];
        await(() -> (lesson[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull("the lesson opens", lesson[0]);
        assertEquals("com.educate.children.curriculum.transfer", lesson[0].getAction());
        assertNotNull(lesson[0].getExtras().get("class_info"));

        // an emoji picked in the panel goes to the teacher
        screen.findViewById(R.id.chatdetails_img_more).performClick();
        screen.findViewById(R.id.chatdetails_btn_emoji).performClick();
        android.widget.GridView emoji = (android.widget.GridView)
                ((ViewGroup) screen.findViewById(R.id.chat_emotionView)).getChildAt(0);
        String picked = (String) emoji.getAdapter().getItem(0);
        emoji.performItemClick(null, 0, 0);
        Message[] got = new Message[1];
        await(() -> (got[0] = (Message) inbox.pollResult()) != null);
        assertNotNull("the teacher's phone got the text", got[0]);
        assertEquals(picked, words(got[0]));

        // the teacher's answer shows in the chat
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate("well done");
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", teacherId, bean);
        protocal.setToUser(me);
        protocal.setPersonage(1);
        Message answer = new Message(IMClient.toUserJid(me), Message.Type.chat);
        answer.setBody(JSON.toJSONString(protocal));
        teacherPhone.sendPacket(answer);
        RecyclerView messages = screen.findViewById(R.id.rc_chat_recyclerView);
        await(() -> rows(messages).contains("well done"));
        assertTrue(rows(messages).toString(), rows(messages).contains("well done"));
        assertTrue(rows(messages).toString(), rows(messages).contains(picked));
    }

    @Test
    public void aVoiceRecordedInTheTeacherChatIsSentToTheTeacher() throws Exception {
        teacherPhone = phone(teacherId);
        PacketCollector inbox = teacherPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        Microphone microphone = Microphone.plug(EngineConfig.clipPcm());
        ShadowStatFs.registerStats(StoragePaths.audioDir, 1000000, 1000000, 1000000);
        TeacherChatActivity screen = openTeacherChat();

        // hold "speak English": the recording is sent as it is
        View button = screen.findViewById(R.id.chatdetails_btn_en);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        microphone.replay();
        await(microphone::clipPlayed);
        ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        Message[] got = new Message[1];
        await(() -> (got[0] = (Message) inbox.pollResult()) != null);
        assertNotNull("the teacher's phone got the voice message", got[0]);
        IMProtocal sent = JSON.parseObject(got[0].getBody(), IMProtocal.class);
        assertEquals(ImQueryCode.CHAT_AUDIO.getQuery(), sent.getQuery());
        String url = JSON.parseObject(String.valueOf(sent.getContent()), AudioMessageBean.class).getAudioUrl();
        assertTrue(url, url.startsWith("http"));
        settle();
        RecyclerView messages = screen.findViewById(R.id.rc_chat_recyclerView);
        layOut(messages);
        TextView duration = messages.findViewById(R.id.tvDuration);
        assertNotNull("the chat shows the voice message", duration);
        assertTrue(duration.getText().toString(), duration.getText().toString().endsWith("''"));
    }
}
