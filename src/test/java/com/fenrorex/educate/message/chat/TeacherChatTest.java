/*
 * Runs the app's teacher chat end to end under Robolectric. Each test gets a new child account
 * with a course set, plus a friend and a teacher on both servers, and is signed in to the main
 * screen. The tests then walk the conversations and contacts tabs to the teacher's detail, grade
 * screen or chat, and check what reaches the education server's state or the teacher's own XMPP
 * connection and what the screens show. The servers start once for the whole class, so the static
 * counter keeps each test's accounts apart, and tearDown closes the friend's and teacher's
 * connections.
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
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.rows;
import static com.fenrorex.educate.message.chat.ChatWorld.server;
import static com.fenrorex.educate.message.chat.ChatWorld.settle;
import static com.fenrorex.educate.message.chat.ChatWorld.texts;
import static com.fenrorex.educate.message.chat.ChatWorld.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.dao.TeacherEntityDao;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AudioMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.server.MessageEndpoints;
import com.fenrorex.openfire.ChatServer;
import com.fenrorex.standin.EngineConfig;
import com.fenrorex.standin.Microphone;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.StoragePaths;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    /**
     * Incremented at the start of each setUp, so every test gets its own phone number and display
     * names even though the servers keep the accounts of earlier tests; for example, the third
     * test signs in as 13900000003.
     */
    private static int serial;

    private String me;
    private String friend;
    /**
     * Derived from the child's id as "8" + me, so it never equals the friend's "9" + me; phone()
     * compares against it to choose the teacher's login prefix.
     */
    private String teacherId;
    private JSONObject teacher;
    /**
     * Set only by the tests that need the teacher online, so it stays null otherwise; tearDown
     * hands it to closeApp in every case.
     */
    private XMPPTCPConnection teacherPhone;
    private XMPPTCPConnection phone;
    private MainActivity main;

    /**
     * The servers run once per class, and the per-test accounts accumulate in them.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        ChatWorld.startServers();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        ChatWorld.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        // The counter is bumped before any number is built, so the first test uses 0001 rather
        // than 0000.
        serial++;
        String phoneNumber = "1390000" + String.format("%04d", serial);
        me = account(phoneNumber, "Kid " + serial);
        // a course is set: the teacher chat's side panel shows today's lesson
        JSONObject user = server.state().findByMonoid(me);
        // These course fields are written on the server's own user record, which later
        // teacher-chat requests read, so they must be set before sign-in.
        user.put("classType", 1);
        user.put("volume", "V3-1-1");
        user.put("classtid", "L3-1-1-1");
        // The "9" prefix keeps the friend's id distinct from both the child's id and the teacher's
        // "8"-prefixed id.
        friend = "9" + me;
        chat.addUser(friend, PASSWORD, "Friend " + serial);
        teacherId = "8" + me;
        // The returned object is the teacher's record in the server state; the impressions test
        // waits on its "appraisals" array, so the test keeps this reference rather than a copy.
        teacher = MessageEndpoints.addTeacher(server.state(), teacherId, "Miss Li " + serial, 1, "3", 2);
        // The teacher also needs a chat account with the shared password so that phone(teacherId)
        // can log in as "teacher#" + teacherId.
        chat.addUser(teacherId, PASSWORD, "Miss Li " + serial);

        // This must come before befriendAndSignIn, which signs the app in against these servers.
        pointAppAtServers();

        // This calls this class's own phone(String), and since friend never equals teacherId it
        // logs in as "student#" + friend.
        phone = phone(friend);
        main = befriendAndSignIn(phone, friend, me, phoneNumber);
    }

    @After
    public void tearDown() throws Exception {
        // Both connections go to closeApp, including teacherPhone when a test never opened it.
        closeApp(phone, teacherPhone);
    }

    /** A tab of the main screen, picked in its bottom bar. */
    private <F extends Fragment> F tab(int index, Class<F> type) throws InterruptedException {
        // The bottom-bar index counts from zero: 1 is conversations, 2 contacts and 4 the me tab,
        // as the tests use them.
        return ChatWorld.tab(main, index, type);
    }

    /**
     * Opens a plain Smack connection to the chat server on loopback, logs in under the resource
     * "phone", and announces itself available before it is returned.
     */
    private XMPPTCPConnection phone(String monoid) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", chat.getPort(), ChatServer.DOMAIN);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        // The user name is prefixed by role: for a teacher id "8x" it is "teacher#8x", and for any
        // other id "y" it is "student#y".
        connection.login((monoid.equals(teacherId) ? "teacher#" : "student#") + monoid, PASSWORD, "phone");
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

    /** The teachers page of the contacts tab, the teacher's detail and its start-chat button. */
    private TeacherChatActivity openTeacherChat() throws Exception {
        // the microphone and storage the chat asks for are granted
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Permissions are granted before the detail opens, so the start-chat click does not stop
        // at a denial.
        TeacherDetailActivity detail = openTeacherDetail();
        detail.findViewById(R.id.teacher_btn_class).performClick();
        // A one-element array lets the await lambda store the intent it found; intents without a
        // component are skipped until the chat's own intent appears.
        Intent[] next = new Intent[1];
        // (the platform's permission screen the base screen asks through is passed over)
        await(() -> (next[0] = Shadows.shadowOf(detail).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        // The chat is built from the intent the detail started, not from an explicit launch.
        return open(next[0]);
    }

    /** The teacher's row on the teachers page of the contacts tab opens the teacher's detail. */
    private TeacherDetailActivity openTeacherDetail() throws Exception {
        // the conversations tab signs in to the chat server
        tab(1, MagicChatFragment.class);
        // The teachers page is a nested fragment; it is looked up among the main activity's
        // fragments, and the last match wins if there are several.
        ContactFragment contacts = tab(2, ContactFragment.class);
        RecyclerView teachers = null;
        for (Fragment page : contacts.getActivity().getSupportFragmentManager().getFragments()) {
            if (page instanceof TeacherListFragment) {
                teachers = page.getView().findViewById(R.id.teacher_recyclerView_t);
            }
        }
        assertNotNull("the teachers page", teachers);
        RecyclerView list = teachers;
        // The list fills only after the screen asks the server, so the test waits for the
        // teacher's name before it reads any children.
        await(() -> rows(list).contains("Miss Li " + serial));
        View row = null;
        // A RecyclerView has no child views until it is laid out, so the loop below would find
        // nothing without this step.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Miss Li " + serial)) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.performClick();
        // The row's click starts the detail from the main activity, which hosts the contacts tab.
        return open(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** A text from the teacher's phone to the child, marked as a teacher's (personage 1). */
    private void teacherWrites(String text) throws Exception {
        // This builds the app's own message format rather than a plain text: a CHAT_TEXT protocol
        // object from teacherId to me, serialized with fastjson into the XMPP body. teacherPhone
        // must already be open, or the send fails.
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate(text);
        IMProtocal protocal = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", teacherId, bean);
        protocal.setToUser(me);
        // Personage 1 tells the app that the sender is a teacher.
        protocal.setPersonage(1);
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        teacherPhone.sendPacket(message);
    }

    @Test
    public void impressionsChosenFromTheTeacherDetailReachTheServer() throws Exception {
        // The grade button appears only once the detail has loaded, so its visibility is awaited
        // before the click.
        TeacherDetailActivity detail = openTeacherDetail();
        View gradeButton = detail.findViewById(R.id.teacher_btn_grade);
        await(() -> gradeButton.getVisibility() == View.VISIBLE);
        gradeButton.performClick();
        GradeActivity grade = open(Shadows.shadowOf(detail).getNextStartedActivity());
        ((android.widget.RatingBar) grade.findViewById(R.id.teacher_ratingBar_speed)).setRating(3);
        ((android.widget.RatingBar) grade.findViewById(R.id.teacher_ratingBar_way)).setRating(4);
        ((android.widget.RatingBar) grade.findViewById(R.id.teacher_ratingBar_voice)).setRating(5);
        RecyclerView impressions = grade.findViewById(R.id.teacher_recyclerView);
        layOut(impressions);
        // The child at index 1 is the second impression; the server then records it as
        // impressionAppaisement "2", which the final assertion checks.
        impressions.getChildAt(1).performClick();
        grade.findViewById(R.id.teacher_btn_grade).performClick();

        // The appraisal arrives through the server asynchronously, so the test polls the teacher
        // record until the array is non-empty.
        await(() -> !teacher.getJSONArray("appraisals").isEmpty());
        assertEquals("2", teacher.getJSONArray("appraisals").getJSONObject(0).getString("impressionAppaisement"));
    }

    @Test
    public void aTeacherWhoWritesFirstIsKeptOnceAndTheConversationRowOpensTheTeacherChatUnderTheTeachersName() throws Exception {
        // The teacher's connection and the conversations tab both come before the first message,
        // so the app is online to receive it.
        teacherPhone = phone(teacherId);
        MagicChatFragment conversations = tab(1, MagicChatFragment.class);
        teacherWrites("homework is ready");

        // the chat server's detail keeps the teacher on the device; the teachers page then keeps the
        // same row, under the class language taught
        await(() -> TeacherDb.findTeacher(teacherId) != null);
        assertNotNull("kept from the chat server's detail", TeacherDb.findTeacher(teacherId));
        // Opening the detail reloads the teachers page from the server; the count below shows that
        // the reload reuses the stored teacher instead of adding a second row for the same monoId.
        openTeacherDetail();
        await(() -> ("Miss Li " + serial).equals(TeacherDb.findTeacher(teacherId).getNickName()));
        assertEquals(1, DatabaseHelper.getInstance(AppUtil.getContext()).getDaoSession().getTeacherEntityDao()
                .queryBuilder().where(TeacherEntityDao.Properties.monoId.eq(teacherId)).count());

        // Switching back to the conversations tab brings its list into view before its rows are
        // read.
        tab(1, MagicChatFragment.class);
        RecyclerView list = conversations.getView().findViewById(R.id.message_rcv);
        await(() -> rows(list).contains("homework is ready"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("homework is ready")) {
                list.getChildAt(i).findViewById(R.id.item_ll_content).performClick();
            }
        }
        // The title must show the teacher's name as stored, not the monoid from the message.
        TeacherChatActivity screen = open(Shadows.shadowOf(main).getNextStartedActivity());
        TextView title = screen.findViewById(R.id.teacher_tv_title);
        await(() -> title.getText().length() > 0);
        assertEquals("Miss Li " + serial, title.getText().toString());
    }

    @Test
    public void theTeacherChatShowsTheTeacherAndTodaysCourseAndCarriesTexts() throws Exception {
        teacherPhone = phone(teacherId);
        // A Smack collector only sees packets that arrive after it is created, so it is made
        // before the chat opens and before anything is sent.
        PacketCollector inbox = teacherPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        TeacherChatActivity screen = openTeacherChat();

        // the title: the teacher's name and online state
        await(() -> ((TextView) screen.findViewById(R.id.teacher_tv_type)).getText().length() > 0);
        assertEquals("Miss Li " + serial, ((TextView) screen.findViewById(R.id.teacher_tv_title)).getText().toString());
        assertEquals(screen.getString(R.string.teacher_type_leisure),
                ((TextView) screen.findViewById(R.id.teacher_tv_type)).getText().toString());
        // the side panel: today's lesson and its words; tapping it opens the lesson
        View side = screen.findViewById(R.id.chatdetail_trl_course);
        // The side panel appears only once today's course has loaded from the server.
        await(() -> side.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, side.getVisibility());
        RecyclerView words = side.findViewById(R.id.teacher_recyclerView);
        assertFalse(rows(words).isEmpty());
        side.findViewById(R.id.teacher_rl_course).performClick();
        Intent[] lesson = new Intent[1];
        await(() -> (lesson[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull("the lesson opens", lesson[0]);
        // The lesson opens through an action intent rather than an explicit class, with the course
        // in the "class_info" extra.
        assertEquals("com.educate.children.curriculum.transfer", lesson[0].getAction());
        assertNotNull(lesson[0].getExtras().get("class_info"));

        // an emoji picked in the panel goes to the teacher
        screen.findViewById(R.id.chatdetails_img_more).performClick();
        screen.findViewById(R.id.chatdetails_btn_emoji).performClick();
        android.widget.GridView emoji = (android.widget.GridView)
                ((ViewGroup) screen.findViewById(R.id.chat_emotionView)).getChildAt(0);
        // The emoji's string is taken from the adapter before the click, so the received text can
        // be compared with exactly what was picked.
        String picked = (String) emoji.getAdapter().getItem(0);
        emoji.performItemClick(null, 0, 0);
        Message[] got = new Message[1];
        // pollResult returns null while nothing has arrived, so await retries until the first
        // message shows up.
        await(() -> (got[0] = (Message) inbox.pollResult()) != null);
        assertNotNull("the teacher's phone got the text", got[0]);
        assertEquals(picked, words(got[0]));

        // the teacher's answer shows in the chat
        teacherWrites("well done");
        RecyclerView messages = screen.findViewById(R.id.rc_chat_recyclerView);
        await(() -> rows(messages).contains("well done"));
        // Both sides of the exchange must be in the list: the teacher's answer and the emoji the
        // child sent earlier.
        assertTrue(rows(messages).toString(), rows(messages).contains("well done"));
        assertTrue(rows(messages).toString(), rows(messages).contains(picked));
    }

    @Test
    public void aVoiceRecordedInTheTeacherChatIsSentToTheTeacher() throws Exception {
        teacherPhone = phone(teacherId);
        PacketCollector inbox = teacherPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        // The microphone is plugged in before the chat opens, and its clip plays only when
        // replay() is called.
        Microphone microphone = Microphone.plug(EngineConfig.clipPcm());
        // The audio directory is given 1,000,000 blocks of total, free and available space.
        ShadowStatFs.registerStats(StoragePaths.audioDir, 1000000, 1000000, 1000000);
        TeacherChatActivity screen = openTeacherChat();

        // hold "speak English": the recording is sent as it is
        View button = screen.findViewById(R.id.chatdetails_btn_en);
        long down = SystemClock.uptimeMillis();
        // The press goes to the button at (1, 1); the release below reuses the same downTime so
        // both belong to one gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        microphone.replay();
        await(microphone::clipPlayed);
        // Running the main looper forward 1200 ms makes the hold last that long on the scheduler's
        // clock before the release.
        ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));

        Message[] got = new Message[1];
        await(() -> (got[0] = (Message) inbox.pollResult()) != null);
        assertNotNull("the teacher's phone got the voice message", got[0]);
        IMProtocal sent = JSON.parseObject(got[0].getBody(), IMProtocal.class);
        assertEquals(ImQueryCode.CHAT_AUDIO.getQuery(), sent.getQuery());
        // The content is itself a serialized AudioMessageBean, so it is parsed a second time; its
        // URL must be a web address rather than a path on the device.
        String url = JSON.parseObject(String.valueOf(sent.getContent()), AudioMessageBean.class).getAudioUrl();
        assertTrue(url, url.startsWith("http"));
        settle();
        RecyclerView messages = screen.findViewById(R.id.rc_chat_recyclerView);
        layOut(messages);
        // The duration label exists only on a voice row, and its text ends with two single quotes
        // as the seconds mark.
        TextView duration = messages.findViewById(R.id.tvDuration);
        assertNotNull("the chat shows the voice message", duration);
        assertTrue(duration.getText().toString(), duration.getText().toString().endsWith("''"));
    }
}
