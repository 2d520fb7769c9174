package com.fenrorex.educate.children.login;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.service.XmppMessageService;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.children.main.activity.start.StartActivity;
import com.fenrorex.educate.children.login.activity.nickname.NickNameActivity;
import com.fenrorex.educate.children.login.activity.register.register.RegisterActivity;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.LoginEndpoints;
import com.fenrorex.openfire.ChatServer;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.app.EducateApp;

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

    private static final String PASSWORD = "abc12345";
    private static EducationServer server;
    private static ChatServer chat;
    private static int serial;

    private String phone;

    @BeforeClass
    public static void startServers() throws Exception {
        server = EducationServer.start();
        chat = new ChatServer();
        chat.start(0);
        System.setProperty("javax.net.ssl.trustStore", chat.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // the build machine is busy: give replies more time than Smack's 5 seconds
        org.jivesoftware.smack.SmackConfiguration.setDefaultPacketReplyTimeout(20000);
        // the backend hands each account it registers on to the chat server
        LoginEndpoints.accountCreated = user -> chat.addUser(user.getString("monoid"), user.getString("password"), "");
    }

    @AfterClass
    public static void stopServers() {
        chat.stop();
        EducationServer.stop();
    }

    @Before
    public void setUp() {
        // the stand-in lives on in the JVM while each test has its own application
        System.setProperty(EducationServer.SETTING, server.getBaseUrl());
        serial++;
        phone = "1380000" + String.format("%04d", serial);
        // a registered account whose profile is complete (nickname, grade, learning time)
        JSONObject user = server.state().addUser(phone, PASSWORD);
        user.put("nickname", "Kid " + serial);
        user.put("gradeInfo", "一年级");
        user.put("learnTime", "未学过");
        user.put("classLanguage", 3);
        chat.addUser(user.getString("monoid"), PASSWORD, "Kid " + serial);

        Application app = RuntimeEnvironment.getApplication();
        com.fenrorex.asmack.util.AppUtil.init(app, android.os.Process.myTid(), new android.os.Handler(android.os.Looper.getMainLooper()));
        AsmackConfig.build().serverHost("127.0.0.1").serverPort(chat.getPort()).serverName(ChatServer.DOMAIN)
                .loginResource("educate").init(app);
        XmppMessageService service = Robolectric.buildService(XmppMessageService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XmppMessageService.class), service.onBind(new Intent(app, XmppMessageService.class)));
    }

    /** The splash with nobody signed in opens the login screen through its action. */
    private LoginActivity openLoginFromStart() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = Shadows.shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, resolve(next)).setup().get();
    }

    private static void typePassword(LoginActivity login, String phone, String password) {
        login.findViewById(R.id.login_tv_tab_right).performClick();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
    }

    private static String hint(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.login_tv_hint)).getText().toString();
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheMessage() throws Exception {
        LoginActivity login = openLoginFromStart();
        typePassword(login, phone, "wrong-password");
        login.findViewById(R.id.login_bt_login).performClick();

        await(() -> !hint(login).isEmpty());
        assertEquals(login.getString(R.string.error_account_error), hint(login));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void emptyPhoneStaysOnLoginWithTheMessage() throws Exception {
        LoginActivity login = openLoginFromStart();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText("");
        // the login button stays off without a phone number; asking for a code tells why
        assertTrue(!login.findViewById(R.id.login_bt_login).isEnabled());
        login.findViewById(R.id.login_bt_code).performClick();

        assertEquals(login.getString(R.string.error_phone), hint(login));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(server.state().lastCode(""));
    }

    @Test
    public void registeredAccountLogsInAndLandsOnTheMainScreen() throws Exception {
        LoginActivity login = openLoginFromStart();
        typePassword(login, phone, PASSWORD);
        login.findViewById(R.id.login_bt_login).performClick();

        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null || !hint(login).isEmpty());
        assertNotNull("stayed on login: " + hint(login), next[0]);
        // fastLogin, the chat server's login, the stored user and class setting, then home
        assertEquals("com.fenrorex.educate.children.main.home", next[0].getAction());
        assertTrue(login.isFinishing());
        Activity main = Robolectric.buildActivity(MainActivity.class, resolve(next[0])).setup().get();
        assertEquals(5, ((CommonTabLayout) main.findViewById(R.id.main_navigation)).getTabCount());
    }

    @Test
    public void newPhoneRegistersFromTheLoginScreenAndGoesOnToTheNickname() throws Exception {
        LoginActivity login = openLoginFromStart();
        login.findViewById(R.id.login_tv_register).performClick();
        Intent open = Shadows.shadowOf(login).getNextStartedActivity();
        RegisterActivity register = (RegisterActivity) Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        String newPhone = "1370000" + String.format("%04d", serial);
        ((EditText) register.findViewById(R.id.register_et_phone)).setText(newPhone);
        register.findViewById(R.id.register_bt_code).performClick();
        await(() -> server.state().lastCode(newPhone) != null);
        ((EditText) register.findViewById(R.id.register_et_code)).setText(server.state().lastCode(newPhone));
        ((EditText) register.findViewById(R.id.register_et_pwd)).setText(PASSWORD);
        register.findViewById(R.id.register_bt_enter).performClick();

        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(register).getNextStartedActivity()) != null);
        assertNotNull(((TextView) register.findViewById(R.id.register_tv_hint)).getText().toString(), next[0]);
        assertEquals(NickNameActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(PASSWORD, server.state().findByPhone(newPhone).getString("password"));
    }
}
