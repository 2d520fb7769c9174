/*
 * Drives the new-message list end to end against the chat server and the education server that
 * ChatWorld starts once for the class. Each test gets a freshly numbered account that is
 * registered on both servers and signed in through the app's own MessageServiceConnector. The test
 * then has another account's phone connection send one message of a given kind. It waits until the
 * app has stored that message, builds the screen and reads its rows. Rows are read by forcing a
 * measure and layout of the RecyclerView inside Screens.await, because messages and server replies
 * arrive on other threads.
 */
package com.fenrorex.educate.children.main;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;
import static com.fenrorex.educate.message.chat.ChatWorld.PASSWORD;
import static com.fenrorex.educate.message.chat.ChatWorld.chat;
import static com.fenrorex.educate.message.chat.ChatWorld.phone;
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.activity.home.HomeActivity;
import com.fenrorex.educate.children.main.activity.message.NewMessageActivity;
import com.fenrorex.educate.message.chat.ChatActivity;
import com.fenrorex.educate.message.chat.ChatWorld;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.constant.IntentConstant;
import educate.dosmono.common.data.UserDbHelper;
import educate.dosmono.common.util.PreferenceUtil;
import educate.fenrorex.common.entity.UserEntity;

import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The new-message list (action com.fenrorex.educate.children.main.message): what a teacher's and a
 * friend's phones send reaches the signed-in app through the chat server stand-in and is stored as
 * the app stores it; the list shows it, agreeing to a bind request answers the education server
 * stand-in, and a chat row opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewMessageTest {

    /**
     * Bumped once in each setUp so every test gets its own phone number, ids and nicknames; static
     * because JUnit creates a new instance for every test method.
     */
    private static int serial;

    /**
     * The monoid the education server assigned to this test's account; the chat user the app signs
     * in as and the recipient of every send.
     */
    private String me;
    /**
     * The record returned by the server's addUser; the tests read it after UI actions to see what
     * the server stored, such as the supervisors list.
     */
    private JSONObject account;
    /**
     * The app's own chat login, made in setUp and closed in tearDown.
     */
    private MessageServiceConnector connector;
    /**
     * The sender's chat connection, set by send; it stays null in a test that sends nothing, which
     * is why tearDown checks it.
     */
    private XMPPTCPConnection phone;

    /**
     * Servers are shared by all tests of the class, so they start before any setUp and stop after
     * the last tearDown.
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
        serial++;
        // With serial 1, String.format("%04d", 1) gives "0001", so the phone number is
        // "13900000001"; each test's number is distinct up to 9999 tests.
        account = server.state().addUser("1390000" + String.format("%04d", serial), PASSWORD);
        me = account.getString("monoid");
        // Registers the same monoid on the chat server with the shared password, which the
        // connector's login below relies on.
        chat.addUser(me, PASSWORD, "Kid " + serial);

        Application app = pointAppAtServers();
        // Makes bindService call onServiceConnected straight away, so a service binding completes
        // without stepping the main looper.
        Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        // signed in as the login screen leaves it: the cached login, the user's id, the chat login
        LoginRes login = new LoginRes();
        login.monoid = me;
        login.account = "student#" + me;
        login.psw = PASSWORD;
        LoginCache.saveLogin(login);
        UserEntity user = new UserEntity();
        user.setMonoId(me);
        user.setNickName("Kid " + serial);
        UserDbHelper.saveUser(user);
        // The same "user_mono_id" key that MeJobsTest expects a log-out to clear to "".
        PreferenceUtil.putValueInScope(app, "user_mono_id", me, false);
        connector = new MessageServiceConnector(app);
        // Asserting SUCCESS here makes a broken chat login fail in setUp instead of as a timeout
        // in a test's await.
        assertEquals(LoginResult.SUCCESS, connector.login(me, login.account, PASSWORD));
    }

    @After
    public void tearDown() throws Exception {
        // Closes the app's chat connection first, then the sender's, then the database behind the
        // shared DatabaseHelper instance before the next test starts.
        connector.closeXmppConnect();
        if (phone != null) {
            phone.disconnect();
        }
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
    }

    /** Someone's phone, signed in to the chat server, sends the app one message of a kind. */
    private void send(String from, String nickname, ImQueryCode code, Object content) throws Exception {
        // The sender must exist on the chat server before phone(from) connects as it; each call
        // replaces the phone field.
        chat.addUser(from, PASSWORD, nickname);
        phone = phone(from);
        ChatWorld.send(phone, from, me, code, content);
    }

    private static NewMessageActivity openList() {
        // resolve looks the action up in the manifest; the assertion proves the action maps to
        // NewMessageActivity and not to another screen.
        Intent intent = resolve(new Intent(IntentConstant.ACTION_MAIN_NEW_MESSAGE));
        assertEquals(NewMessageActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its first load of the
        // stored messages has begun.
        return Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
    }

    private static List<String> rows(Activity screen, RecyclerView list) {
        // Measures at exactly 720 by 1200 and lays out, so the RecyclerView creates and binds row
        // views for the current adapter contents before visibleTexts collects them; called anew on
        // every poll so later adapter changes show.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return AppRunner.visibleTexts(screen);
    }

    @Test
    public void aTeachersBindRequestShowsAndAgreeingBindsTheTeacher() throws Exception {
        // Prefixing "8" to me gives an id that cannot equal me, for example me "123" gives teacher
        // "8123"; the chat test uses "9" so a friend never collides with a teacher.
        String teacher = "8" + me;
        send(teacher, "Miss Li " + serial, ImQueryCode.BIND_DEVICE_RECEIVE, new JSONObject());
        // Opening the list only after the notice is in NotiListDb means the screen's first load
        // already finds it.
        await(() -> NotiListDb.findNotice(teacher, ImQueryCode.BIND_DEVICE_RECEIVE.getQuery()) != null);

        NewMessageActivity screen = openList();
        RecyclerView list = screen.findViewById(R.id.new_message_recyclerView);
        // The row text the list should show, formatted from the home_device_bind resource with the
        // teacher's nickname and id.
        String request = screen.getString(R.string.home_device_bind, "Miss Li " + serial, teacher);
        await(() -> rows(screen, list).contains(request));
        // The rows list is the assertion message, so a failure prints what the list actually
        // showed.
        assertTrue(rows(screen, list).toString(), rows(screen, list).contains(request));

        // Position 0 is the only row here; its agree button is clicked, not the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.new_message_btn_agree).performClick();
        // Waits for both the server's supervisors list and an empty adapter, because the server
        // reply and the list refresh complete on their own.
        await(() -> account.getJSONArray("supervisors") != null && list.getAdapter().getItemCount() == 0);
        JSONArray bound = account.getJSONArray("supervisors");
        assertNotNull("the server was answered", bound);
        assertEquals(teacher, bound.getString(0));
        assertFalse(rows(screen, list).contains(request));
        // answered: the request is not listed again
        assertEquals(FriendOperation.AGREED.getValue(),
                NotiListDb.findNotice(teacher, ImQueryCode.BIND_DEVICE_RECEIVE.getQuery()).getNotiState());
    }

    @Test
    public void aChatMessageShowsAndItsRowOpensTheChat() throws Exception {
        String friend = "9" + me;
        TextMessageBean words = new TextMessageBean();
        words.setSourceDate("are you there");
        send(friend, "Friend " + serial, ImQueryCode.CHAT_TEXT, words);
        await(() -> ChatSessionHelper.findSession(friend) != null);

        NewMessageActivity screen = openList();
        RecyclerView list = screen.findViewById(R.id.new_message_recyclerView);
        // The chat row carries the sender's nickname and the unread count, here "1" for the one
        // message sent.
        String row = screen.getString(R.string.home_chat_message, "Friend " + serial, "1");
        await(() -> rows(screen, list).contains(row));
        assertTrue(rows(screen, list).toString(), rows(screen, list).contains(row));

        // Unlike the bind request, a chat row reacts to a tap on the whole item view.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A one-element array lets the lambda keep the Intent it polls, since a lambda may capture
        // only effectively final locals; getNextStartedActivity consumes the Intent, so it has to
        // be held on the first hit.
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull("a chat was opened", opened[0]);
        // The started Intent may carry only an action; resolve fills in its component so the class
        // check and buildActivity work.
        Intent intent = resolve(opened[0]);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // The unread count is stored as a string, and opening the chat resets it to "0".
        assertEquals("0", ChatSessionHelper.findSession(friend).getUnReadMsgCount());

        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        RecyclerView messages = chatScreen.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(chatScreen, messages).contains("are you there"));
        assertTrue(rows(chatScreen, messages).toString(), rows(chatScreen, messages).contains("are you there"));
        // Runs the tasks the chat screen left queued on the main looper before tearDown closes the
        // connections.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOldDashboardShowsTheNewestMessageAndItsCardOpensTheList() throws Exception {
        String teacher = "8" + me;
        send(teacher, "Miss Li " + serial, ImQueryCode.BIND_DEVICE_RECEIVE, new JSONObject());
        await(() -> NotiListDb.findNotice(teacher, ImQueryCode.BIND_DEVICE_RECEIVE.getQuery()) != null);

        // Builds HomeActivity directly; its message card stays hidden until the newest stored
        // notice has been loaded, hence the visibility wait.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View card = home.findViewById(R.id.main_ll_message);
        await(() -> card.getVisibility() == View.VISIBLE);
        TextView text = home.findViewById(R.id.main_tv_message);
        // The card shows the same home_device_bind text as the list row for the same teacher.
        assertEquals(home.getString(R.string.home_device_bind, "Miss Li " + serial, teacher), text.getText().toString());

        card.performClick();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertNotNull("the list was opened", opened);
        assertEquals(NewMessageActivity.class.getName(), opened.getComponent().getClassName());
    }
}
