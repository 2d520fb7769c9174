package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.fenrorex.asmack.data.ChatEntityQuery;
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
import com.fenrorex.educate.server.MessageEndpoints;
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
 * The chat screens as the app opens them after signing in on the login screen: the main screen's
 * conversation list and contacts tabs, a chat, the groups page and the create-group screen, the
 * teachers page and grading a teacher; the education
 * server stand-in and the chat server stand-in answer on loopback, and a friend's phone (a plain
 * XMPP client) is the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatScreensTest {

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

    private static String words(Message message) {
        IMProtocal protocal = JSON.parseObject(message.getBody(), IMProtocal.class);
        return JSON.parseObject(String.valueOf(protocal.getContent()), TextMessageBean.class).getSourceDate();
    }

    private ChatActivity openChatWithFriend() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(caller, friend, 1);
        return open(Shadows.shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void aTextSentInTheChatShowsInTheConversationList() throws Exception {
        MagicChatFragment conversations = tab(1, MagicChatFragment.class);
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));

        ChatActivity chat = openChatWithFriend();
        ((EditText) chat.findViewById(R.id.chatdetails_edt_input)).setText("hello there");
        chat.findViewById(R.id.chatdetails_tv_send).performClick();
        settle();

        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend's phone got the text", got);
        assertEquals("hello there", words(got));
        RecyclerView list = conversations.getView().findViewById(R.id.message_rcv);
        await(() -> rows(list).contains("hello there"));
        assertTrue(rows(list).toString(), rows(list).contains("hello there"));
        assertTrue(rows(list).toString(), rows(list).contains("Friend " + serial));
    }

    @Test
    public void aMessageFromTheFriendShowsUnreadAndOpensItsChat() throws Exception {
        MagicChatFragment conversations = tab(1, MagicChatFragment.class);
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate("are you there");
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", friend, bean);
        protocal.setToUser(me);
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);

        RecyclerView list = conversations.getView().findViewById(R.id.message_rcv);
        await(() -> rows(list).contains("are you there"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("are you there"));
        assertTrue(rows.toString(), rows.contains("1"));

        // tapping the row opens the chat, which shows the message
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ll_content).performClick();
        Intent opened = Shadows.shadowOf(conversations.getActivity()).getNextStartedActivity();
        ChatActivity chat = open(opened);
        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("are you there"));
        assertTrue(rows(messages).toString(), rows(messages).contains("are you there"));
    }

    @Test
    public void aGroupCreatedFromTheGroupsPageShowsInIt() throws Exception {
        ContactFragment contacts = tab(2, ContactFragment.class);
        android.support.v4.view.ViewPager pages = contacts.getView().findViewById(R.id.contact_content_vp);
        pages.setCurrentItem(3);
        settle();
        View groups = null;
        // the tab bar hands its pages to the activity's fragment manager
        for (Fragment page : contacts.getActivity().getSupportFragmentManager().getFragments()) {
            if (page instanceof GroupFragment) {
                groups = page.getView();
            }
        }
        assertNotNull("the groups page", groups);
        groups.findViewById(R.id.group_btn_creat).performClick();
        CreateGroupActivity create = open(Shadows.shadowOf(contacts.getActivity()).getNextStartedActivity());

        ((EditText) create.findViewById(R.id.create_group_edt)).setText("StudyClub");
        create.findViewById(R.id.btn_create_group_buttom).performClick();
        await(create::isFinishing);
        assertTrue("the create screen closes", create.isFinishing());

        RecyclerView groupList = groups.findViewById(R.id.group_rv);
        await(() -> rows(groupList).contains("StudyClub"));
        assertTrue(rows(groupList).toString(), rows(groupList).contains("StudyClub"));
    }

    @Test
    public void theTeachersPageListsTheTeachersAndCollectsOne() throws Exception {
        JSONObject teacher = MessageEndpoints.addTeacher(server.state(), "8" + me, "Miss Li " + serial, 1, "3", 2);
        // the contacts screen as the me tab's friends entry opens it
        ContactsActivity contacts = open(new Intent("com.fenrorex.educate.message.chat.ContactsActivity"));
        RecyclerView teachers = null;
        for (Fragment page : contacts.getSupportFragmentManager().getFragments()) {
            if (page instanceof TeacherListFragment) {
                teachers = page.getView().findViewById(R.id.teacher_recyclerView_t);
            }
        }
        assertNotNull("the teachers page", teachers);
        RecyclerView list = teachers;
        await(() -> rows(list).contains("Miss Li " + serial));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Miss Li " + serial));
        assertTrue(rows.toString(), rows.contains(contacts.getString(R.string.teacher_type_leisure)));

        View like = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Miss Li " + serial)) {
                like = list.getChildAt(i).findViewById(R.id.teacher_rl_like_t);
            }
        }
        assertNotNull(like);
        like.performClick();
        await(() -> teacher.getJSONArray("collectors").contains(me));
        assertTrue("collected on the server", teacher.getJSONArray("collectors").contains(me));
    }

    @Test
    public void gradingATeacherSendsEachRatingUnderItsOwnName() throws Exception {
        JSONObject teacher = MessageEndpoints.addTeacher(server.state(), "8" + me, "Miss Li " + serial, 1, "3", 2);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GradeActivity.startForResult(caller, teacher.getString("monoid"), 2, 0);
        GradeActivity grade = open(Shadows.shadowOf(caller).getNextStartedActivity());

        ((android.widget.RatingBar) grade.findViewById(R.id.teacher_ratingBar_speed)).setRating(3);
        ((android.widget.RatingBar) grade.findViewById(R.id.teacher_ratingBar_way)).setRating(4);
        ((android.widget.RatingBar) grade.findViewById(R.id.teacher_ratingBar_voice)).setRating(5);
        RecyclerView impressions = grade.findViewById(R.id.teacher_recyclerView);
        layOut(impressions);
        impressions.getChildAt(0).performClick();
        grade.findViewById(R.id.teacher_btn_grade).performClick();

        await(() -> !teacher.getJSONArray("appraisals").isEmpty());
        JSONObject given = teacher.getJSONArray("appraisals").getJSONObject(0);
        assertEquals(3, given.getIntValue("responseSpeed"));
        assertEquals("the way of teaching", 4, given.getIntValue("teachingMethod"));
        assertEquals("the pronunciation", 5, given.getIntValue("pronunciation"));
        assertEquals("1", given.getString("impressionAppaisement"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChatWithFriend();
        View send = chat.findViewById(R.id.chatdetails_tv_send);
        ((EditText) chat.findViewById(R.id.chatdetails_edt_input)).setText("   ");
        assertEquals("no send button for blank text", View.GONE, send.getVisibility());
        send.performClick();
        settle();

        assertNull(inbox.nextResult(1500));
        assertTrue(ChatEntityQuery.listBySession(friend).isEmpty());
        assertFalse(chat.isFinishing());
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
    public void theMessageMenuCopiesAndDeletesAMessage() throws Exception {
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate("copy me");
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", friend, bean);
        protocal.setToUser(me);
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
        await(() -> !ChatEntityQuery.listBySession(friend).isEmpty());

        ChatActivity chat = openChatWithFriend();
        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("copy me"));

        pickFromMessageMenu(messages, "copy me", "复制");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pickFromMessageMenu(messages, "copy me", "删除");
        await(() -> ChatEntityQuery.listBySession(friend).isEmpty());
        assertTrue("gone from the store", ChatEntityQuery.listBySession(friend).isEmpty());
        settle();
        assertFalse(rows(messages).toString(), rows(messages).contains("copy me"));
    }
}
