package com.fenrorex.educate.children.main;

import static com.fenrorex.educate.Screens.await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.children.main.activity.start.StartActivity;
import com.fenrorex.educate.server.EducationServer;
import com.fenrorex.educate.server.SettingsEndpoints;
import com.fenrorex.openfire.ChatServer;
import com.flyco.tablayout.CommonTabLayout;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.util.PreferenceUtil;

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

import java.util.List;

/**
 * The main screen as the start opens it for a user whose login is stored: the splash logs in to the
 * chat server stand-in and opens MainActivity, whose home page shows what the education server
 * stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
// the chat server stand-in starts TLS in this JVM on the JDK's own provider, whose EC groups fail
// under Robolectric's Conscrypt (ECFieldF2m): the login then ends in error_service
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MainJobsTest {

    private static final String PASSWORD = "abc12345";
    private static EducationServer server;
    private static ChatServer chat;
    private static int serial;

    @BeforeClass
    public static void startServers() throws Exception {
        AppRunner.startStandIns();
        server = EducationServer.start();
        chat = AppRunner.chat;
    }

    @AfterClass
    public static void stopServers() {
        chat.stop();
        EducationServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        serial++;
        JSONObject user = server.state().addUser("1390000" + String.format("%04d", serial), PASSWORD);
        String monoid = user.getString("monoid");
        chat.addUser(monoid, PASSWORD, "Kid " + serial);

        Application app = RuntimeEnvironment.getApplication();
        com.fenrorex.asmack.util.AppUtil.init(app, android.os.Process.myTid(), new android.os.Handler(android.os.Looper.getMainLooper()));
        AppRunner.startStandIns();
        // the splash logs in 250 ms after it starts, by when a device has bound the local service;
        // the host's main looper is busy creating the screen then: bind at once, as the device does
        Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        // the login as the login screen stores it: the cached login, the user's id, profile complete
        LoginRes login = new LoginRes();
        login.monoid = monoid;
        login.account = "student#" + monoid;
        login.psw = PASSWORD;
        login.loginType = 1;
        login.loginResource = "Edu";
        LoginCache.saveLogin(login);
        PreferenceUtil.putValueInScope(app, "user_mono_id", monoid, false);
        PreferenceUtil.putValueInScope(app, "user_info_full", true, false);
    }

    /** The splash logs in with the stored login and opens the main screen through its action. */
    private MainActivity openMainFromStart() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = Shadows.shadowOf(start).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next[0], 0);
        assertNotNull("no activity for " + next[0], info);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, new Intent(next[0]).setClass(start, MainActivity.class))
                .setup().get();
    }

    @Test
    public void startWithAStoredLoginOpensTheMainScreenWithItsFiveTabs() throws Exception {
        MainActivity main = openMainFromStart();

        CommonTabLayout tabs = main.findViewById(R.id.main_navigation);
        assertEquals(5, tabs.getTabCount());
        List<String> texts = AppRunner.visibleTexts(main);
        for (String name : main.getResources().getStringArray(R.array.home_page_item_name)) {
            assertTrue(texts.toString(), texts.contains(name));
        }
        // the home page is the first tab
        assertEquals(0, tabs.getCurrentTab());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("corner"));
    }

    @Test
    public void homePageShowsTheGroupsTheServerServes() throws Exception {
        JSONArray groups = new JSONArray();
        JSONObject group = new JSONObject();
        group.put("name", "English corner " + serial);
        group.put("groupNum", "7001");
        groups.add(group);
        server.state().put("home.groups", groups);

        MainActivity main = openMainFromStart();
        RecyclerView free = main.findViewById(R.id.recycleView_free);
        await(() -> free.getAdapter().getItemCount() > 0);
        assertEquals(1, free.getAdapter().getItemCount());
        free.measure(0, 0);
        free.layout(0, 0, 1000, 400);
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).contains("English corner " + serial));
    }

    /**
     * A newer release of the app on the upgrade server: the main screen's check (once the
     * permissions it asks for are granted) brings up the upgrade dialog with its description, and
     * its confirm button downloads the package and hands it to the installer.
     */
    @Test
    public void aNewerReleaseBringsUpTheUpgradeDialogAndItsUpgradeStarts() throws Exception {
        byte[] apk = new byte[40000];
        SettingsEndpoints.publish(server, 1, "9.0." + serial, apk, false, "Words with pictures");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent install = confirmUpgrade(openMainFromStart(), "Words with pictures");
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.length, packageLength(install));
    }

    /** A release newer than the package downloaded before: its own package is downloaded and installed. */
    @Test
    public void aReleaseNewerThanTheDownloadedPackageIsDownloadedAgain() throws Exception {
        aNewerReleaseBringsUpTheUpgradeDialogAndItsUpgradeStarts();
        byte[] apk = new byte[50000];
        SettingsEndpoints.publish(server, 1, "9.0." + serial + ".1", apk, false, "Stories");
        Intent install = confirmUpgrade(openMainFromStart(), "Stories");
        assertEquals(apk.length, packageLength(install));
    }

    /** The installer reads the package by the content URI it is granted. */
    private static long packageLength(Intent install) throws Exception {
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            long length = 0;
            while (in.read() >= 0) {
                length++;
            }
            return length;
        }
    }

    /** Waits for the main screen's upgrade dialog with this description, confirms it and returns the installer's intent. */
    private static Intent confirmUpgrade(MainActivity main, String description) throws Exception {
        educate.dosmono.common.dialog.TextDialog[] dialog = new educate.dosmono.common.dialog.TextDialog[1];
        await(() -> (dialog[0] = (educate.dosmono.common.dialog.TextDialog) main.getSupportFragmentManager()
                .findFragmentByTag("TextDialog")) != null && dialog[0].getView() != null);
        assertNotNull("the upgrade dialog shows", dialog[0]);
        assertEquals(description,
                ((android.widget.TextView) dialog[0].getView().findViewById(R.id.text_tv_content)).getText().toString());
        dialog[0].getView().findViewById(R.id.text_btn_right).performClick();
        Intent[] install = new Intent[1];
        await(() -> (install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertNotNull("the package goes to the installer", install[0]);
        return install[0];
    }
}
