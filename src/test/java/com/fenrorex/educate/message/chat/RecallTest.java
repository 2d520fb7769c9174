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
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.asmack.service.XmppMessageService;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.children.main.activity.start.StartActivity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.openfire.ChatServer;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.app.EducateApp;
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

/**
 * Recalling a message from the message menu of a chat, as the app opens it after signing in: the
 * sender's row turns into the recall notice and the friend's phone (a plain XMPP client) is told
 * which message was recalled. The education server stand-in and the chat server stand-in answer
 * on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecallTest {

    private static final String PASSWORD = "abc12345";
    private static EducationServer server;
    private static ChatServer chat;
    private static int serial;

    private String me;
    private String friend;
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
        me = user.getString("monoid");
        friend = "9" + me;
        chat.addUser(me, PASSWORD, "Kid " + serial).addUser(friend, PASSWORD, "Friend " + serial);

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
        connection.login("student#" + monoid, PASSWORD, "phone");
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

    private ChatActivity openChatWithFriend() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(caller, friend, 1);
        return open(Shadows.shadowOf(caller).getNextStartedActivity());
    }

    /** The menu a long press opens on a message row, and its item with the given label. */
    private static void pickFromMessageMenu(RecyclerView messages, String text, String label) {
        layOut(messages);
        View row = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (texts(messages.getChildAt(i)).contains(text)) {
                row = messages.getChildAt(i).findViewById(R.id.ll_text);
            }
        }
        assertNotNull("a row shows " + text, row);
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the message menu shows", menu);
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu " + texts(items));
    }

    @Test
    public void aMessageRecalledFromTheMenuChangesOnBothSides() throws Exception {
        tab(1, MagicChatFragment.class);
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChatWithFriend();
        ((EditText) chat.findViewById(R.id.chatdetails_edt_input)).setText("take it back");
        chat.findViewById(R.id.chatdetails_tv_send).performClick();
        settle();
        Message sent = (Message) inbox.nextResult(10000);
        assertNotNull("the friend's phone got the text", sent);
        long sentId = JSON.parseObject(sent.getBody(), IMProtocal.class).getMessageId();

        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("take it back"));
        pickFromMessageMenu(messages, "take it back", "撤回");

        // the sender's row turns into the recall notice
        await(() -> rows(messages).contains(chat.getString(R.string.you_recall_one_message)));
        assertTrue(rows(messages).toString(), rows(messages).contains(chat.getString(R.string.you_recall_one_message)));
        assertFalse(rows(messages).toString(), rows(messages).contains("take it back"));
        // the friend's phone is told which message to take back
        Message recall = (Message) inbox.nextResult(10000);
        assertNotNull("the friend's phone got the recall", recall);
        IMProtocal told = JSON.parseObject(recall.getBody(), IMProtocal.class);
        assertEquals(ImQueryCode.CHAT_MSG_RECALL.getQuery(), told.getQuery());
        assertEquals(sentId, (long) told.getMessageId());
    }

    /** The friend recalls a message: the open chat shows the recall in its place. */
    @Test
    public void aMessageTheFriendRecallsChangesInTheOpenChat() throws Exception {
        tab(1, MagicChatFragment.class);
        ChatActivity chat = openChatWithFriend();
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate("oops wrong chat");
        IMProtocal text = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", friend, bean);
        text.setToUser(me);
        send(text);
        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("oops wrong chat"));

        IMProtocal recall = new IMProtocal(ImQueryCode.CHAT_MSG_RECALL.getQuery(), "message", friend, null);
        recall.setToUser(me);
        recall.setMessageId(text.getMessageId());
        send(recall);
        String notice = "\"Friend " + serial + "\"" + chat.getString(R.string.recall_one_message);
        await(() -> rows(messages).contains(notice));
        assertTrue(rows(messages).toString(), rows(messages).contains(notice));
        assertFalse(rows(messages).toString(), rows(messages).contains("oops wrong chat"));
    }

    private void send(IMProtocal protocal) throws Exception {
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
    }
}
