package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.requestBean.AddUserToGroupReq;
import com.fenrorex.asmack.requestBean.CreateGroupReq;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.asmack.requestBean.GroupAuthReq;
import com.fenrorex.asmack.requestBean.SingleGroupInfoReq;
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
import java.util.Collections;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The group screens as the app opens them after signing in: the groups page of the contacts tab,
 * group info and what it opens (management, rename, announcement, members, invite, QR card, more
 * operations), applying to join, and the group notifications of the conversation list. The chat
 * server stand-in answers; a friend's phone (a plain XMPP client) is the other member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupScreensTest {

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
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        SmackConfiguration.setDefaultPacketReplyTimeout(20000);
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        EducationServer.stop();
        Thread stop = new Thread(chat::stop);
        stop.setDaemon(true);
        stop.start();
        stop.join(10000);
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(EducationServer.SETTING, server.getBaseUrl());
        serial++;
        String phoneNumber = "1391000" + String.format("%04d", serial);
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

        phone = phone(friend);
        assertEquals(8000, request(phone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        signIn(phoneNumber);
        // the conversation tab starts the app's message manager, which the group screens send by
        tab(1, MagicChatFragment.class);
    }

    @After
    public void tearDown() throws Exception {
        IMManager.getInstance().closeXMPP();
        if (phone != null) {
            phone.disconnect();
        }
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
    }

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
        main = open(next[0]);
    }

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

    /** The screen the given one opened last. */
    private static <A extends Activity> A next(Activity from) throws InterruptedException {
        return open(Shadows.shadowOf(from).getNextStartedActivity());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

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

    /** The row of a list (or of a list inside it) that shows the text. */
    private static View row(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) {
                RecyclerView inner = child instanceof ViewGroup ? innerList((ViewGroup) child) : null;
                return inner != null ? row(inner, text) : child;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    private static RecyclerView innerList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup && innerList((ViewGroup) child) != null) {
                return innerList((ViewGroup) child);
            }
        }
        return null;
    }

    /** Confirms the dialog shown last (the app's prompt and quick dialogs). */
    private static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog asks", dialog);
        View ok = dialog.findViewById(R.id.prompt_btn_confirm);
        if (ok == null) {
            ok = dialog.findViewById(R.id.dialog_enter);
        }
        ok.performClick();
        settle();
    }

    private XMPPTCPConnection phone(String monoid) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", chat.getPort(), ChatServer.DOMAIN);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login("student#" + monoid, PASSWORD, "phone");
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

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

    /** The group as the friend's phone sees it on the server. */
    private JSONObject groupOnServer(String roomid) throws Exception {
        BaseBean info = request(phone, "getmucinfo", new SingleGroupInfoReq(roomid));
        assertEquals(8000, info.getCode());
        return JSON.parseObject(String.valueOf(info.getBody())).getJSONObject("content");
    }

    /** The monoids of the group's members on the server. */
    private List<String> membersOnServer(String roomid) throws Exception {
        List<String> monoids = new ArrayList<>();
        for (Object member : groupOnServer(roomid).getJSONArray("memberfriends")) {
            monoids.add(((JSONObject) member).getString("monoid"));
        }
        return monoids;
    }

    /** The next message of the given query that reaches the friend's phone. */
    private static IMProtocal received(PacketCollector inbox, ImQueryCode query) {
        for (Message got; (got = (Message) inbox.nextResult(10000)) != null; ) {
            IMProtocal protocal = JSON.parseObject(got.getBody(), IMProtocal.class);
            if (protocal != null && query.getQuery().equals(protocal.getQuery())) {
                return protocal;
            }
        }
        throw new AssertionError("the phone got no " + query);
    }

    private View groupsPage(ContactFragment contacts) throws InterruptedException {
        android.support.v4.view.ViewPager pages = contacts.getView().findViewById(R.id.contact_content_vp);
        pages.setCurrentItem(3);
        settle();
        for (Fragment page : contacts.getActivity().getSupportFragmentManager().getFragments()) {
            if (page instanceof GroupFragment) {
                return page.getView();
            }
        }
        throw new AssertionError("no groups page");
    }

    /** Creates a group of this user's from the groups page; its room id. */
    private String createGroup(View groups, String name) throws Exception {
        groups.findViewById(R.id.group_btn_creat).performClick();
        CreateGroupActivity create = next(main);
        ((EditText) create.findViewById(R.id.create_group_edt)).setText(name);
        create.findViewById(R.id.btn_create_group_buttom).performClick();
        await(create::isFinishing);
        RecyclerView list = groups.findViewById(R.id.group_rv);
        await(() -> rows(list).contains(name));
        return String.valueOf(com.fenrorex.asmack.data.GroupQuery.searchGroups(name).get(0).getRoomid());
    }

    /** Taps the group in the groups page: its info screen. */
    private GroupInfoActivity openGroup(View groups, String name) throws InterruptedException {
        RecyclerView list = groups.findViewById(R.id.group_rv);
        await(() -> rows(list).contains(name));
        row(list, name).performClick();
        GroupInfoActivity info = next(main);
        TextView shown = info.findViewById(R.id.tv_group_name);
        await(() -> name.equals(shown.getText().toString()));
        assertEquals(name, shown.getText().toString());
        return info;
    }

    /** A group the friend's phone creates on the server; its room id. */
    private String phoneCreatesGroup(String name, boolean verify) throws Exception {
        BaseBean created = request(phone, "setcreateroom", new CreateGroupReq("", Integer.MAX_VALUE, 1, name));
        String content = JSON.parseObject(String.valueOf(created.getBody())).getString("content");
        String roomid = JSON.parseObject(content).getString("roomid");
        if (verify) {
            assertEquals(8000, request(phone, "setcanverif", new GroupAuthReq(roomid, "1")).getCode());
        }
        return roomid;
    }

    /** A message of the app's protocol from the friend's phone to this user. */
    private void phoneSends(ImQueryCode query, Object content) throws Exception {
        IMProtocal protocal = new IMProtocal(query.getQuery(), "message", friend, content);
        protocal.setToUser(me);
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
    }

    /** The info screen of a group, as a search or a scanned card opens it. */
    private GroupInfoActivity groupInfo(String roomid) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GroupInfoActivity.start(caller, roomid, "");
        GroupInfoActivity info = next(caller);
        TextView id = info.findViewById(R.id.tv_group_id);
        await(() -> roomid.equals(id.getText().toString()));
        return info;
    }

    private static String contentOf(IMProtocal protocal, String field) {
        return JSON.parseObject(String.valueOf(protocal.getContent())).getString(field);
    }

    @Test
    public void theOwnerRenamesTheGroupAndSetsANicknameInIt() throws Exception {
        View groups = groupsPage(tab(2, ContactFragment.class));
        String roomid = createGroup(groups, "Readers");
        GroupInfoActivity info = openGroup(groups, "Readers");

        info.findViewById(R.id.ll_group_manage).performClick();
        GroupManageActivity manage = next(info);
        manage.findViewById(R.id.ll_group_name).performClick();
        ModifyNameActivity rename = next(manage);
        ((EditText) rename.findViewById(R.id.et_name)).setText("Bookworms");
        rename.findViewById(R.id.tv_save).performClick();
        await(rename::isFinishing);
        assertTrue("the rename screen closes", rename.isFinishing());
        assertEquals("Bookworms", ((TextView) manage.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("Bookworms", groupOnServer(roomid).getString("roomname"));
        RecyclerView list = groups.findViewById(R.id.group_rv);
        await(() -> rows(list).contains("Bookworms"));
        assertTrue(rows(list).toString(), rows(list).contains("Bookworms"));

        // the own nickname in the group
        info.findViewById(R.id.ll_group_myname).performClick();
        ModifyNameActivity nickname = next(info);
        ((EditText) nickname.findViewById(R.id.et_name)).setText("Captain");
        nickname.findViewById(R.id.tv_save).performClick();
        await(nickname::isFinishing);
        assertTrue("the nickname screen closes", nickname.isFinishing());
        GroupInfoActivity again = openGroup(groups, "Bookworms");
        TextView myName = again.findViewById(R.id.tv_group_myname);
        await(() -> "Captain".equals(myName.getText().toString()));
        assertEquals("Captain", myName.getText().toString());
    }
    @Test
    public void theOwnerEditsTheAnnouncementAndIntroAndTheMembersGetThem() throws Exception {
        View groups = groupsPage(tab(2, ContactFragment.class));
        String roomid = createGroup(groups, "Club");
        // the friend joins the open group, as the app's own join does
        assertEquals(8000, request(phone, "setaddmember", new AddUserToGroupReq(roomid, Collections.singletonList(friend))).getCode());
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        GroupInfoActivity info = openGroup(groups, "Club");
        info.findViewById(R.id.ll_group_manage).performClick();
        GroupManageActivity manage = next(info);

        manage.findViewById(R.id.ll_group_issue_anno).performClick();
        GroupAnnouncementActivity announcement = next(manage);
        TextView commit = announcement.findViewById(R.id.group_anno_commit);
        await(() -> commit.getVisibility() == View.VISIBLE);
        assertEquals(announcement.getString(R.string.edit), commit.getText().toString());
        commit.performClick();
        EditText words = announcement.findViewById(R.id.edt_content);
        words.requestFocus();
        words.setText("Bring your books");
        commit.performClick();
        await(announcement::isFinishing);
        assertTrue("the announcement screen closes", announcement.isFinishing());
        IMProtocal notice = received(inbox, ImQueryCode.GROUP_NOTICE);
        assertEquals("Bring your books", contentOf(notice, "noticeStr"));
        assertEquals("Bring your books", groupOnServer(roomid).getString("subject"));

        manage.findViewById(R.id.ll_group_intro).performClick();
        GroupAnnouncementActivity intro = next(manage);
        TextView issue = intro.findViewById(R.id.group_anno_commit);
        await(() -> issue.getVisibility() == View.VISIBLE);
        ((EditText) intro.findViewById(R.id.edt_content)).setText("We read together");
        issue.performClick();
        await(intro::isFinishing);
        assertEquals("We read together", groupOnServer(roomid).getString("roomdescription"));

        // the join verification switch
        manage.findViewById(R.id.cb_group_roomclassify).performClick();
        await(() -> {
            try {
                return "1".equals(groupOnServer(roomid).getString("canverif"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("1", groupOnServer(roomid).getString("canverif"));
    }

    /** The friend's phone applies to join the group; the group notifications as the conversation list opens them. */
    private GroupNotiActivity applicationArrives(String roomid, String reason) throws Exception {
        MagicChatFragment conversations = tab(1, MagicChatFragment.class);
        AddGroupMessageBean apply = new AddGroupMessageBean();
        apply.setRoomid(roomid);
        apply.setReason(reason);
        apply.setInviter("");
        phoneSends(ImQueryCode.ROOM_APPLY, apply);

        RecyclerView list = conversations.getView().findViewById(R.id.message_rcv);
        String notify = main.getString(R.string.message_group_notify);
        await(() -> rows(list).contains(notify));
        row(list, notify).findViewById(R.id.item_ll_content).performClick();
        GroupNotiActivity notices = next(main);
        RecyclerView noticeList = notices.findViewById(R.id.rv_group_noti);
        await(() -> rows(noticeList).contains(reason));
        assertTrue(rows(noticeList).toString(), rows(noticeList).contains("Friend " + serial));
        return notices;
    }

    @Test
    public void theOwnerAgreesToAnApplicationInTheGroupNotifications() throws Exception {
        View groups = groupsPage(tab(2, ContactFragment.class));
        String roomid = createGroup(groups, "Chess");
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        GroupNotiActivity notices = applicationArrives(roomid, "let me play");

        RecyclerView noticeList = notices.findViewById(R.id.rv_group_noti);
        row(noticeList, "let me play").findViewById(R.id.noti_revert).performClick();
        String agreed = notices.getString(R.string.haved_agree);
        await(() -> rows(noticeList).contains(agreed));
        assertTrue(rows(noticeList).toString(), rows(noticeList).contains(agreed));
        assertEquals(roomid, contentOf(received(inbox, ImQueryCode.ROOMMASTER_AGREE_APPLY), "roomid"));

        GroupInfoActivity info = openGroup(groups, "Chess");
        info.findViewById(R.id.ll_group_member).performClick();
        GroupMembersActivity members = next(info);
        RecyclerView memberList = members.findViewById(R.id.group_members_rv);
        await(() -> rows(memberList).contains("Friend " + serial));
        assertTrue(rows(memberList).toString(), rows(memberList).contains("Friend " + serial));
    }

    @Test
    public void theOwnerRefusesAnApplicationWithAReason() throws Exception {
        View groups = groupsPage(tab(2, ContactFragment.class));
        String roomid = createGroup(groups, "Quiet");
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        GroupNotiActivity notices = applicationArrives(roomid, "me too");

        RecyclerView noticeList = notices.findViewById(R.id.rv_group_noti);
        row(noticeList, "me too").performClick();
        JoinGroupApplyActivity detail = next(notices);
        TextView reason = detail.findViewById(R.id.tv_join_apply_reason);
        await(() -> "me too".equals(reason.getText().toString()));
        detail.findViewById(R.id.btn_join_apply_refuse).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_select_ed)).setText("we are full");
        dialog.findViewById(R.id.dialog_select_btn_firm).performClick();
        await(detail::isFinishing);
        assertTrue("the detail closes", detail.isFinishing());

        IMProtocal refused = received(inbox, ImQueryCode.ROOM_REFUSE);
        assertEquals(roomid, contentOf(refused, "roomid"));
        assertEquals("we are full", contentOf(refused, "reason"));
        assertFalse(membersOnServer(roomid).contains(friend));
        String shown = notices.getString(R.string.haved_refuse);
        GroupNotiActivity again = open(new Intent(main, GroupNotiActivity.class));
        RecyclerView list = again.findViewById(R.id.rv_group_noti);
        await(() -> rows(list).contains(shown));
        assertTrue(rows(list).toString(), rows(list).contains(shown));

        // clearing all the notifications
        again.findViewById(R.id.tv_group_noti_clear).performClick();
        confirm();
        await(again::isFinishing);
        assertTrue("the notifications close", again.isFinishing());
        GroupNotiActivity cleared = open(new Intent(main, GroupNotiActivity.class));
        RecyclerView none = cleared.findViewById(R.id.rv_group_noti);
        await(() -> rows(none).contains("暂时没有群通知消息"));
        assertTrue(rows(none).toString(), rows(none).contains("暂时没有群通知消息"));
    }

    @Test
    public void aUserAppliesToJoinAGroupThatAsksForVerification() throws Exception {
        String roomid = phoneCreatesGroup("Secret", true);
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        GroupInfoActivity info = groupInfo(roomid);
        assertEquals(info.getString(R.string.message_group_add_group),
                ((TextView) info.findViewById(R.id.btn_group_buttom)).getText().toString());
        info.findViewById(R.id.ll_group_bottom).performClick();
        ApplyJoinGroupActivity apply = next(info);
        ((EditText) apply.findViewById(R.id.apply_edt_content)).setText("I like secrets");
        apply.findViewById(R.id.apply_btn_submit).performClick();
        await(apply::isFinishing);
        assertTrue("the apply screen closes", apply.isFinishing());

        IMProtocal applied = received(inbox, ImQueryCode.ROOM_APPLY);
        assertEquals(roomid, contentOf(applied, "roomid"));
        assertEquals("I like secrets", contentOf(applied, "reason"));
        assertFalse("not a member yet", membersOnServer(roomid).contains(me));
    }

    @Test
    public void aUserJoinsAnOpenGroupAndLeavesIt() throws Exception {
        String roomid = phoneCreatesGroup("Open", false);
        GroupInfoActivity join = groupInfo(roomid);
        join.findViewById(R.id.ll_group_bottom).performClick();
        Intent chat = null;
        for (int i = 0; i < 100 && chat == null; i++) {
            settle();
            chat = Shadows.shadowOf(join).getNextStartedActivity();
        }
        assertNotNull("the group chat opens", chat);
        assertTrue(membersOnServer(roomid).contains(me));

        View groups = groupsPage(tab(2, ContactFragment.class));
        GroupInfoActivity info = openGroup(groups, "Open");
        info.findViewById(R.id.tv_group_more).performClick();
        MoreOperateActivity more = next(info);
        assertEquals(more.getString(R.string.out_group), ((TextView) more.findViewById(R.id.btn_more_buttom)).getText().toString());
        more.findViewById(R.id.ll_more_bottom).performClick();
        confirm();
        await(more::isFinishing);
        assertTrue("the screen closes", more.isFinishing());
        assertFalse(membersOnServer(roomid).contains(me));
        RecyclerView list = groups.findViewById(R.id.group_rv);
        await(() -> !rows(list).contains("Open"));
        assertFalse(rows(list).toString(), rows(list).contains("Open"));
    }

    @Test
    public void theOwnerDissolvesTheGroup() throws Exception {
        View groups = groupsPage(tab(2, ContactFragment.class));
        String roomid = createGroup(groups, "Gone");
        GroupInfoActivity info = openGroup(groups, "Gone");
        info.findViewById(R.id.tv_group_more).performClick();
        MoreOperateActivity more = next(info);
        assertEquals(more.getString(R.string.dissove_group), ((TextView) more.findViewById(R.id.btn_more_buttom)).getText().toString());
        more.findViewById(R.id.ll_more_bottom).performClick();
        confirm();
        await(more::isFinishing);
        assertTrue("the screen closes", more.isFinishing());
        assertEquals(9000, request(phone, "getmucinfo", new SingleGroupInfoReq(roomid)).getCode());
        RecyclerView list = groups.findViewById(R.id.group_rv);
        await(() -> !rows(list).contains("Gone"));
        assertFalse(rows(list).toString(), rows(list).contains("Gone"));
    }

    @Test
    public void theOwnerInvitesAFriendAndShowsTheGroupsQrCard() throws Exception {
        View groups = groupsPage(tab(2, ContactFragment.class));
        String roomid = createGroup(groups, "Pals");
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        GroupInfoActivity info = openGroup(groups, "Pals");
        RecyclerView heads = info.findViewById(R.id.rv_group_head);
        layOut(heads);
        // the last head is the add-member slot
        heads.getChildAt(heads.getChildCount() - 1).performClick();
        SelectFriendsActivity select = next(info);
        RecyclerView friends = select.findViewById(R.id.select_friends_rv);
        await(() -> rows(friends).contains("Friend " + serial));
        row(friends, "Friend " + serial).findViewById(R.id.img_friend_check).performClick();
        select.findViewById(R.id.tv_save).performClick();
        await(select::isFinishing);
        assertTrue("the select screen closes", select.isFinishing());
        IMProtocal invitation = received(inbox, ImQueryCode.CHAT_VCARD);
        assertEquals(roomid, contentOf(invitation, "roomid"));

        info.findViewById(R.id.ll_group_qrcode).performClick();
        ShowQRCodeActivity card = next(info);
        ImageView qr = card.findViewById(R.id.iv_qrcode);
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertTrue("the QR code shows", qr.getDrawable() instanceof BitmapDrawable);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.BinaryBitmap scanned = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("fenrorex/educate/children/group/" + roomid,
                new com.google.zxing.qrcode.QRCodeReader().decode(scanned).getText());
    }

    @Test
    public void theOwnerRemovesAMemberAndHandsTheGroupToAnother() throws Exception {
        String other = "8" + me;
        chat.addUser(other, PASSWORD, "Other " + serial);
        XMPPTCPConnection otherPhone = phone(other);
        try {
            View groups = groupsPage(tab(2, ContactFragment.class));
            String roomid = createGroup(groups, "Team");
            assertEquals(8000, request(phone, "setaddmember", new AddUserToGroupReq(roomid, Collections.singletonList(friend))).getCode());
            assertEquals(8000, request(otherPhone, "setaddmember", new AddUserToGroupReq(roomid, Collections.singletonList(other))).getCode());
            GroupInfoActivity info = openGroup(groups, "Team");

            info.findViewById(R.id.ll_group_member).performClick();
            GroupMembersActivity members = next(info);
            RecyclerView memberList = members.findViewById(R.id.group_members_rv);
            await(() -> rows(memberList).contains("Other " + serial));
            row(memberList, "Other " + serial).findViewById(R.id.teacher_btn_delete).performClick();
            await(() -> !rows(memberList).contains("Other " + serial));
            assertFalse(rows(memberList).toString(), rows(memberList).contains("Other " + serial));
            assertFalse(membersOnServer(roomid).contains(other));

            info.findViewById(R.id.ll_group_manage).performClick();
            GroupManageActivity manage = next(info);
            manage.findViewById(R.id.ll_group_transfer).performClick();
            GroupMembersActivity transfer = next(manage);
            RecyclerView candidates = transfer.findViewById(R.id.group_members_rv);
            await(() -> rows(candidates).contains("Friend " + serial));
            assertFalse("not to oneself", rows(candidates).contains("Kid " + serial));
            row(candidates, "Friend " + serial).findViewById(R.id.content).performClick();
            confirm();
            await(transfer::isFinishing);
            assertTrue("the transfer screen closes", transfer.isFinishing());
            assertEquals(friend, groupOnServer(roomid).getString("roommaster"));
        } finally {
            otherPhone.disconnect();
        }
    }
}
