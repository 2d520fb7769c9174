package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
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
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.iq.ElementIQProvider;
import com.fenrorex.asmack.iq.IQRequestParentBean;
import com.fenrorex.asmack.iq.ValueIQ;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.children.main.activity.start.StartActivity;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.openfire.ChatServer;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.util.IMManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the chat tests share: the education server stand-in and the chat server stand-in on
 * loopback for a test class, the app pointed at them, accounts of both, signing in on the login
 * screen, screens opened as the system delivers them, what a list shows, and phones (plain XMPP
 * clients) that send and receive the app's protocol.
 */
public final class ChatWorld {

    public static final String PASSWORD = "abc12345";
    public static EducationServer server;
    public static ChatServer chat;

    private ChatWorld() {
    }

    /** Starts the stand-ins as the start does, once a test class. */
    public static void startServers() throws Exception {
        AppRunner.startStandIns();
        server = EducationServer.start();
        chat = AppRunner.chat;
        // the app turns Smack's debugger on: on the JVM it prints, as the device's logs
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
    }

    public static void stopServers() throws InterruptedException {
        EducationServer.stop();
        // the server library's TLS shutdown can block: the forked test JVM ends with the class
        Thread stop = new Thread(chat::stop);
        stop.setDaemon(true);
        stop.start();
        stop.join(10000);
        AppRunner.chat = null;
    }

    /** Points this test's app at the stand-ins, as the start does. */
    public static Application pointAppAtServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, android.os.Process.myTid(), new android.os.Handler(android.os.Looper.getMainLooper()));
        AppRunner.startStandIns();
        return app;
    }

    /** The app leaves the chat server, the phones hang up, the chat store closes. */
    public static void closeApp(XMPPTCPConnection... phones) throws Exception {
        IMManager.getInstance().closeXMPP();
        for (XMPPTCPConnection phone : phones) {
            if (phone != null) {
                phone.disconnect();
            }
        }
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
    }

    /** An account of both servers, as registering makes one; its monoid. */
    public static String account(String phoneNumber, String nickname) {
        JSONObject user = server.state().addUser(phoneNumber, PASSWORD);
        user.put("nickname", nickname);
        user.put("gradeInfo", "一年级");
        user.put("learnTime", "未学过");
        user.put("classLanguage", 3);
        chat.addUser(user.getString("monoid"), PASSWORD, nickname);
        return user.getString("monoid");
    }

    /** The splash opens the login screen; the password tab signs in: the screen it opens (the main screen). */
    public static Intent signIn(String phoneNumber) throws InterruptedException {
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
        return next[0];
    }

    /**
     * The friend's phone befriends this user before the sign-in, which fetches the contacts; the
     * main screen that the sign-in opens.
     */
    public static MainActivity befriendAndSignIn(XMPPTCPConnection friendPhone, String friend, String me, String phoneNumber)
            throws Exception {
        assertEquals(8000, request(friendPhone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        Intent home = signIn(phoneNumber);
        assertEquals("com.fenrorex.educate.children.main.home", home.getAction());
        return open(home);
    }

    /** A tab of the main screen, picked in its bottom bar. */
    public static <F extends Fragment> F tab(MainActivity main, int index, Class<F> type) throws InterruptedException {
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

    /** A page of the main screen's contacts tab, picked in its tab bar. */
    public static View contactsPage(MainActivity main, int index, Class<? extends Fragment> type) throws InterruptedException {
        ContactFragment contacts = tab(main, 2, ContactFragment.class);
        com.flyco.tablayout.SlidingTabLayout pages = contacts.getView().findViewById(com.fenrorex.educate.message.R.id.contact_stl);
        pages.setCurrentTab(index);
        settle();
        // the tab bar hands its pages to the activity's fragment manager
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the contacts tab");
    }

    /** The screen an intent opens, as the system delivers it. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) throws InterruptedException {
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

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The texts shown in a view and its children. */
    public static List<String> texts(View view) {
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

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2000);
    }

    public static List<String> rows(RecyclerView list) {
        layOut(list);
        return texts(list);
    }

    /** A phone signed in to the chat server as the given user. */
    public static XMPPTCPConnection phone(String monoid) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", chat.getPort(), ChatServer.DOMAIN);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login("student#" + monoid, PASSWORD, "phone");
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

    /** A request of the app's IQ protocol from a phone. */
    public static BaseBean request(XMPPTCPConnection connection, String action, Object content) throws Exception {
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

    /** A message of the app's protocol from a phone to a user. */
    public static void send(XMPPTCPConnection phone, String from, String to, ImQueryCode query, Object content) throws Exception {
        IMProtocal protocal = new IMProtocal(query.getQuery(), "message", from, content);
        protocal.setToUser(to);
        Message message = new Message(IMClient.toUserJid(to), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
    }

    /** The next message of the given query that reaches a phone. */
    public static IMProtocal received(PacketCollector inbox, ImQueryCode query) {
        for (Message got; (got = (Message) inbox.nextResult(10000)) != null; ) {
            IMProtocal protocal = JSON.parseObject(got.getBody(), IMProtocal.class);
            if (protocal != null && query.getQuery().equals(protocal.getQuery())) {
                return protocal;
            }
        }
        throw new AssertionError("the phone got no " + query);
    }

    /** The words of a text message. */
    public static String words(Message message) {
        return words(JSON.parseObject(message.getBody(), IMProtocal.class));
    }

    public static String words(IMProtocal protocal) {
        return JSON.parseObject(String.valueOf(protocal.getContent()), TextMessageBean.class).getSourceDate();
    }
}
