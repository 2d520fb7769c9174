package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.iq.ElementIQProvider;
import com.fenrorex.asmack.iq.IQRequestParentBean;
import com.fenrorex.asmack.iq.ValueIQ;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.IMProtocal;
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

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.util.IMManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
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
 * Scanning a QR code, as the app opens the scanner after signing in: the add-contacts screen and
 * the me tab. The camera's preview frame is made from a QR code drawn by the app's own encoder in
 * the format the app's QR cards use; the scanner decodes it and the screen opens the friend's
 * profile or the group's info. The education server stand-in and the chat server stand-in answer
 * on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrScanTest {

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
        // the friend has an account on the education server too: the profile screen asks it
        JSONObject other = server.state().addUser("1370000" + String.format("%04d", serial), PASSWORD);
        other.put("nickname", "Friend " + serial);
        friend = other.getString("monoid");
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

    /**
     * Shows the scanner's camera a QR code of the given text: the app's encoder draws it, and the
     * preview frame (NV21, 640 x 480) carries its grey levels.
     */
    private static void scan(android.support.v4.app.FragmentManager fragments, String text) throws InterruptedException {
        settle();
        educate.dosmono.common.widget.ScanQRCodeFragment scanner = null;
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof educate.dosmono.common.widget.ScanQRCodeFragment) {
                scanner = (educate.dosmono.common.widget.ScanQRCodeFragment) fragment;
            }
        }
        assertNotNull("the scanner shows", scanner);
        ZXingView view = scanner.getView().findViewById(com.fenrorex.educate.R.id.zxingview);
        // the scanner starts spotting a moment after the camera opens
        Thread.sleep(300);
        settle();

        int width = 640;
        int height = 480;
        Bitmap code = QRCodeEncoder.syncEncodeQRCode(text, 400, Color.BLACK);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                int pixel = code.getPixel(x, y);
                boolean dark = Color.alpha(pixel) > 128 && Color.red(pixel) < 128;
                frame[(top + y) * width + left + x] = dark ? 0 : (byte) 0xff;
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        view.onPreviewFrame(frame, camera);
    }

    // (the platform's permission screen the screens ask through is passed over)
    @Test
    public void aScannedPersonOrGroupCodeOpensTheirPage() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddContactsActivity.start(caller, 0);
        AddContactsActivity add = open(Shadows.shadowOf(caller).getNextStartedActivity());

        // the friend's card, as the QR card screens encode it
        add.findViewById(R.id.add_contacts_ll_scan).performClick();
        scan(add.getSupportFragmentManager(), "fenrorex/educate/children/person/" + friend + "/Friend " + serial);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(add).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertNotNull("the friend's profile opens", next[0]);
        assertEquals(FriendInfoActivity.class.getName(), resolve(next[0]).getComponent().getClassName());
        assertEquals(friend, next[0].getStringExtra("EXTRA_USER_MONOID"));

        // a group's card
        add.findViewById(R.id.add_contacts_ll_group_scan).performClick();
        scan(add.getSupportFragmentManager(), "fenrorex/educate/children/group/5001");
        await(() -> (next[0] = Shadows.shadowOf(add).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertNotNull("the group's page opens", next[0]);
        assertEquals(GroupInfoActivity.class.getName(), resolve(next[0]).getComponent().getClassName());
        assertEquals("5001", next[0].getStringExtra("extra_room_id"));
    }

    @Test
    public void theMeTabsScanOpensTheFriendsProfile() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Fragment me = tab(4, com.fenrorex.educate.children.me.activity.me.MeFragment.class);
        me.getView().findViewById(com.fenrorex.educate.R.id.me_rl_scan).performClick();
        scan(main.getSupportFragmentManager(), "fenrorex/educate/children/person/" + friend + "/Friend " + serial);
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null
                && !next[0].getAction().contains("REQUEST_PERMISSIONS"));
        assertNotNull("the friend's profile opens", next[0]);
        assertEquals(FriendInfoActivity.class.getName(), resolve(next[0]).getComponent().getClassName());
        assertEquals(friend, next[0].getStringExtra("EXTRA_USER_MONOID"));
    }
}
