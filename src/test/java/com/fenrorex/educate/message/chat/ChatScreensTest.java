/*
 * Drives the app's chat screens end to end under Robolectric, with the friend's side played by a
 * separate XMPP connection. The servers start once per class, and setUp gives every test a new
 * numbered account, a friend account whose id is that account's id with "9" in front, the friend's
 * connection, and a signed-in main screen. Messages the app sends are caught by a PacketCollector
 * on the friend's connection and parsed back into IMProtocal. Incoming traffic is built as
 * IMProtocal objects and pushed through send, so the app gets it as if the friend had typed it.
 * Most checks poll with await until the screen, the local store or the server's JSON record shows
 * the expected change.
 */
package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.message.chat.ChatWorld.PASSWORD;
import static com.fenrorex.educate.message.chat.ChatWorld.account;
import static com.fenrorex.educate.message.chat.ChatWorld.befriendAndSignIn;
import static com.fenrorex.educate.message.chat.ChatWorld.chat;
import static com.fenrorex.educate.message.chat.ChatWorld.closeApp;
import static com.fenrorex.educate.message.chat.ChatWorld.layOut;
import static com.fenrorex.educate.message.chat.ChatWorld.open;
import static com.fenrorex.educate.message.chat.ChatWorld.phone;
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.rows;
import static com.fenrorex.educate.message.chat.ChatWorld.server;
import static com.fenrorex.educate.message.chat.ChatWorld.settle;
import static com.fenrorex.educate.message.chat.ChatWorld.texts;
import static com.fenrorex.educate.message.chat.ChatWorld.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.CircleMessageStore;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.circle.NewRevertActivity;
import com.fenrorex.educate.message.circle.PushLearnCircleService;
import com.fenrorex.educate.server.MessageEndpoints;

import educate.dosmono.common.app.EducateApp;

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

/**
 * The chat screens as the app opens them after signing in on the login screen: the main screen's
 * conversation list and contacts tabs, a chat, the groups page and the create-group screen, the
 * teachers page and grading a teacher, the message menu (copy, delete, recall); the education
 * server stand-in and the chat server stand-in answer on loopback, and a friend's phone (a plain
 * XMPP client) is the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatScreensTest {

    /**
     * Static so that it keeps counting across the new instance JUnit creates for every test; setUp
     * raises it first, so the first test runs with 1 and the phone number "13900000001".
     */
    private static int serial;

    /**
     * The signed-in user's id, as account returns it for this test's phone number; other ids and
     * the JID in send are built from it.
     */
    private String me;
    /**
     * The friend's user name, kept apart from the user's own by the leading "9".
     */
    private String friend;
    /**
     * The friend's XMPP connection, logged in by phone(friend); it receives what the app sends and
     * sends what the tests inject.
     */
    private XMPPTCPConnection phone;
    /**
     * The main screen left open after signing in, whose tabs the tests look up by index.
     */
    private MainActivity main;

    /**
     * The servers are shared by all tests of the class; the per-test accounts keep one test's
     * friends, groups and messages out of the next.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        ChatWorld.startServers();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        ChatWorld.stopServers();
    }

    /**
     * Runs before every test; the order matters because the friend must exist on the chat server
     * before phone(friend) logs in, and the app must point at the servers before it signs in.
     */
    @Before
    public void setUp() throws Exception {
        serial++;
        String phoneNumber = "1390000" + String.format("%04d", serial);
        me = account(phoneNumber, "Kid " + serial);
        friend = "9" + me;
        // The friend's nickname "Friend " plus the serial is what later tests expect in
        // conversation rows and recall notices.
        chat.addUser(friend, PASSWORD, "Friend " + serial);
        pointAppAtServers();

        phone = phone(friend);
        main = befriendAndSignIn(phone, friend, me, phoneNumber);
    }

    @After
    public void tearDown() throws Exception {
        // Tears down the app and the friend's connection, so that the next setUp starts from a
        // fresh sign-in.
        closeApp(phone);
    }

    /**
     * Index 1 is the conversation list, 2 the contacts and 3 the learning circle in the tests
     * below.
     */
    private <F extends Fragment> F tab(int index, Class<F> type) throws InterruptedException {
        return ChatWorld.tab(main, index, type);
    }

    /**
     * ChatActivity.start needs a running Activity; a bare one is built so that the Intent it fires
     * can be taken from its shadow and opened as the real chat screen.
     */
    private ChatActivity openChatWithFriend() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(caller, friend, 1);
        return open(Shadows.shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void aTextSentInTheChatShowsInTheConversationList() throws Exception {
        MagicChatFragment conversations = tab(1, MagicChatFragment.class);
        // The collector is made before the text is sent so that the packet cannot arrive unseen.
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));

        ChatActivity chat = openChatWithFriend();
        ((EditText) chat.findViewById(R.id.chatdetails_edt_input)).setText("hello there");
        chat.findViewById(R.id.chatdetails_tv_send).performClick();
        // Lets the send work queued on loopers and threads run before the friend's inbox is read.
        settle();

        // Waits up to ten seconds and yields null on timeout, which the next assertion reports.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull("the friend's phone got the text", got);
        assertEquals("hello there", words(got));
        RecyclerView list = conversations.getView().findViewById(R.id.message_rcv);
        await(() -> rows(list).contains("hello there"));
        assertTrue(rows(list).toString(), rows(list).contains("hello there"));
        // The row shows the friend's nickname given in setUp, not the raw account id.
        assertTrue(rows(list).toString(), rows(list).contains("Friend " + serial));
    }

    /** A chat that is left is no longer told when one of its messages finds no reply. */
    @Test
    public void aChatLeftStopsListeningForItsMessagesReplies() throws Exception {
        // The listeners are read by reflection from the SessionKeyManager singleton, and counted
        // relative to what earlier tests left behind.
        List<?> listeners = org.robolectric.util.ReflectionHelpers.getField(
                com.fenrorex.asmack.data.SessionKeyManager.getInstance(), "listeners");
        int before = listeners.size();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(caller, friend, 1);
        // An ActivityController is used rather than open so the test can drive pause, stop and
        // destroy itself.
        org.robolectric.android.controller.ActivityController<ChatActivity> chat =
                Robolectric.buildActivity(ChatActivity.class, Shadows.shadowOf(caller).getNextStartedActivity()).setup();
        settle();
        // Opening the chat adds one listener; closing it must take that same one away again.
        assertEquals(before + 1, listeners.size());
        chat.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void aMessageFromTheFriendShowsUnreadAndOpensItsChat() throws Exception {
        MagicChatFragment conversations = tab(1, MagicChatFragment.class);
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate("are you there");
        // An incoming text: the CHAT_TEXT query, from the friend and addressed to this user.
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", friend, bean);
        protocal.setToUser(me);
        send(protocal);

        RecyclerView list = conversations.getView().findViewById(R.id.message_rcv);
        await(() -> rows(list).contains("are you there"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("are you there"));
        // The "1" is the unread count the row shows for the single new message.
        assertTrue(rows.toString(), rows.contains("1"));

        // tapping the row opens the chat, which shows the message
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ll_content).performClick();
        // The tap on the top row starts the chat through the fragment's activity, so the Intent is
        // read from that activity's shadow.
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
        // Page 3 of the contacts pager is the groups page.
        pages.setCurrentItem(3);
        settle();
        View groups = null;
        // the tab bar hands its pages to the activity's fragment manager
        for (Fragment page : contacts.getActivity().getSupportFragmentManager().getFragments()) {
            // The loop keeps the last GroupFragment found in the manager; its view is the list
            // that is checked after the group is made.
            if (page instanceof GroupFragment) {
                groups = page.getView();
            }
        }
        assertNotNull("the groups page", groups);
        groups.findViewById(R.id.group_btn_creat).performClick();
        CreateGroupActivity create = open(Shadows.shadowOf(contacts.getActivity()).getNextStartedActivity());

        ((EditText) create.findViewById(R.id.create_group_edt)).setText("StudyClub");
        create.findViewById(R.id.btn_create_group_buttom).performClick();
        // The create screen finishes once the group is made; only then is the groups list expected
        // to show it.
        await(create::isFinishing);
        assertTrue("the create screen closes", create.isFinishing());

        RecyclerView groupList = groups.findViewById(R.id.group_rv);
        await(() -> rows(groupList).contains("StudyClub"));
        assertTrue(rows(groupList).toString(), rows(groupList).contains("StudyClub"));
    }

    @Test
    public void theTeachersPageListsTheTeachersAndCollectsOne() throws Exception {
        // The teacher is put straight into the server state with id "8" plus the user's id; the
        // test polls this same JSONObject for collectors, so it is the record that the server's
        // handlers change.
        JSONObject teacher = MessageEndpoints.addTeacher(server.state(), "8" + me, "Miss Li " + serial, 1, "3", 2);
        // the contacts screen as the me tab's friends entry opens it
        ContactsActivity contacts = open(new Intent("com.fenrorex.educate.message.chat.ContactsActivity"));
        // The teacher list is a fragment of the contacts screen, found by type in its fragment
        // manager.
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

        // The like control is taken from the row showing this test's teacher; when several rows
        // match, the last one wins.
        View like = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Miss Li " + serial)) {
                like = list.getChildAt(i).findViewById(R.id.teacher_rl_like_t);
            }
        }
        assertNotNull(like);
        like.performClick();
        // The tap reaches the server asynchronously, so the test waits until this user appears
        // among the teacher's collectors.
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
        // The impressions list needs a layout pass before it has child views that getChildAt can
        // return.
        layOut(impressions);
        impressions.getChildAt(0).performClick();
        grade.findViewById(R.id.teacher_btn_grade).performClick();

        // Each rating bar got its own value, 3, 4 and 5, so a mix-up between the server's field
        // names makes one of the asserts below fail.
        await(() -> !teacher.getJSONArray("appraisals").isEmpty());
        JSONObject given = teacher.getJSONArray("appraisals").getJSONObject(0);
        assertEquals(3, given.getIntValue("responseSpeed"));
        assertEquals("the way of teaching", 4, given.getIntValue("teachingMethod"));
        assertEquals("the pronunciation", 5, given.getIntValue("pronunciation"));
        // Tapping the first impression sends "1" as the chosen impression.
        assertEquals("1", given.getString("impressionAppaisement"));
    }

    @Test
    public void aReplyNoticeOpensFromTheCircleHeadersBadgeAndClears() throws Exception {
        // this user's diary, so that the learning circle shows its header
        Robolectric.buildIntentService(PushLearnCircleService.class, new Intent().putExtra("content", "My first diary"))
                .create().startCommand(0, 1);
        // The circle header only shows once the diary exists; tapping it opens the feed from the
        // main screen.
        tab(3, CircleFragment.class).getView().findViewById(R.id.home_circle_ll_rj).performClick();
        Activity feed = open(Shadows.shadowOf(main).getNextStartedActivity());
        RecyclerView posts = feed.findViewById(R.id.rcv_learn_circle_list);
        await(() -> rows(posts).contains("My first diary"));

        // the friend's comment reaches this user as the app's notice message
        NewCircleMessageEntity comment = new NewCircleMessageEntity();
        comment.setCreateTime(String.valueOf(System.currentTimeMillis()));
        comment.setNickname("Friend " + serial);
        comment.setRContents("Lovely diary");
        // One comment notice, typed as TYPE_TRAVEL_COMMENT and addressed to this user.
        comment.setROperating(1);
        IMProtocal notice = new IMProtocal(String.valueOf(ImType.TYPE_TRAVEL_COMMENT.getValue()), "message", friend, comment);
        notice.setToUser(me);
        send(notice);
        // The feed's header shows the unread text once the single notice has been stored.
        await(() -> rows(posts).contains("1 条未读消息"));
        feed.findViewById(R.id.tv_noread).performClick();
        NewRevertActivity notices = open(Shadows.shadowOf(feed).getNextStartedActivity());
        RecyclerView list = notices.findViewById(R.id.rv_lc_noti);
        await(() -> rows(list).contains("Lovely diary"));
        assertTrue(rows(list).toString(), rows(list).contains("Friend " + serial));

        // Clearing closes the notice screen and must also empty the stored notices, which the
        // final query checks.
        notices.findViewById(R.id.tv_lc_noti_clear).performClick();
        await(notices::isFinishing);
        assertTrue("the notice list closes", notices.isFinishing());
        assertTrue(CircleMessageStore.queryNotices(1, 100, 1).isEmpty());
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

        // A shorter wait of 1.5 seconds suffices here because a null result is the expected
        // outcome.
        assertNull(inbox.nextResult(1500));
        assertTrue(ChatEntityQuery.listBySession(friend).isEmpty());
        assertFalse(chat.isFinishing());
    }
    /** The menu a long press opens on a message row, and its item with the given label. */
    private static void pickFromMessageMenu(RecyclerView messages, String text, String label) {
        // Lays out the list first so the rows exist, then finds the text bubble of the row showing
        // the text; throws AssertionError listing the menu's labels when none matches.
        layOut(messages);
        View row = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (texts(messages.getChildAt(i)).contains(text)) {
                row = messages.getChildAt(i).findViewById(R.id.ll_text);
            }
        }
        assertNotNull("a row shows " + text, row);
        row.performLongClick();
        // The popup is shown from a posted task, so the main looper must run before Robolectric
        // reports the latest PopupWindow.
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the message menu shows", menu);
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        // Menu items are the TextView children of the popup's content view, matched by their exact
        // label.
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
        send(protocal);
        // The message is stored before the chat opens, so the chat loads it from the store rather
        // than receiving it live.
        await(() -> !ChatEntityQuery.listBySession(friend).isEmpty());

        ChatActivity chat = openChatWithFriend();
        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("copy me"));

        // The first pick must put the text on the clipboard; the second must remove it from both
        // store and list.
        pickFromMessageMenu(messages, "copy me", "复制");
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pickFromMessageMenu(messages, "copy me", "删除");
        await(() -> ChatEntityQuery.listBySession(friend).isEmpty());
        assertTrue("gone from the store", ChatEntityQuery.listBySession(friend).isEmpty());
        // The list refreshes after the store change, so the queue is settled before the row is
        // checked as gone.
        settle();
        assertFalse(rows(messages).toString(), rows(messages).contains("copy me"));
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
        // The id of the sent text is kept so the recall sent later can be matched to it.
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
        // The recall carries the CHAT_MSG_RECALL query and the id of the text it takes back.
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

        // The recall has no body; it names the earlier text only by messageId.
        IMProtocal recall = new IMProtocal(ImQueryCode.CHAT_MSG_RECALL.getQuery(), "message", friend, null);
        recall.setToUser(me);
        recall.setMessageId(text.getMessageId());
        send(recall);
        // The receiver's notice is the friend's nickname in quotes followed by the recall string.
        String notice = "\"Friend " + serial + "\"" + chat.getString(R.string.recall_one_message);
        await(() -> rows(messages).contains(notice));
        assertTrue(rows(messages).toString(), rows(messages).contains(notice));
        assertFalse(rows(messages).toString(), rows(messages).contains("oops wrong chat"));
    }

    /**
     * Wraps the protocol as JSON in a chat-type Message addressed to this user's JID and sends it
     * from the friend's connection, so the app treats it as coming from the friend.
     */
    private void send(IMProtocal protocal) throws Exception {
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
    }
}
