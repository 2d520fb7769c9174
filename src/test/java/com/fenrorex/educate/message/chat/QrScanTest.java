package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.Screens.resolve;
import static com.fenrorex.educate.message.chat.ChatWorld.PASSWORD;
import static com.fenrorex.educate.message.chat.ChatWorld.account;
import static com.fenrorex.educate.message.chat.ChatWorld.befriendAndSignIn;
import static com.fenrorex.educate.message.chat.ChatWorld.chat;
import static com.fenrorex.educate.message.chat.ChatWorld.closeApp;
import static com.fenrorex.educate.message.chat.ChatWorld.open;
import static com.fenrorex.educate.message.chat.ChatWorld.phone;
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.server;
import static com.fenrorex.educate.message.chat.ChatWorld.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.message.R;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import educate.dosmono.common.app.EducateApp;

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

    private static int serial;

    private String me;
    private String friend;
    private XMPPTCPConnection phone;
    private MainActivity main;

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
        String phoneNumber = "1390000" + String.format("%04d", serial);
        me = account(phoneNumber, "Kid " + serial);
        // the friend has an account on the education server too: the profile screen asks it
        JSONObject other = server.state().addUser("1370000" + String.format("%04d", serial), PASSWORD);
        other.put("nickname", "Friend " + serial);
        friend = other.getString("monoid");
        chat.addUser(friend, PASSWORD, "Friend " + serial);

        pointAppAtServers();

        phone = phone(friend);
        main = befriendAndSignIn(phone, friend, me, phoneNumber);
    }

    @After
    public void tearDown() throws Exception {
        closeApp(phone);
    }

    /** A tab of the main screen, picked in its bottom bar. */
    private <F extends Fragment> F tab(int index, Class<F> type) throws InterruptedException {
        return ChatWorld.tab(main, index, type);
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
