/*
 * Drives the app's login screens in Robolectric against a local education server and chat server
 * on loopback. Robolectric only records the activities a screen starts, so each test reads the
 * recorded intent and builds the next screen from it. Screens opened for a result get that result
 * back through `returnResult`. Both servers are started once for the class and shared by every
 * test, so `setUp` gives each test its own account, numbered by `serial`. The `nextOf` and
 * `awaitOpened` helpers poll until a screen has started another one, and a failed step reports the
 * screen's hint text.
 */
package com.fenrorex.educate.children.login;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.children.main.activity.start.StartActivity;
import com.fenrorex.educate.children.login.activity.nickname.NickNameActivity;
import com.fenrorex.educate.children.login.activity.register.register.RegisterActivity;
import com.fenrorex.educate.children.login.activity.agreement.AgreementActivity;
import com.fenrorex.educate.children.login.activity.forgetpwd.ForgetpwdActivity;
import com.fenrorex.educate.children.login.activity.grade.ChooseGradeActivity;
import com.fenrorex.educate.children.login.activity.learn.LearnTimeActivity;
import com.fenrorex.educate.children.login.activity.sex.SexActivity;
import com.fenrorex.educate.children.me.activity.info.UserInfoActivity;
import com.fenrorex.educate.children.me.activity.me.MeActivity;
import com.fenrorex.educate.message.chat.ChatWorld;
import com.fenrorex.educate.message.chat.FriendFragment;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.openfire.ChatServer;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.app.EducateApp;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;


/**
 * Log in as the app starts: the splash opens the login screen, the user types a phone number and
 * password; the education server stand-in and the chat server stand-in answer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
// the chat server stand-in starts TLS in this JVM on the JDK's own provider, whose EC groups fail
// under Robolectric's Conscrypt (ECFieldF2m): the login then ends in error_service
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginJobsTest {

    /**
     * Every account `setUp` creates uses this password on both servers, and the register test
     * signs its new account up with it too.
     */
    private static final String PASSWORD = "abc12345";
    /**
     * Both fields are static and outlive each test; they are copied from `ChatWorld` after
     * `startServers` has run.
     */
    private static EducationServer server;
    private static ChatServer chat;
    /**
     * Counts tests within the class and is never reset, so the first test sees 1; it keeps phone
     * numbers and nicknames distinct in the shared server state.
     */
    private static int serial;

    /**
     * The phone number of the account `setUp` registers for the current test.
     */
    private String phone;

    @BeforeClass
    public static void startServers() throws Exception {
        // The two fields are read from `ChatWorld` only after this call, which starts both
        // servers.
        ChatWorld.startServers();
        server = ChatWorld.server;
        chat = ChatWorld.chat;
    }

    @AfterClass
    public static void stopServers() {
        // The chat server is stopped through its instance, while the education server is stopped
        // through a static call.
        chat.stop();
        EducationServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        serial++;
        // `%04d` pads the serial to four digits, so serial 1 gives "13800000001", an 11-digit
        // number, for the first 9999 tests.
        phone = "1380000" + String.format("%04d", serial);
        // a registered account whose profile is complete (nickname, grade, learning time)
        JSONObject user = server.state().addUser(phone, PASSWORD);
        // With nickname, grade and learning time present, a password login goes straight to home;
        // the profile wizard test removes these three fields to get the nickname step instead.
        user.put("nickname", "Kid " + serial);
        user.put("gradeInfo", "一年级");
        user.put("learnTime", "未学过");
        user.put("classLanguage", 3);
        // The chat account is keyed by the monoid the education server assigned, with the same
        // password, so the chat login that follows a successful login can succeed.
        chat.addUser(user.getString("monoid"), PASSWORD, "Kid " + serial);

        // Each test gets a fresh application, so `AppUtil` is initialised again here with it, the
        // current thread id and a handler on the main looper.
        Application app = RuntimeEnvironment.getApplication();
        com.fenrorex.asmack.util.AppUtil.init(app, android.os.Process.myTid(), new android.os.Handler(android.os.Looper.getMainLooper()));
        // the stand-ins live on in the JVM while each test has its own application
        AppRunner.startStandIns();
    }

    /** The splash with nobody signed in opens the login screen through its action. */
    private LoginActivity openLoginFromStart() {
        // No login has been stored at this point, so the splash's next started intent is expected
        // to lead to the login screen.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = Shadows.shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        // The recorded intent goes through `resolve` before the screen is built, and the result is
        // cast to `LoginActivity`.
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, resolve(next)).setup().get();
    }

    private static void typePassword(LoginActivity login, String phone, String password) {
        // Clicking the right tab selects password login; the SMS test clicks the left tab to use
        // the code field instead.
        login.findViewById(R.id.login_tv_tab_right).performClick();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
    }

    private static String hint(LoginActivity login) {
        // The hint is empty until the screen reports a problem, which is why the tests poll for it
        // to become non-empty.
        return ((TextView) login.findViewById(R.id.login_tv_hint)).getText().toString();
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheMessage() throws Exception {
        LoginActivity login = openLoginFromStart();
        typePassword(login, phone, "wrong-password");
        login.findViewById(R.id.login_bt_login).performClick();

        // The login answer arrives off the main thread, so the test polls until the hint appears
        // instead of reading it at once.
        await(() -> !hint(login).isEmpty());
        assertEquals(login.getString(R.string.error_account_error), hint(login));
        // Nothing was started and the screen is not finishing, so the user stays on login.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyPhoneStaysOnLoginWithTheMessage() throws Exception {
        LoginActivity login = openLoginFromStart();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("");
        // the login button stays off without a phone number; asking for a code tells why
        assertTrue(!login.findViewById(R.id.login_bt_login).isEnabled());
        // With the phone field empty, the login button is disabled, so the code button is the only
        // action whose hint can be checked.
        login.findViewById(R.id.login_bt_code).performClick();

        assertEquals(login.getString(R.string.error_phone), hint(login));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        // No code was recorded for the empty phone, which shows no code request reached the
        // server.
        assertNull(server.state().lastCode(""));
    }

    @Test
    public void registeredAccountLogsInAndLandsOnTheMainScreen() throws Exception {
        LoginActivity login = openLoginFromStart();
        typePassword(login, phone, PASSWORD);
        login.findViewById(R.id.login_bt_login).performClick();

        // A one-element array lets the lambda keep the intent it popped, since a second poll would
        // find the queue empty.
        Intent[] next = new Intent[1];
        // Polling also stops on a hint, so a failed login ends the wait early and the hint text
        // becomes the assertion message below.
        await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null || !hint(login).isEmpty());
        assertNotNull("stayed on login: " + hint(login), next[0]);
        // fastLogin, the chat server's login, the stored user and class setting, then home
        assertEquals("com.fenrorex.educate.children.main.home", next[0].getAction());
        // The login screen finishes once it has opened home, so Back cannot return to it.
        assertTrue(login.isFinishing());
        Activity main = Robolectric.buildActivity(MainActivity.class, resolve(next[0])).setup().get();
        assertEquals(5, ((CommonTabLayout) main.findViewById(R.id.main_navigation)).getTabCount());
    }

    @Test
    public void newPhoneRegistersAndTheNicknameSetNextShowsOnAFriendsFriendsPage() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.login_tv_register).performClick();
        Intent open = Shadows.shadowOf(login).getNextStartedActivity();
        RegisterActivity register = (RegisterActivity) Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        // The prefix differs from `setUp`'s "1380000", so with the same serial the new phone can
        // never match an account that already exists.
        String newPhone = "1370000" + String.format("%04d", serial);
        ((EditText) register.findViewById(R.id.register_et_phone)).setText(newPhone);
        register.findViewById(R.id.register_bt_code).performClick();
        // The register screen asks the server for a code; the test reads the code the server
        // recorded and types it, as a user would type the SMS.
        await(() -> server.state().lastCode(newPhone) != null);
        ((EditText) register.findViewById(R.id.register_et_code)).setText(server.state().lastCode(newPhone));
        ((EditText) register.findViewById(R.id.register_et_pwd)).setText(PASSWORD);
        register.findViewById(R.id.register_bt_enter).performClick();

        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(register).getNextStartedActivity()) != null);
        // The assertion message is the register hint, so a refused sign-up shows its reason.
        assertNotNull(((TextView) register.findViewById(R.id.register_tv_hint)).getText().toString(), next[0]);
        assertEquals(NickNameActivity.class.getName(), next[0].getComponent().getClassName());
        // The server keeps the password exactly as it was typed on the register screen.
        assertEquals(PASSWORD, server.state().findByPhone(newPhone).getString("password"));

        NickNameActivity nickname = Robolectric.buildActivity(NickNameActivity.class, next[0]).setup().get();
        ChatWorld.settle();
        ((EditText) nickname.findViewById(R.id.nickname_et_text)).setText("Tom");
        nickname.findViewById(R.id.nickname_bt_enter).performClick();
        // The nickname step must open another screen; that screen is not built here.
        awaitOpened(nickname);
        // the child's phone befriends the account of setUp, which signs in on this device: its
        // friends page shows the child under the nickname
        String child = server.state().findByPhone(newPhone).getString("monoid");
        // `ChatWorld.phone` gives a chat connection for the child's monoid, which sends the friend
        // request in place of the child's device.
        XMPPTCPConnection childPhone = ChatWorld.phone(child);
        // The request pairs the child's monoid with the monoid of `setUp`'s account, and the test
        // expects 8000 as its result code.
        assertEquals(8000, ChatWorld.request(childPhone, "setaddfriendsedu",
                new EducateAddOrDelFriendReq(child, server.state().findByPhone(phone).getString("monoid"))).getCode());
        // The same login screen built at the start of the test is reused to sign in as `setUp`'s
        // account.
        typePassword(login, phone, PASSWORD);
        login.findViewById(R.id.login_bt_login).performClick();
        // `nextOf` fails with the login hint if the login does not open anything.
        MainActivity main = ChatWorld.open(nextOf(login, R.id.login_tv_hint));
        RecyclerView friends = ChatWorld.contactsPage(main, 1, FriendFragment.class).findViewById(R.id.friend_rv_friends);
        // The friend list fills asynchronously, so the test polls its rows for the nickname "Tom".
        await(() -> ChatWorld.rows(friends).contains("Tom"));
        assertTrue(ChatWorld.rows(friends).toString(), ChatWorld.rows(friends).contains("Tom"));
        // The child's connection is closed here, because the chat server lives on for the later
        // tests in this class.
        childPhone.disconnect();
    }

    /** Waits for the screen to open the next one, or to show a hint; fails with the hint. */
    private static Intent nextOf(Activity screen, int hintId) throws InterruptedException {
        Intent[] next = new Intent[1];
        // A `hintId` of 0 means the screen has no hint view, so only a started activity can end
        // the wait.
        TextView hint = hintId == 0 ? null : screen.findViewById(hintId);
        await(() -> (next[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null
                || (hint != null && hint.length() > 0));
        // If nothing was opened, the message is the hint text, or "nothing opened" when there is
        // no hint view.
        assertNotNull(hint == null ? "nothing opened" : hint.getText().toString(), next[0]);
        return next[0];
    }

    @Test
    public void smsCodeLogsInAndLandsOnTheMainScreen() throws Exception {
        LoginActivity login = openLoginFromStart();
        // The left tab selects code login, which uses the code field in place of the password.
        login.findViewById(R.id.login_tv_tab_left).performClick();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        login.findViewById(R.id.login_bt_code).performClick();
        // The code exists only on the server, so the test waits until the server has recorded one
        // for this phone.
        await(() -> server.state().lastCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_et_code)).setText(server.state().lastCode(phone));
        login.findViewById(R.id.login_bt_login).performClick();

        // the server hands back the account's password, which logs in to the chat server
        Intent next = nextOf(login, R.id.login_tv_hint);
        assertEquals("com.fenrorex.educate.children.main.home", next.getAction());
        // Logging in with the code clears it on the server, so `lastCode` returns null afterwards.
        assertNull("the code is used up", server.state().lastCode(phone));
        // `LoginCache` holds the account password that came back with the code login, not the code
        // itself.
        assertEquals(PASSWORD, com.fenrorex.asmack.util.LoginCache.getLogin().psw);
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.login_tv_reset_pwd).performClick();
        // The reset screen is started for a result, so `awaitOpened` pops it from both recorded
        // lists.
        ShadowActivity.IntentForResult open = awaitOpened(login);
        ForgetpwdActivity forget = Robolectric.buildActivity(ForgetpwdActivity.class, open.intent).setup().get();
        ((EditText) forget.findViewById(R.id.forget_et_phone)).setText(phone);
        forget.findViewById(R.id.forget_bt_code).performClick();
        await(() -> server.state().lastCode(phone) != null);
        ((EditText) forget.findViewById(R.id.forget_et_code)).setText(server.state().lastCode(phone));
        ((EditText) forget.findViewById(R.id.forget_et_pwd)).setText("new12345");
        forget.findViewById(R.id.forget_bt_done).performClick();

        // The reset screen closes itself once the server has accepted the new password; the hint
        // explains any failure.
        await(forget::isFinishing);
        assertTrue(((TextView) forget.findViewById(R.id.forget_tv_hint)).getText().toString(), forget.isFinishing());
        // The server record now holds the new password, which the original login screen uses
        // below.
        assertEquals("new12345", server.state().findByPhone(phone).getString("password"));
        typePassword(login, phone, "new12345");
        login.findViewById(R.id.login_bt_login).performClick();
        assertEquals("com.fenrorex.educate.children.main.home", nextOf(login, R.id.login_tv_hint).getAction());
    }

    @Test
    public void agreementShowsThePageTheServerNames() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.login_tv_register).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        register.findViewById(R.id.register_tv_agreement).performClick();
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                Shadows.shadowOf(register).getNextStartedActivity()).setup().get();

        WebView page = agreement.findViewById(R.id.agreement_webView);
        // The page address comes from the server, so the test polls until the WebView has been
        // asked to load it.
        await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        // The page must be served from the local server's base URL; it is also fetched directly
        // below to check it answers 200.
        assertTrue(url, url.startsWith(server.getBaseUrl()));
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }

    /** The rows a list shows, laid out on a phone-sized screen. */
    private static RecyclerView laidOut(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // A `RecyclerView` creates no child rows until it is measured and laid out, so each call
        // lays the list out again at 1080 × 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Hands a finished screen's result to the screen that opened it. */
    private static void returnResult(Activity from, Activity to, ShadowActivity.IntentForResult open) {
        // The screen must have finished, with its result set, before the result is delivered.
        assertTrue(from.isFinishing());
        // Passing the opening intent lets the shadow find the request code that went with it, so
        // the receiving screen gets the result for that request.
        Shadows.shadowOf(to).receiveResult(open.intent, Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
    }

    /** The screen the last one opened for a result (the started list and the for-result list both pop). */
    private static ShadowActivity.IntentForResult awaitOpened(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Only the started list is polled, since a screen started for a result also appears there.
        await(() -> (next[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        // This second pop keeps the for-result list in step with the started list; the screen must
        // have used a for-result start.
        ShadowActivity.IntentForResult open = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // Comparing the two components shows that both pops describe the same start.
        assertEquals(next[0].getComponent(), open.intent.getComponent());
        return open;
    }

    @Test
    public void profileWizardAfterTheNicknameEndsOnTheMainScreen() throws Exception {
        // The same record object is read again after the wizard to see what the screens saved, so
        // it must be the live record the server keeps.
        JSONObject user = server.state().findByPhone(phone);
        user.remove("nickname");
        user.remove("gradeInfo");
        user.remove("learnTime");
        LoginActivity login = openLoginFromStart();
        typePassword(login, phone, PASSWORD);
        login.findViewById(R.id.login_bt_login).performClick();

        // The stored profile lacks its fields, so the login screen opens the nickname step for a
        // result instead of home.
        ShadowActivity.IntentForResult toNickname = awaitOpened(login);
        NickNameActivity nickname = Robolectric.buildActivity(NickNameActivity.class, toNickname.intent).setup().get();
        // the screen loads the stored user in the background first
        for (int i = 0; i < 25; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ((EditText) nickname.findViewById(R.id.nickname_et_text)).setText("Tom");
        nickname.findViewById(R.id.nickname_bt_enter).performClick();

        ShadowActivity.IntentForResult toSex = awaitOpened(nickname);
        SexActivity sex = Robolectric.buildActivity(SexActivity.class, toSex.intent).setup().get();
        // The girl button is expected to store sex as 0, as asserted below.
        sex.findViewById(R.id.user_bt_girl).performClick();

        ShadowActivity.IntentForResult toGrade = awaitOpened(sex);
        ChooseGradeActivity grade = Robolectric.buildActivity(ChooseGradeActivity.class, toGrade.intent).setup().get();
        await(() -> laidOut(grade, R.id.grade_recyclerView).getChildCount() > 0);
        // The row at index 2, the third row, is expected to store the grade string asserted
        // further down.
        laidOut(grade, R.id.grade_recyclerView).getChildAt(2).findViewById(R.id.grade_tv_layout).performClick();

        ShadowActivity.IntentForResult toLearn = awaitOpened(grade);
        LearnTimeActivity learn = Robolectric.buildActivity(LearnTimeActivity.class, toLearn.intent).setup().get();
        await(() -> laidOut(learn, R.id.learn_recyclerView).getChildCount() > 0);
        // The row at index 1, the second row, is expected to store the learning time asserted
        // further down.
        laidOut(learn, R.id.learn_recyclerView).getChildAt(1).findViewById(R.id.learn_tv_layout).performClick();

        // The learning time screen is the last step, so it finishes instead of opening another
        // screen.
        await(learn::isFinishing);
        assertEquals("Tom", user.getString("nickname"));
        assertEquals(0, user.getIntValue("sex"));
        assertEquals("三年级", user.getString("gradeInfo"));
        assertEquals("一年以内", user.getString("learnTime"));
        // each screen hands RESULT_OK back to the one before, and the login screen opens home
        returnResult(learn, grade, toLearn);
        returnResult(grade, sex, toGrade);
        returnResult(sex, nickname, toSex);
        returnResult(nickname, login, toNickname);
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals("com.fenrorex.educate.children.main.home", home.getAction());
        // Building the main screen runs it with the intent the login screen produced.
        Robolectric.buildActivity(MainActivity.class, resolve(home)).setup();

        // later the profile offers the same grade screen by its action: it saves and closes there
        Activity me = Robolectric.buildActivity(MeActivity.class,
                resolve(new Intent("com.fenrorex.educate.children.me"))).setup().get();
        me.findViewById(R.id.me_ll_info).performClick();
        // The info screen is built from the intent the Me screen started for a result.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, awaitOpened(me).intent).setup().get();
        info.findViewById(R.id.user_rl_grade).performClick();
        ShadowActivity.IntentForResult toRegrade = awaitOpened(info);
        // The grade screen is built from the resolved intent, since the info screen opened it by
        // its action.
        ChooseGradeActivity regrade = Robolectric.buildActivity(ChooseGradeActivity.class, resolve(toRegrade.intent)).setup().get();
        await(() -> laidOut(regrade, R.id.grade_recyclerView).getChildCount() > 0);
        // Row 0 is expected to store the grade string `setUp` first gave the account.
        laidOut(regrade, R.id.grade_recyclerView).getChildAt(0).findViewById(R.id.grade_tv_layout).performClick();
        await(regrade::isFinishing);
        // `peek` leaves the queue as it is; the assertion only requires that any next start is not
        // the learning time screen.
        Intent last = Shadows.shadowOf(regrade).peekNextStartedActivity();
        assertTrue("no learning time step", last == null || last.getComponent() == null
                || !LearnTimeActivity.class.getName().equals(last.getComponent().getClassName()));
        assertEquals("一年级", user.getString("gradeInfo"));
        returnResult(regrade, info, toRegrade);
        TextView shown = info.findViewById(R.id.user_tv_grade);
        // The info screen updates its grade text from the result asynchronously, so the test polls
        // for the new value.
        await(() -> "一年级".equals(shown.getText().toString()));
        assertEquals("一年级", shown.getText().toString());
    }
}
